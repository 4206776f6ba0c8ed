/*
 * Translates single strings through the WorldLingo web API. createHttpMethod builds a GET request
 * to a URL built from the service id, carrying the credentials, the mapped language codes and the
 * text. parseResponse splits the reply into a status line and a body. The status goes through
 * checkErrorCode, which turns ErrorCode values into AutentificacionException or SearchException;
 * the body is HTML-unescaped and loses its first meta tag. The constructors that take credentials
 * call tryToConnect, so they send a test translation and throw at construction if it fails, while
 * the array variants throw and multipleTranslationsSupported reports false.
 */
package org.brarimex.foundation3.translationservice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.GetRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.brarimex.foundation3.translationservice.model.SearchException;
import org.brarimex.foundation3.translationservice.model.TranslationServiceException;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.brarimex.foundation3.translationservice.placeablencoder.DefaultPlaceableEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldLingoTranslationService extends AbstractTranslationService {
    /**
     * Maps each status string the service sends on the first response line to a message from the
     * Messages bundle; checkErrorCode matches codes by exact string equality, and NO_ERROR ("0")
     * is the only entry that lets parsing continue.
     */
    private enum ErrorCode {

        INCORRECT_PASSWORD("26", Messages.getString("WorldLingoTranslationService.0")),

        INTERNAL_SERVER_ERROR("1181", Messages.getString("WorldLingoTranslationService.1")),

        INVALID_LANGUAGE_PAIR("176", Messages.getString("WorldLingoTranslationService.2")),

        INVALID_MIME_TYPE("502", Messages.getString("WorldLingoTranslationService.3")),

        INVALID_SOURCE_LANGUAGE("28", Messages.getString("WorldLingoTranslationService.4")),

        INVALID_TARGET_LANGUAGE("29", Messages.getString("WorldLingoTranslationService.5")),

        NO_ERROR("0", Messages.getString("WorldLingoTranslationService.6")),

        NO_INPUT_DATA("177", Messages.getString("WorldLingoTranslationService.7")),

        TRANSLATION_TIMEOUT("1176", Messages.getString("WorldLingoTranslationService.8"));

        private String _code;

        private String _errorMessage;

        ErrorCode(String code, String text) {
            _code = code;
            _errorMessage = text;
        }

        public String getCode() {
            return _code;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }
    }

    private static final String ENCODING = "UTF-8";

    private static final String HTTP_ADDRESS = "https://www.worldlingo.com/";

    /**
     * Matches a meta tag with a quoted content attribute; DOTALL lets it span lines, and the lazy
     * quantifiers end the match at the first closing bracket after the attribute.
     */
    private static final Pattern META_TAG_PATTERN = Pattern.compile("<meta.*?content=\".+?\".*?>", //$NON-NLS-1$
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Line one of a response is the status code and the rest is the translated text.
     */
    private static final String RESPONSE_DELIMITER = "\n"; //$NON-NLS-1$

    private static final String SERVICE_NAME = "WorldLingo"; //$NON-NLS-1$

    /**
     * Short probe text sent by tryToConnect and isLanguageDirectionSupported, both of which make a
     * real round trip to the service.
     */
    private static final String STRING_TO_TEST_LANGUAGE_SUPPORT = "aaa"; //$NON-NLS-1$

    private static final Logger _logger = LoggerFactory.getLogger(WorldLingoTranslationService.class);

    private String _password;

    private String _serviceId;

    /**
     * Sets no service id or password and runs no connection test; createHttpMethod concatenates
     * the service id into the URL, so setServiceId has to be called before any request is built.
     */
    @Deprecated
    public WorldLingoTranslationService(HttpClient client) {
        super(client);

        setHttpAddress(HTTP_ADDRESS);
        // createLanguage casts getLanguageProvider() to WorldLingoLanguageProvider, so the
        // provider set here has to stay of that type.
        setLanguageProvider(new WorldLingoLanguageProvider(getEngine(), HTTP_ADDRESS));
    }

    public WorldLingoTranslationService(HttpClient client, String serviceId, String password) {
        super(client);
        _serviceId = serviceId;
        _password = password;
        setHttpAddress(HTTP_ADDRESS);
        setLanguageProvider(new WorldLingoLanguageProvider(getEngine(), HTTP_ADDRESS));
        // The fields are assigned before this call because createHttpMethod reads them; a failed
        // test throws AutentificacionException out of the constructor.
        tryToConnect();
    }

    public WorldLingoTranslationService(String serviceId, String password) {
        _serviceId = serviceId;
        _password = password;
        setHttpAddress(HTTP_ADDRESS);
        setLanguageProvider(new WorldLingoLanguageProvider(getEngine(), HTTP_ADDRESS));
        tryToConnect();
    }

    public String getPassword() {
        return _password;
    }

    public String getServiceId() {
        return _serviceId;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean isLanguageDirectionSupported(Locale sourceLocale, Locale targetLocale) {
        boolean isSupported;

        // Makes one probe translation per call; any TranslationServiceException, a rejected
        // password or timeout included, is logged and reported as unsupported, so false does not
        // by itself mean the pair is invalid.
        try {
            translate(STRING_TO_TEST_LANGUAGE_SUPPORT, sourceLocale, targetLocale);
            isSupported = true;
        } catch (TranslationServiceException e) {
            _logger.error(e.getMessage(), e);
            isSupported = false;
        }

        return isSupported;
    }

    @Deprecated
    public void setPassword(String password) {
        _password = password;
        // Re-runs the connection test with the new password and the current service id.
        tryToConnect();
    }

    @Deprecated
    public void setServiceId(String serviceId) {
        // Unlike setPassword, changing the id does not re-test the connection.
        _serviceId = serviceId;
    }

    private void checkErrorCode(String code) throws TranslationServiceException {
        // A null or empty status is rejected before the lookup.
        if (StringUtils.isEmpty(code)) {
            throw new SearchException(Messages.getString("WorldLingoTranslationService.13")); //$NON-NLS-1$
        }

        // Example: "176" matches INVALID_LANGUAGE_PAIR and throws SearchException with its
        // message, while "26" throws AutentificacionException, so a credential failure has its own
        // type.
        for (ErrorCode errCode : ErrorCode.values()) {
            if (errCode.getCode().equals(code)) {
                if (errCode.equals(ErrorCode.NO_ERROR)) {
                    return;
                }

                if (errCode.equals(ErrorCode.INCORRECT_PASSWORD)) {
                    throw new AutentificacionException(errCode.getErrorMessage());
                }

                String msg = errCode.getErrorMessage();
                throw new SearchException(msg);
            }
        }

        // Codes outside ErrorCode are logged with their raw value and rejected with a generic
        // message; this includes a status that keeps a trailing carriage return, because the split
        // is on \n only.
        if (_logger.isErrorEnabled()) {
            _logger.error(String.format(Messages.getString("WorldLingoTranslationService.14"), code)); //$NON-NLS-1$
        }

        throw new SearchException(Messages.getString("WorldLingoTranslationService.15")); //$NON-NLS-1$
    }

    /**
     * Removes only the first matching meta tag, wherever it sits in the text, then trims the
     * result; text that is blank after trimming comes back as null.
     */
    private String removeStartingMetaTag(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }

        Matcher matcher = META_TAG_PATTERN.matcher(input);

        StringBuffer buffer = new StringBuffer();

        if (matcher.find()) {
            matcher.appendReplacement(buffer, ""); // $NON-NLS-1$
        }

        matcher.appendTail(buffer);

        return StringUtils.trimToNull(buffer.toString());
    }

    private void tryToConnect() {
        try {
            // Sends a fixed probe from the US locale to the FRENCH locale and parses the reply
            // with parseResponse, so an error status or a malformed reply counts as failure; the
            // translation itself is discarded.
            getEngine().execute(createHttpMethod(STRING_TO_TEST_LANGUAGE_SUPPORT, Locale.US, Locale.FRENCH), new IHttpResponseParser<String>() {

                @Override
                public String parse(String response) {
                    return parseResponse(response);
                }
            });
        } catch (Exception e) {
            // Every exception, from the network or from the status check, is reported as bad
            // credentials, and the original cause is not attached.
            throw new AutentificacionException(
                    String.format("Service id '%s' or password is incorrect ", _serviceId)); //$NON-NLS-1$
        }
    }

    @Override
    protected BaseHttpRequest createHttpMethod(String sourceText, Locale sourceLocale, Locale targetLocale) {
        GetRequest req = new GetRequest(HTTP_ADDRESS.concat(getServiceId()).concat("/api")); //$NON-NLS-1$

        req.setCharset(ENCODING);

        // Both locales pass through createLanguage, which rejects an empty code and converts the
        // rest through the language provider.
        req.addParam("wl_srclang", createLanguage(sourceLocale.getCode())); //$NON-NLS-1$

        req.addParam("wl_trglang", createLanguage(targetLocale.getCode())); //$NON-NLS-1$

        req.addParam("wl_password", getPassword()); //$NON-NLS-1$

        req.addParam("wl_mimetype", "text/html"); //$NON-NLS-1$ //$NON-NLS-2$

        req.addParam("wl_errorstyle", "0"); //$NON-NLS-1$ //$NON-NLS-2$

        req.addParam("wl_data", sourceText); //$NON-NLS-1$

        return req;
    }

    @Override
    protected BaseHttpRequest createHttpMethod(String[] sourceTexts, Locale sourceLocale, Locale targetLocale) {
        throw new UnsupportedOperationException();
    }

    protected String createLanguage(String language) {
        if (StringUtils.isEmpty(language)) {
            throw new LocaleException(Messages.getString("WorldLingoTranslationService.16")); //$NON-NLS-1$
        }

        return ((WorldLingoLanguageProvider) getLanguageProvider()).convert(language);
    }

    @Override
    protected AbstractPlaceableEncoder getEncoder() {
        return new DefaultPlaceableEncoder();
    }

    @Override
    protected boolean multipleTranslationsSupported() {
        return false;
    }

    @Override
    protected String parseResponse(String response) {
        // A null or empty response yields null without any status check.
        if (StringUtils.isEmpty(response)) {
            return null;
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format(Messages.getString("WorldLingoTranslationService.19"), response)); //$NON-NLS-1$
        }

        // Split into the status line and the whole text after it. StringUtils.split drops empty
        // tokens, so blank lines before the text are skipped. A response holding only a status
        // line makes lines[1] throw, and the catch below turns that into SearchException.
        String[] lines = StringUtils.split(response, RESPONSE_DELIMITER, 2);

        String errorCode = lines[0];

        // The status is checked before the body is read, so an error code throws its own exception
        // instead of the SearchException below.
        checkErrorCode(errorCode);

        try {
            String result = lines[1];
            // Entities are decoded first, so a meta tag written with escaped brackets is also
            // removed by the next step; example: a body of <meta content="x">Bonjour yields
            // Bonjour.
            result = StringUtils.defaultIfEmpty(StringEscapeUtils.unescapeHtml(result), StringUtils.EMPTY);
            result = removeStartingMetaTag(result);

            return result;
        } catch (Exception e) {
            _logger.error(e.getMessage(), e);
            throw new SearchException(Messages.getString("WorldLingoTranslationService.20"), e); //$NON-NLS-1$
        }
    }

    @Override
    protected String[] parseResponseAsArray(String response) {
        throw new UnsupportedOperationException();
    }
}
