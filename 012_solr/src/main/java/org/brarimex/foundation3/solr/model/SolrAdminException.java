package org.brarimex.foundation3.solr.model;

/**
 * Thrown when an administrative operation on a Solr client fails.
 */
public class SolrAdminException extends RuntimeException {

    private static final long serialVersionUID = 3874409185306914237L;

    private final AdminAction _action;

    public SolrAdminException(String message, Exception cause, AdminAction action) {
        super(message, cause);
        _action = action;
    }

    /**
     * @return the operation that failed
     */
    public AdminAction getAction() {
        return _action;
    }
}
