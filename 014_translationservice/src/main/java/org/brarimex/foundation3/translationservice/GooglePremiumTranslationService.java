/*
 * Translates text through a keyed JSON translation API, one text or several per request. The
 * constructors store the key and model, point the base class at the translate endpoint and install
 * a language provider whose language-list address carries the key. Both createHttpMethod overloads
 * start from createSimpleMethod (key, source, target) and add one q per text plus the current
 * model. parseResponse and parseResponseAsArray both go through readRespose, which pulls the
 * data.translations array out of the JSON reply.
 */
package org.brarimex.foundation3.translationservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.model.AuthorizationPostRequest;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.translationservice.model.SearchException;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.brarimex.foundation3.translationservice.placeablencoder.GoogleTranslatePlaceableEncoder;

public class GooglePremiumTranslationService extends
                                             AbstractTranslationService {
    private static final String HTTP_PREMIUM_ADRESS = "https://translation.googleapis.com/language/translate/v2";

    public static final String SERVICENAME = "Google Premium Translations";

    /**
     * Ends with '?', so createPremiumLanguageAdress can append key=value directly after it.
     */
    private static final String HTTP_PREMIUM_LANGUAGE_ADDRES = "https://translation.googleapis.com/language/translate/v2/languages?";

    private static final String TARGET_LANGUAGE = "target";

    private static final String MODEL = "model";
    private static final String QUERY = "q";

    private static final String DATA = "data";
    private static final String TRANSLATIONS = "translations";
    private static final String TRANSLATED_TEXT = "translatedText";

    private static final String SOURCE_LANGUAGE = "source";

    private static final String EQUAL = "=";

    private static final String KEY = "key";

    private String _premiumKey;

    /**
     * Sent with every request and read afresh by each createHttpMethod call, so setModel affects
     * only requests built afterwards.
     */
    private String _model;

    /**
     * _premiumKey must be assigned before createPremiumLanguageAdress runs, because that method
     * reads it through getPremiumKey; the provider also receives the raw key and the engine from
     * the base class.
     */
    public GooglePremiumTranslationService(HttpClient client,
            String premiumKey, String model) {
        super(client);

        _premiumKey = premiumKey;

        _model = model;

        setHttpAddress(HTTP_PREMIUM_ADRESS);

        setLanguageProvider(new GooglePremiumLanguageProvider(getEngine(),
                createPremiumLanguageAdress(), premiumKey));
    }

    /**
     * Same setup as the other constructor, but it uses the no-argument base constructor instead of
     * taking a client.
     */
    public GooglePremiumTranslationService(String premiumKey, String model) {
        super();

        _premiumKey = premiumKey;

        _model = model;

        setHttpAddress(HTTP_PREMIUM_ADRESS);

        setLanguageProvider(new GooglePremiumLanguageProvider(getEngine(),
                createPremiumLanguageAdress(), premiumKey));
    }

    public String getModel() {
        return _model;
    }

    public String getPremiumKey() {
        return _premiumKey;
    }

    /**
     * @see ITranslationService#getServiceName()
     */
    @Override
    public String getServiceName() {
        return SERVICENAME;
    }

    public void setModel(String model) {
        _model = model;
    }

    /**
     * With key abc the result is the languages address followed by key=abc; a null key appends the
     * literal text null, as StringBuilder does for a null String.
     */
    private String createPremiumLanguageAdress() {
        StringBuilder builder = new StringBuilder(
                HTTP_PREMIUM_LANGUAGE_ADDRES);
        builder.append(KEY);
        builder.append(EQUAL);
        builder.append(getPremiumKey());

        return builder.toString();
    }

    /**
     * Builds the part shared by both createHttpMethod overloads. It creates a POST to the endpoint
     * constant, not to getHttpAddress(), with the key, source and target, and takes the language
     * codes from the installed provider. Callers add q and model afterwards.
     */
    private BaseHttpRequest createSimpleMethod(Locale sourceLocale,
            Locale targetLocale) {
        AbstractLanguageProvider languageProvider = getLanguageProvider();

        AuthorizationPostRequest req = new AuthorizationPostRequest(
                HTTP_PREMIUM_ADRESS);

        req.addParam(KEY, getPremiumKey());

        req.addParam(SOURCE_LANGUAGE, languageProvider.getSourceLanguage(sourceLocale));

        req.addParam(TARGET_LANGUAGE, languageProvider.getTargetLanguage(targetLocale));

        return req;
    }

    /**
     * Returns the data.translations node of a JSON reply. It returns null when the reply is null
     * or lacks data or translations, and turns a parse failure into a SearchException carrying the
     * service name.
     */
    private ArrayNode readRespose(String response) {

        if (response != null) {
            ObjectMapper mapper = new ObjectMapper();

            ArrayNode responses = null;
            try {
                JsonNode node = mapper.readTree(response);

                if (!node.has(DATA)) {
                    return null;
                }

                JsonNode data = node.get(DATA);

                if (!data.has(TRANSLATIONS)) {
                    return null;
                }

                // The cast assumes translations is a JSON array, since both parse methods then
                // index into it.
                responses = (ArrayNode) data.get(TRANSLATIONS);
            } catch (IOException e) {
                throw new SearchException(
                        String.format(
                                Messages
                                        .getString("GooglePremiumTranslationService.0"), //$NON-NLS-1$
                                SERVICENAME));
            }
            return responses;
        }

        return null;
    }

    /**
     * @see AbstractTranslationService#createHttpMethod(String, Locale, Locale)
     */
    @Override
    protected BaseHttpRequest createHttpMethod(String sourceText,
            Locale sourceLocale, Locale targetLocale) {
        BaseHttpRequest req = createSimpleMethod(sourceLocale, targetLocale);

        req.addParam(QUERY, sourceText);

        req.addParam(MODEL, getModel());

        return req;
    }

    /**
     * @see AbstractTranslationService#createHttpMethod(String[], Locale,
     *      Locale)
     */
    @Override
    protected BaseHttpRequest createHttpMethod(String[] sourceTexts,
            Locale sourceLocale, Locale targetLocale) {
        BaseHttpRequest req = createSimpleMethod(sourceLocale, targetLocale);

        // Adds one q parameter per text, in array order; an empty array sends no q at all.
        for (String sourceText : sourceTexts) {
            req.addParam(QUERY, sourceText);
        }

        req.addParam(MODEL, getModel());

        return req;
    }

    /**
     * @see AbstractTranslationService#getEncoder()
     */
    @Override
    protected AbstractPlaceableEncoder getEncoder() {
        return new GoogleTranslatePlaceableEncoder(true);
    }

    /**
     * @see AbstractTranslationService#multipleTranslationsSupported()
     */
    @Override
    protected boolean multipleTranslationsSupported() {
        // Reports that one request may carry several texts, which the array overload above builds.
        return true;
    }

    /**
     * @see org.brarimex.foundation3.translationservice.AbstractTranslationService#parseResponse(java.lang.String)
     */
    @Override
    protected String parseResponse(String response) {

        ArrayNode translations = readRespose(response);

        // Only the first translation is read, so for entries
        // [{translatedText:Hola},{translatedText:Adios}] this returns Hola.
        if (translations != null && translations.size() > 0) {
            JsonNode result = translations.get(0);

            if (result.has(TRANSLATED_TEXT)) {
                // textValue gives null when translatedText is not a JSON string, so null can come
                // back here.
                String translated = result.get(TRANSLATED_TEXT).textValue();
                return translated;
            }
        }

        // A null reply, missing data, an empty array or a first entry without translatedText all
        // yield an empty string rather than null.
        return "";
    }

    /**
     * @see org.brarimex.foundation3.translationservice.AbstractTranslationService#parseResponseAsArray(java.lang.String)
     */
    @Override
    protected String[] parseResponseAsArray(String response) {
        List<String> results = new ArrayList<String>();

        ArrayNode translations = readRespose(response);

        if (translations != null) {
            for (int index = 0; index < translations.size(); index ++ ) {

                JsonNode singleResponse = translations.get(index);
                // Entries without translatedText are skipped, so the array can be shorter than the
                // texts sent and later results move down. For three entries where the middle one
                // lacks the field, the result has two elements.
                if (singleResponse.has(TRANSLATED_TEXT)) {
                    results.add(singleResponse.get(TRANSLATED_TEXT)
                            .asText());
                }
            }
        }

        // A reply with no translations gives an empty array, never null.
        return results.toArray(new String[results.size()]);
    }
}
