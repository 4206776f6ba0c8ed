/*
 * Categories of failure reported through HttpClientExecutionException by the executors.
 */
package org.brarimex.foundation3.httpclient.model;

public enum HttpClientExecutionExceptionType {
    CODEC, STATUS, ENCODING, PROTOCOL, IO
}
