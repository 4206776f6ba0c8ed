/*
 * Obtains translator access tokens with the OAuth2 client-credentials grant. createHttpRequest
 * posts scope, client id, client secret and grant type as a form, and the inner Parser reads the
 * JSON reply into an AuthToken or an error message. Changing the id or secret through the setters
 * drops the cached token and its expiry.
 */
package org.brarimex.foundation3.translationservice;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.UrlEncodedFormPostRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicrosoftTokenLoader extends
                                  AbstractMicrosoftTokenLoader {

    private static final String SCOPE = "http://api.microsofttranslator.com"; //$NON-NLS-1$

    private static final String URL = "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13"; //$NON-NLS-1$

    private static final Logger _logger = LoggerFactory.getLogger(MicrosoftTokenLoader.class);

    /**
     * These start empty; the constructor's setter calls then replace them, possibly with null.
     */
    private String _clientId = StringUtils.EMPTY;

    private String _clientSecret = StringUtils.EMPTY;

    /**
     * Leaves both credentials null; because null differs from the empty starting values, each
     * setter invalidates the token along the way.
     */
    public MicrosoftTokenLoader(HttpExecutor engine) {
        this(null, null, engine);
    }

    public MicrosoftTokenLoader(String clientId, String clientSecret,
            HttpExecutor engine) {
        super(engine);

        setClientId(clientId);
        setClientSecret(clientSecret);
    }

    /**
     * StringUtils.equals is null-safe, so null against null keeps the token while empty against
     * null invalidates it. Setting an unchanged value keeps any cached token.
     */
    public void setClientId(String clientId) {
        if (!StringUtils.equals(_clientId, clientId)) {
            invalidateToken();
        }

        _clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        if (!StringUtils.equals(_clientSecret, clientSecret)) {
            invalidateToken();
        }

        _clientSecret = clientSecret;
    }

    private String getClientId() {
        return _clientId;
    }

    private String getClientSecret() {
        return _clientSecret;
    }

    private void invalidateToken() {
        if (_logger.isDebugEnabled()) {
            _logger.debug("Invalidating token"); //$NON-NLS-1$
        }

        setExpirationTimeStamp(-1);

        setToken(null);
    }

    /**
     * @see AbstractMicrosoftTokenLoader#createHttpRequest()
     */
    @Override
    BaseHttpRequest createHttpRequest() {
        UrlEncodedFormPostRequest postMethod = new UrlEncodedFormPostRequest(URL);

        postMethod.addParam("scope", SCOPE);
        postMethod.addParam("client_id", getClientId());
        postMethod.addParam("client_secret", getClientSecret());
        postMethod.addParam("grant_type", "client_credentials");

        return postMethod;
    }

    /**
     * @see AbstractMicrosoftTokenLoader#getParser()
     */
    @Override
    ITokenResponseParser getParser() {
        return new Parser();
    }

    /**
     * A new Parser is made for each getParser call; its fields start null, so hasError is true
     * until a token is parsed.
     */
    private class Parser implements
                         ITokenResponseParser {
        private static final String ACCESS_TOKEN = "access_token"; //$NON-NLS-1$

        private static final String ERROR = "error"; //$NON-NLS-1$

        private static final String ERROR_DESCRIPTION = "error_description"; //$NON-NLS-1$

        private static final String EXPIRES_IN = "expires_in"; //$NON-NLS-1$

        private AuthToken _data;

        private String _errorMessage;

        @Override
        public AuthToken getData() {
            return _data;
        }

        @Override
        public String getErrorMessage() {
            return _errorMessage;
        }

        @Override
        public boolean hasError() {
            return getData() == null;
        }

        /**
         * TRUE means the body was readable JSON, not that a token was found: an error reply also
         * returns TRUE with only the message set, so callers must check hasError. An empty body
         * returns FALSE.
         */
        @Override
        public Boolean parse(String data) {
            if (StringUtils.isEmpty(data)) {
                return Boolean.FALSE;
            }

            try {
                JSONObject object = JSONObject.fromObject(data);

                // error is checked first, so a reply holding both error and access_token is
                // treated as an error.
                if (object.has(ERROR)) {
                    parseErrorMessage(object);
                } else if (object.has(ACCESS_TOKEN)) {
                    parseToken(object);
                } else {
                    // JSON with neither key raises AutentificacionException directly; it is not a
                    // JSONException, so the catch below leaves it alone.
                    throw new AutentificacionException(
                            "Error while parsing token. Invalid data format."); //$NON-NLS-1$
                }

                return Boolean.TRUE;
            } catch (JSONException e) {
                // Malformed JSON, or a missing error_description, access_token or expires_in read
                // by the helpers, arrives here and is wrapped in AutentificacionException.
                throw new AutentificacionException("Error while getting token", e); //$NON-NLS-1$
            }
        }

        private void parseErrorMessage(JSONObject object)
                throws JSONException {
            String errorMessage = object.getString(ERROR_DESCRIPTION);
            setErrorMessage(errorMessage);
        }

        private void parseToken(JSONObject object)
                throws JSONException {
            String tokenVal = object.getString(ACCESS_TOKEN);
            // Passed to AuthToken unchanged, so a reply with expires_in 600 gives AuthToken(token,
            // 600).
            int expiresIn = object.getInt(EXPIRES_IN);

            AuthToken token = new AuthToken(tokenVal, expiresIn);
            setData(token);
        }

        private void setData(AuthToken data) {
            _data = data;
        }

        private void setErrorMessage(String errorMessage) {
            _errorMessage = errorMessage;
        }
    }
}
