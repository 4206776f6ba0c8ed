/*
 * Token response parser whose Boolean parse result comes with the parsed AuthToken, an error
 * message and an error flag.
 */
package org.brarimex.foundation3.translationservice;

import org.brarimex.foundation3.httpclient.IHttpResponseParser;

public interface ITokenResponseParser extends
                                     IHttpResponseParser<Boolean> {

    AuthToken getData();

    String getErrorMessage();

    boolean hasError();
}
