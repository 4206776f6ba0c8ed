package org.brarimex.foundation3.httpclient;

/**
 * Looks up one header value by name for a codec while it reads or writes a stream.
 */
public interface IHeaderProvider {
    /**
     * The streaming executor returns null when the header is absent or its value is empty.
     */
    String getHeader(String name);
}
