package org.brarimex.foundation3.solr.model;

/**
 * Thrown when text cannot be analysed: a malformed attribute value, a schema that cannot be loaded
 * or a token stream that fails.
 */
public class SolrAnalyzerException extends RuntimeException {

    private static final long serialVersionUID = -2713960460255532189L;

    public SolrAnalyzerException(String message) {
        super(message);
    }

    public SolrAnalyzerException(String message, Throwable cause) {
        super(message, cause);
    }
}
