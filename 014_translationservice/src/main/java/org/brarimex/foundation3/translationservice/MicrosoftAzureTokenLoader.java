/*
 * Fetches translator access tokens with a subscription key. createHttpRequest posts an empty form
 * with the key in a header, and the inner parser takes the whole reply body as the token.
 */
package org.brarimex.foundation3.translationservice;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.UrlEncodedFormPostRequest;

public class MicrosoftAzureTokenLoader extends
                                       AbstractMicrosoftTokenLoader {
    /**
     * Minutes; parseAzureToken passes INTERVAL * 60 = 600 where the other loader passes the
     * reply's expires_in.
     */
    private static final int INTERVAL = 10;
    private final static String AZURE_HEADER_KEY = "Ocp-Apim-Subscription-Key";
    private final static String AZURE_URL = "https://api.cognitive.microsoft.com/sts/v1.0/issueToken";

    private String _azureKey;

    private class Parser implements
                         ITokenResponseParser {
        private AuthToken _data;
        private final String ERROR = "Token value is wrong";

        public AuthToken getData() {
            return _data;
        }

        public String getErrorMessage() {
            return ERROR;
        }

        public boolean hasError() {
            // Stays true until parse has stored a token.
            return getData() == null;
        }

        @Override
        public Boolean parse(String data) {
            // An empty or null body returns FALSE and leaves no token, so hasError stays true.
            if (StringUtils.isEmpty(data))
                return Boolean.FALSE;

            parseAzureToken(data);
            return Boolean.TRUE;
        }

        private void parseAzureToken(String data) {
            AuthToken token = new AuthToken(data, INTERVAL * 60);
            setData(token);
        }

        private void setData(AuthToken data) {
            _data = data;
        }
    }

    public MicrosoftAzureTokenLoader(HttpExecutor httpEngine) {
        super(httpEngine);
    }

    public String getAzureKey() {
        return _azureKey;
    }

    public void setAzureKey(String azureKey) {
        this._azureKey = azureKey;
    }

    @Override
    BaseHttpRequest createHttpRequest() {

        UrlEncodedFormPostRequest postMethod = new UrlEncodedFormPostRequest(AZURE_URL);
        postMethod.addHeader(AZURE_HEADER_KEY, getAzureKey());

        return postMethod;
    }

    /**
     * Each call returns a fresh parser with its own token field.
     */
    @Override
    ITokenResponseParser getParser() {
        return new Parser();
    }
}
