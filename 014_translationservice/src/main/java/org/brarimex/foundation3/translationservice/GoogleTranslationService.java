/*
 * Translates a single text by uploading it as an HTML file in a multipart form and scraping the
 * translated HTML page that comes back. createHttpMethod wraps the text in html and body tags and
 * sends the source, target and input encoding alongside it. parseResponse cuts out the page body
 * after the first closing iframe tag and strips the source-text spans that the page interleaves
 * with translations. Batch translation is not offered: the array overloads throw and
 * multipleTranslationsSupported returns false.
 */
package org.brarimex.foundation3.translationservice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.MultipartPostRequest;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.brarimex.foundation3.translationservice.placeablencoder.GoogleTranslatePlaceableEncoder;

public class GoogleTranslationService extends AbstractTranslationService {

    public static final String SERVICENAME = "Google Translations";

    private static final String ENCODING = "UTF-8";

    private static final String HTTP_ADDRESS = "http://translate.googleusercontent.com/translate_f";

    private static final String LANGUAGES_HTTP_ADDRESS = "http://translate.google.com/";

    private static final String TEXT_PREFIX = "<html><body>";

    private static final String TEXT_SUFFIX = "</body></html>";

    private static Pattern START_REGEX = Pattern
            .compile("</iframe>"); //$NON-NLS-1$

    private static Pattern END_REGEX = Pattern.compile("</body>"); //$NON-NLS-1$

    /**
     * Group 2 is the text before a notranslate span, group 4 is the nested google-src-text span
     * holding the original, and group 5 is the translated text after it. Lazy quantifiers keep
     * each match to the nearest span, and without DOTALL the dots do not cross line breaks.
     */
    private static Pattern RESULT_REGEX = Pattern
            .compile("((.*?)(<span\\s+class=\"notranslate\"[^>]*?>)(<span\\s+class=\"google-src-text\"[^>]*?>.*?</span>)(.*?)(</span>))"); //$NON-NLS-1$

    public GoogleTranslationService() {
        super();

        setHttpAddress(HTTP_ADDRESS);

        setLanguageProvider(new GoogleLanguageProvider(getEngine(),
                LANGUAGES_HTTP_ADDRESS));
    }

    public GoogleTranslationService(HttpClient client) {
        super(client);

        setHttpAddress(HTTP_ADDRESS);

        setLanguageProvider(new GoogleLanguageProvider(getEngine(),
                LANGUAGES_HTTP_ADDRESS));
    }

    @Override
    public String getServiceName() {
        return SERVICENAME;
    }

    @Override
    protected BaseHttpRequest createHttpMethod(String sourceText,
            Locale sourceLocale, Locale targetLocale) {
        AbstractLanguageProvider languageProvider = getLanguageProvider();

        MultipartPostRequest req = new MultipartPostRequest(getHttpAddress());
        req.setCharset(ENCODING);

        req.addContentPart("sl", languageProvider.getSourceLanguage(sourceLocale),
                "text/plain", ENCODING);

        req.addContentPart("tl", languageProvider.getTargetLanguage(targetLocale),
                "text/plain", ENCODING);

        req.addContentPart("ie", ENCODING, "text/plain", ENCODING);

        StringBuilder builder = new StringBuilder();

        builder.append(TEXT_PREFIX);
        builder.append(sourceText);
        builder.append(TEXT_SUFFIX);

        req.addContentPart("file", builder.toString(), "text/html", ENCODING);

        return req;
    }

    @Override
    protected BaseHttpRequest createHttpMethod(String[] sourceTexts,
            Locale sourceLocale, Locale targetLocale) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected AbstractPlaceableEncoder getEncoder() {
        return new GoogleTranslatePlaceableEncoder(false);
    }

    @Override
    protected boolean multipleTranslationsSupported() {
        return false;
    }

    /**
     * Returns null when the reply has no closing iframe tag or no closing body tag; only the text
     * between the two is searched for translated spans.
     */
    @Override
    protected String parseResponse(String response) {
        Matcher matcher = START_REGEX.matcher(response);

        if (!matcher.find(0)) {
            return null;
        }

        int begin = matcher.end();

        matcher = END_REGEX.matcher(response);

        if (!matcher.find(0)) {
            return null;
        }

        int finish = matcher.start();

        String result = response.substring(begin, finish).trim();

        StringBuilder builder = new StringBuilder();

        matcher = RESULT_REGEX.matcher(result);

        int index = 0;

        // For A <span class="notranslate"><span class="google-src-text">hi</span> hola</span>
        // tail, the loop appends A and hola, giving Ahola, and then the tail is added. Trimming
        // drops the spaces around each piece.
        while (matcher.find(index)) {
            builder.append(matcher.group(2).trim());
            builder.append(matcher.group(5).trim());

            index = matcher.end();
        }

        // Text after the last match is kept as is, and so is the whole body when nothing matched.
        builder.append(result.substring(index, result.length()));

        return builder.toString();
    }

    @Override
    protected String[] parseResponseAsArray(String response) {
        throw new UnsupportedOperationException();
    }
}
