/*
 * Maps locales to translator language codes and checks them against the list of languages the
 * remote service supports. The list is fetched by loadLanguages, which setAzureKey and
 * setClientCredentials both call, using a bearer token from the token loader. ParseHandler reads
 * the XML reply into a sorted array, and getLanguage searches that array. Chinese locales map to
 * zh-CHT or zh-CHS and other locales to their language code; a code missing from the list raises
 * LocaleException.
 */
package org.brarimex.foundation3.translationservice;

import java.io.StringReader;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.AuthorizationGetRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.brarimex.foundation3.translationservice.model.LocaleException;
import org.brarimex.foundation3.translationservice.model.TranslationServiceException;
import org.brarimex.foundation3.xml.XmlSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MicrosoftLanguageProvider extends
                                AbstractLanguageProvider {
    private static final Logger _logger = LoggerFactory.getLogger(MicrosoftLanguageProvider.class);

    private String _azureKey;

    private String _clientId;

    private String _clientSecret;

    /**
     * Sorted codes from the service, null until loadLanguages runs; getLanguage relies on this
     * sort order for binarySearch.
     */
    private String[] _languages;

    /**
     * Either loader type can be held here, but setAzureKey casts it to MicrosoftAzureTokenLoader
     * and setClientCredentials casts it to MicrosoftTokenLoader. The loader must therefore match
     * the setter used, or a ClassCastException follows.
     */
    private AbstractMicrosoftTokenLoader _tokenLoader;

    MicrosoftLanguageProvider(HttpExecutor engine, String httpAddress,
            AbstractMicrosoftTokenLoader tokenLoader) {
        super(engine, httpAddress);

        _tokenLoader = tokenLoader;
    }

    public String getAzureKey() {
        return _azureKey;
    }

    public String getClientId() {
        return _clientId;
    }

    public String getClientSecret() {
        return _clientSecret;
    }

    @Override
    public String getLanguageDirection(Locale source,
            Locale target) {
        StringBuilder builder = new StringBuilder();
        builder.append("&from=");
        builder.append(getSourceLanguage(source));
        builder.append("&to=");
        builder.append(getTargetLanguage(target));

        return builder.toString();
    }

    @Override
    public String getSourceLanguage(Locale locale) {
        // A null locale raises LocaleException with a bundle message before any lookup; otherwise
        // getLanguage validates the code.
        if (locale == null) {
            throw new LocaleException(
                    Messages
                            .getString("MicrosoftLanguageProvider.3")); //$NON-NLS-1$
        }

        return getLanguage(locale);
    }

    @Override
    public String getTargetLanguage(Locale locale) {
        if (locale == null) {
            throw new LocaleException(
                    Messages
                            .getString("MicrosoftLanguageProvider.4")); //$NON-NLS-1$
        }

        return getLanguage(locale);
    }

    /**
     * Passes the key to the token loader and then fetches the language list. Any failure there,
     * including a rejected key, surfaces as AutentificacionException with the cause attached.
     */
    public void setAzureKey(String azureKey) {
        this._azureKey = azureKey;

        MicrosoftAzureTokenLoader tokenLoader = (MicrosoftAzureTokenLoader) getTokenLoader();
        tokenLoader.setAzureKey(azureKey);
        try {
            loadLanguages();
        } catch (Exception e) {
            throw new AutentificacionException(
                    "Wrong autentificacion azure key", e);
        }
    }

    /**
     * Works like setAzureKey but with a client id and secret; the error message names only the
     * client id.
     */
    public void setClientCredentials(String clientId, String clientSecret) {
        setClientId(clientId);
        setClientSecret(clientSecret);

        MicrosoftTokenLoader tokenLoader = (MicrosoftTokenLoader) getTokenLoader();
        tokenLoader.setClientId(clientId);
        tokenLoader.setClientSecret(clientSecret);

        try {
            loadLanguages();
        } catch (Exception e) {
            throw new AutentificacionException(
                    String.format(
                            "Wrong autentificacion clientID: '%s' or clientSecret key ",
                            clientId), e);
        }
    }

    public void setClientId(String clientId) {
        this._clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this._clientSecret = clientSecret;
    }

    /**
     * Replacing the loader does not clear a language list that is already loaded.
     */
    public void setTokenLoader(MicrosoftTokenLoader loader) {
        _tokenLoader = loader;
    }

    private String getAuthToken() {
        return getTokenLoader().getAuthToken();
    }

    /**
     * Precondition: loadLanguages has filled _languages. A traditional Chinese locale gives
     * zh-CHT, any other Chinese locale gives zh-CHS, and all other locales give getLanguage(). A
     * code absent from the list raises LocaleException naming the locale code.
     */
    private String getLanguage(Locale locale) {
        String code;

        if (locale.isChinese()) {
            code = locale.isChineseTraditional() ? "zh-CHT" : "zh-CHS"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            code = locale.getLanguage();
        }

        if (Arrays.binarySearch(_languages, code) < 0) {
            throw new LocaleException(
                    String.format(
                            Messages
                                    .getString("MicrosoftLanguageProvider.5"), //$NON-NLS-1$
                            locale.getCode(), "Microsoft Translator")); //$NON-NLS-1$
        }

        return code;
    }

    private AbstractMicrosoftTokenLoader getTokenLoader() {
        return _tokenLoader;
    }

    /**
     * Collects the string elements of the XML reply. If nothing is found, it logs the reply and
     * parses it again with the translation service's error handler, which turns a reported error
     * into TranslationServiceException. With no reported error, the empty array is returned.
     */
    private String[] parseResponse(String response) {
        ParseHandler handler = new ParseHandler();

        XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)), handler);

        String[] languages = handler.getLanguages();

        if (ArrayUtils.isEmpty(languages)) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(
                        Messages
                                .getString("MicrosoftLanguageProvider.6") //$NON-NLS-1$
                                + response);
            }

            MicrosoftTranslationService.ErrorHandler errorHandler = new MicrosoftTranslationService.ErrorHandler();

            XmlSAXParser.getInstance().parse(new InputSource(new StringReader(response)),
                    errorHandler);

            if (errorHandler.hasError()) {
                throw new TranslationServiceException(errorHandler.getMessage());
            }
        }

        return languages;
    }

    @Override
    protected void loadLanguages() {
        // Runs only while _languages is null, so once loaded the list is not fetched again, even
        // if the credentials change later.
        if (_languages == null) {
            if (StringUtils.isBlank(getAzureKey())
                    && (StringUtils.isBlank(_clientId) || StringUtils.isBlank(_clientSecret))) {
                _languages = new String[0];
            }
            String url = getHttpAddress().concat(
                    "/GetLanguagesForTranslate"); //$NON-NLS-1$

            AuthorizationGetRequest method = new AuthorizationGetRequest(url);
            // Asks the token loader for a token on every fetch; errors from the loader propagate
            // to the calling setter, which wraps them.
            method.setAuthorization("Bearer " + getAuthToken());

            _languages = getEngine().execute(method, new IHttpResponseParser<String[]>() {
                @Override
                public String[] parse(String response) {
                    return parseResponse(response);
                }
            });
        }
    }

    /**
     * Gathers the text of each string element into a TreeSet, which removes duplicates and sorts
     * the codes so that getLanguage can binary search them.
     */
    private static class ParseHandler extends
            DefaultHandler {
        private static final String STRING_ELEMENT = "string"; //$NON-NLS-1$

        /**
         * True between a string start tag and its end tag; character data is kept only then.
         */
        private boolean _found;

        private SortedSet<String> _languages;

        public ParseHandler() {
            super();

            _found = false;

            _languages = new TreeSet<String>();
        }

        @Override
        public void characters(char[] ch,
                int start,
                int length) throws SAXException {
            if (_found) {
                String language = new String(ch, start, length);

                if (StringUtils.isNotEmpty(language)) {
                    _languages.add(language);
                }
            }

            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri,
                String localName,
                String name) throws SAXException {
            if (STRING_ELEMENT.equals(name)) {
                _found = false;
            }

            super.endElement(uri, localName, name);
        }

        public String[] getLanguages() {
            return _languages.toArray(new String[_languages.size()]);
        }

        @Override
        public void startElement(String uri,
                String localName,
                String name,
                Attributes attributes) throws SAXException {
            // Matches on the qualified name, so a prefixed element such as x:string is not treated
            // as a string element.
            if (STRING_ELEMENT.equals(name)) {
                _found = true;
            }

            super.startElement(uri, localName, name, attributes);
        }
    }
}
