/*
 * Unchecked exception that XliffSegmentIdsHandler throws when a segment start tag has a missing or
 * empty id; each constructor passes its arguments straight to RuntimeException.
 */
package org.brarimex.foundation3.xliff.handler;

public class XliffSegmentIdsHandlerException extends RuntimeException {
    private static final long serialVersionUID = -8697448113040881702L;

    public XliffSegmentIdsHandlerException() {
        super();
    }

    public XliffSegmentIdsHandlerException(String message) {
        super(message);
    }

    public XliffSegmentIdsHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public XliffSegmentIdsHandlerException(Throwable cause) {
        super(cause);
    }

}
