/*
 * Translates text through a remote translation web service, one text per GET request or many per
 * POST request with an XML body. Every request carries a bearer token from the token loader chosen
 * at construction, either key-based or client-id/secret, and the matching language provider maps
 * locales to service language codes. Constructors set the address, loader, provider and
 * credentials in that order, then probe the optional category with a throwaway translation, so the
 * credentials must already be in place. Responses are read with SAX handlers; when no translation
 * is found, the text of the third HTML paragraph of the response is raised as the error.
 */
package org.brarimex.foundation3.translationservice;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.model.AuthorizationGetRequest;
import org.brarimex.foundation3.httpclient.model.AuthorizationPostRequest;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.translationservice.model.CategoryException;
import org.brarimex.foundation3.translationservice.model.SearchException;
import org.brarimex.foundation3.translationservice.model.TranslationServiceException;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.brarimex.foundation3.translationservice.placeablencoder.MicrosoftTranslatePlaceableEncoder;
import org.brarimex.foundation3.xml.XmlSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MicrosoftTranslationService extends AbstractTranslationService
{
    /**
     * Collects the text of each TranslatedText element from a batch response, so the result array
     * follows the order of those elements in the response.
     */
    private static class MultiTranslationHandler extends DefaultHandler
    {
        private static final String TRANSLATED_TEXT_ELEMENT = "TranslatedText";

        /**
         * Text of the element currently open; SAX may deliver one element's text in several
         * characters calls, so the pieces are appended here until the end tag.
         */
        private StringBuilder _builder = new StringBuilder();

        private boolean _found = false;

        private List<String> _translations = new LinkedList<>();

        @Override
        public void characters(final char[] ch,
                               final int start,
                               final int length) throws SAXException {
            // Text outside a TranslatedText element, such as whitespace between elements, is
            // ignored because the flag is set only inside one.
            if (_found && length > 0) {
                _builder.append(new String(ch, start, length));
            }

            super.characters(ch, start, length);
        }

        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String name) throws SAXException {
            // Matching uses the qualified name as written in the response, so only an unprefixed
            // TranslatedText element counts.
            if (TRANSLATED_TEXT_ELEMENT.equals(name)) {
                // An empty element still adds an empty string, so each element yields exactly one
                // entry; the builder is then cleared for the next element.
                _translations.add(_builder.toString());

                _builder.setLength(0);
                _found = false;
            }

            super.endElement(uri, localName, name);
        }

        public String[] getTranslations() {
            return _translations.toArray(new String[_translations.size()]);
        }

        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String name,
                                 final Attributes attributes) throws SAXException {
            if (TRANSLATED_TEXT_ELEMENT.equals(name)) {
                _found = true;
            }

            super.startElement(uri, localName, name, attributes);
        }
    }

    /**
     * Reads a single-text response by gathering the text of every element named string; the
     * builder is never cleared, so several such elements would be joined into one result.
     */
    private static class SingleTranslationHandler extends DefaultHandler
    {
        private static final String STRING_ELEMENT = "string";

        private StringBuilder _builder = new StringBuilder();

        private boolean _found = false;

        @Override
        public void characters(final char[] ch,
                               final int start,
                               final int length) throws SAXException {
            if (_found && length > 0) {
                _builder.append(new String(ch, start, length));
            }

            super.characters(ch, start, length);
        }

        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String name) throws SAXException {
            if (STRING_ELEMENT.equals(name)) {
                _found = false;
            }

            super.endElement(uri, localName, name);
        }

        /**
         * SAX has already decoded one level of entities and this decodes a second, so "&amp;lt;b"
         * in the raw response arrives here as "&lt;b" and is returned as "<b".
         */
        public String getTranslation() {
            return StringEscapeUtils.unescapeXml(_builder.toString());
        }

        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String name,
                                 final Attributes attributes) throws SAXException {
            if (STRING_ELEMENT.equals(name)) {
                _found = true;
            }

            super.startElement(uri, localName, name, attributes);
        }
    }

    /**
     * Pulls an error text out of an HTML error page by counting p start tags, case-insensitively,
     * and recording text only inside the third one.
     */
    static class ErrorHandler extends DefaultHandler
    {
        /**
         * The count is one-based: the third paragraph start tag makes the prefix increment reach
         * this value.
         */
        private static final int MESSAGE_INDEX = 3;

        private static final String PARAGRAPH_ELEMENT = "p";

        private boolean _found = false;

        private int _index = 0;

        private StringBuilder _message = new StringBuilder();

        @Override
        public void characters(final char[] ch,
                               final int start,
                               final int length) throws SAXException {
            if (_found && length > 0) {
                _message.append(new String(ch, start, length));
            }

            super.characters(ch, start, length);
        }

        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String name) throws SAXException {
            // Any end tag stops capture, so if the third paragraph is "<p>a<b>x</b>y</p>" only
            // "ax" is kept.
            _found = false;
        }

        String getMessage() {
            // Decodes HTML entities still left in the captured text after XML parsing.
            return StringEscapeUtils.unescapeHtml(_message.toString());
        }

        /**
         * An empty third paragraph, or a page with fewer than three paragraphs, counts as no
         * error.
         */
        boolean hasError() {
            return _message.length() > 0;
        }

        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String name,
                                 final Attributes attributes) throws SAXException {
            // The short-circuit keeps non-paragraph tags from advancing the counter.
            if (PARAGRAPH_ELEMENT.equalsIgnoreCase(name) && ++_index == MESSAGE_INDEX) {
                _found = true;
            }

            super.startElement(uri, localName, name, attributes);
        }
    }

    public static final String SERVICE_NAME = "Microsoft Translator";

    private static final String CATEGORY_KEY = "Category";

    private static final String ENCODING = "UTF-8";

    private static final String HTTP_ADDRESS = "https://api.microsofttranslator.com/v2/Http.svc";

    private static final Logger _logger = LoggerFactory.getLogger(MicrosoftTranslationService.class);

    /**
     * Optional category sent with every request; when it is null or blank nothing is sent and the
     * constructor probe is skipped.
     */
    private String _category;

    /**
     * The same loader is handed to the language provider, so both authenticate with the same
     * credentials.
     */
    private AbstractMicrosoftTokenLoader _tokenLoader;

    /**
     * Only chooses the loader type; no credentials or category are set here, so they must be
     * supplied through the setters before any translation.
     */
    @Deprecated
    public MicrosoftTranslationService(final HttpClient client,
                                       final boolean azure) {
        super(client);

        setHttpAddress(HTTP_ADDRESS);

        AbstractMicrosoftTokenLoader tokenLoader = createTokenLoader(azure);
        setTokenLoader(tokenLoader);

        setLanguageProvider(new MicrosoftLanguageProvider(getEngine(),
                                                          HTTP_ADDRESS,
                                                          tokenLoader));
    }

    public MicrosoftTranslationService(final HttpClient client,
                                       final String azureKey,
                                       final String category) {
        super(client);

        _category = category;

        setHttpAddress(HTTP_ADDRESS);

        AbstractMicrosoftTokenLoader tokenLoader = createTokenLoader(true);
        setTokenLoader(tokenLoader);

        setLanguageProvider(new MicrosoftLanguageProvider(getEngine(),
                                                          HTTP_ADDRESS,
                                                          tokenLoader));

        // Set before checkCategory because the probe request needs an auth token built from this
        // key.
        setAzureKey(azureKey);

        checkCategory();
    }

    public MicrosoftTranslationService(final HttpClient client,
                                       final String clientId,
                                       final String clientSecret,
                                       final String category) {
        super(client);

        _category = category;

        setHttpAddress(HTTP_ADDRESS);

        AbstractMicrosoftTokenLoader tokenLoader = createTokenLoader(false);
        setTokenLoader(tokenLoader);

        setLanguageProvider(new MicrosoftLanguageProvider(getEngine(),
                                                          HTTP_ADDRESS,
                                                          tokenLoader));

        setClientCredentials(clientId, clientSecret);

        checkCategory();
    }

    /**
     * Same setup as the key-based constructor above, but without a caller-supplied client; the
     * superclass's no-argument constructor runs instead.
     */
    public MicrosoftTranslationService(final String azureKey,
                                       final String category) {
        _category = category;

        setHttpAddress(HTTP_ADDRESS);

        AbstractMicrosoftTokenLoader tokenLoader = createTokenLoader(true);
        setTokenLoader(tokenLoader);

        setLanguageProvider(new MicrosoftLanguageProvider(getEngine(),
                                                          HTTP_ADDRESS,
                                                          tokenLoader));

        setAzureKey(azureKey);

        checkCategory();
    }

    public MicrosoftTranslationService(final String clientId,
                                       final String clientSecret,
                                       final String category) {
        _category = category;

        setHttpAddress(HTTP_ADDRESS);

        AbstractMicrosoftTokenLoader tokenLoader = createTokenLoader(false);
        setTokenLoader(tokenLoader);

        setLanguageProvider(new MicrosoftLanguageProvider(getEngine(),
                                                          HTTP_ADDRESS,
                                                          tokenLoader));

        setClientCredentials(clientId, clientSecret);

        checkCategory();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Works only when the loader is the key-based one; after construction with client credentials
     * the cast throws ClassCastException. The key goes to both the loader and the language
     * provider.
     */
    public void setAzureKey(final String azureKey) {
        MicrosoftAzureTokenLoader tokenLoader = (MicrosoftAzureTokenLoader) getTokenLoader();
        tokenLoader.setAzureKey(azureKey);

        MicrosoftLanguageProvider microsoftLanguageProvider = (MicrosoftLanguageProvider) getLanguageProvider();
        microsoftLanguageProvider.setAzureKey(azureKey);
    }

    /**
     * Re-runs the probe, so an unusable category throws CategoryException here while the new value
     * stays stored.
     */
    @Deprecated
    public void setCategory(final String category) {
        _category = category;

        checkCategory();
    }

    /**
     * Counterpart of setAzureKey: valid only with the client-id/secret loader, otherwise the cast
     * throws ClassCastException.
     */
    @Deprecated
    public void setClientCredentials(final String clientId,
                                     final String clientSecret) {
        MicrosoftTokenLoader tokenLoader = (MicrosoftTokenLoader) getTokenLoader();
        tokenLoader.setClientId(clientId);
        tokenLoader.setClientSecret(clientSecret);

        MicrosoftLanguageProvider microsoftLanguageProvider = (MicrosoftLanguageProvider) getLanguageProvider();
        microsoftLanguageProvider.setClientCredentials(clientId,
                                                       clientSecret);
    }

    /**
     * Translates a random UUID string from US English to German with the category attached and
     * discards the reply; any failure, whether authentication, network or the category itself, is
     * reported as a wrong category.
     */
    private void checkCategory() {
        if (StringUtils.isNotBlank(_category)) {
            try {
                getEngine().execute(createHttpMethod(UUID.randomUUID().toString(),
                                                     Locale.US,
                                                     Locale.GERMAN),
                                    new IHttpResponseParser<String>() {

                                        @Override
                                        public String parse(final String response) {
                                            return "";
                                        }
                                    });
            }
            catch (Exception e) {
                // The caught exception is dropped; only the category value appears in the message.
                throw new CategoryException(String.format("Wrong category key %s", _category));
            }
        }
    }

    /**
     * true selects the key-based loader and false the client-id/secret loader; both share the
     * service's HTTP engine.
     */
    private AbstractMicrosoftTokenLoader createTokenLoader(final boolean azure) {
        if (azure) {
            return new MicrosoftAzureTokenLoader(getEngine());
        }

        return new MicrosoftTokenLoader(getEngine());
    }

    /**
     * Called once for every request built, so each createHttpMethod call goes through the loader
     * for its token.
     */
    private String getAuthToken() {
        return getTokenLoader().getAuthToken();
    }

    private AbstractMicrosoftTokenLoader getTokenLoader() {
        return _tokenLoader;
    }

    private void setTokenLoader(final AbstractMicrosoftTokenLoader tokenLoader) {
        _tokenLoader = tokenLoader;
    }

    /**
     * Builds a GET to the Translate endpoint with the text, both languages and the optional
     * category as query parameters; the text is declared as HTML content.
     */
    @Override
    protected BaseHttpRequest createHttpMethod(final String sourceText,
                                               final Locale sourceLocale,
                                               final Locale targetLocale) {
        AbstractLanguageProvider languageProvider = getLanguageProvider();

        AuthorizationGetRequest method = new AuthorizationGetRequest(getHttpAddress().concat("/Translate"));
        method.setCharset(ENCODING);
        method.setAuthorization("Bearer ".concat(getAuthToken()));
        method.addParam("text", sourceText);
        method.addParam("contentType", "text/html");
        method.addParam("from", languageProvider.getSourceLanguage(sourceLocale));
        method.addParam("to", languageProvider.getTargetLanguage(targetLocale));

        if (StringUtils.isNotBlank(_category)) {
            method.addParam(CATEGORY_KEY, _category);
        }

        return method;
    }

    @Override
    protected BaseHttpRequest createHttpMethod(final String[] sourceTexts,
                                               final Locale sourceLocale,
                                               final Locale targetLocale) {
        // Builds one POST whose XML body lists all texts in input order, together with the source
        // and target languages and the options.
        AuthorizationPostRequest method = new AuthorizationPostRequest(getHttpAddress().concat("/TranslateArray"));

        AbstractLanguageProvider languageProvider = getLanguageProvider();

        method.setCharset(ENCODING);
        method.setAuthorization("Bearer ".concat(getAuthToken()));

        StringBuilder builder = new StringBuilder();
        builder.append("<TranslateArrayRequest>\n");
        builder.append("<AppId/>\n");
        builder.append("<From>");
        builder.append(languageProvider.getSourceLanguage(sourceLocale));
        builder.append("</From>\n");
        builder.append("<Options>\n");

        // The category element appears only when a non-blank category is set.
        if (StringUtils.isNotBlank(_category)) {
            builder.append("  <Category xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.MT.Web.Service.V2\">");
            builder.append(_category);
            builder.append("</Category>\n");
        }

        // Batch texts are declared plain text, unlike the single-text request, which sends HTML.
        builder.append("  <ContentType xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.MT.Web.Service.V2\">text/plain</ContentType>\n");
        builder.append("</Options>\n");
        builder.append("<Texts>\n");

        for (String sourceText : sourceTexts) {
            builder.append("  <string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            // Each text is XML-escaped so that markup stays literal text; for example "a<b"
            // becomes "a&lt;b". A null entry becomes an empty element, so there is still one
            // element per input.
            builder.append(sourceText != null ? StringEscapeUtils.escapeXml(sourceText) : "");
            builder.append("</string>\n");
        }

        builder.append("</Texts>\n");
        builder.append("<To>");
        builder.append(languageProvider.getTargetLanguage(targetLocale));
        builder.append("</To>\n");
        builder.append("</TranslateArrayRequest>");

        // The body is encoded as UTF-8, the same charset set on the request above.
        method.setContent(builder.toString(), "text/xml", ENCODING);

        return method;
    }

    /**
     * Returns a new encoder on each call, so no encoder state is shared between calls.
     */
    @Override
    protected AbstractPlaceableEncoder getEncoder() {
        return new MicrosoftTranslatePlaceableEncoder();
    }

    @Override
    protected boolean multipleTranslationsSupported() {
        // Reports that batch translation is available, which the array request builder and
        // parseResponseAsArray provide.
        return true;
    }

    /**
     * Parses a single-text reply; an empty translation triggers a second pass over the same text
     * that looks for an HTML error paragraph.
     */
    @Override
    protected String parseResponse(final String response) {
        try {
            SingleTranslationHandler handler = new SingleTranslationHandler();
            XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)),
                                             handler);

            String result = handler.getTranslation();

            // An empty result with no error paragraph is returned as is rather than raised.
            if (StringUtils.isEmpty(result)) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn(Messages.getString("MicrosoftTranslationService.8") + response);
                }

                ErrorHandler errorHandler = new ErrorHandler();
                XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)),
                                                 errorHandler);

                if (errorHandler.hasError()) {
                    throw new TranslationServiceException(errorHandler.getMessage());
                }
            }

            return result;
        }
        catch (Throwable e) {
            String message = e.getMessage();

            throw new TranslationServiceException(message != null ? message : Messages.getString("MicrosoftTranslationService.10"),
                                                  e);
        }
    }

    /**
     * Batch counterpart of parseResponse with the same two-pass flow, but failures surface as
     * SearchException.
     */
    @Override
    protected String[] parseResponseAsArray(final String response) {
        try {
            MultiTranslationHandler handler = new MultiTranslationHandler();
            XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)),
                                             handler);

            String[] translations = handler.getTranslations();

            if (ArrayUtils.isEmpty(translations)) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn(Messages.getString("MicrosoftTranslationService.8") + response);
                }

                ErrorHandler errorHandler = new ErrorHandler();
                XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)),
                                                 errorHandler);

                if (errorHandler.hasError()) {
                    throw new SearchException(errorHandler.getMessage());
                }
            }

            // May be an empty array when the reply had neither TranslatedText elements nor an
            // error paragraph.
            return translations;
        }
        catch (Throwable e) {
            String message = e.getMessage();

            throw new SearchException(message != null ? message : Messages.getString("MicrosoftTranslationService.10"),
                                      e);
        }
    }
}
