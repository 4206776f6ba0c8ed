package org.brarimex.foundation3.core.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An exception that consists of additional detailed exception objects.
 * 
 */
public class MultiException extends Exception {

    private static final String CAUSE_KEY_VALUE_SEAPARATOR = ": "; //$NON-NLS-1$

    private final static long serialVersionUID = 1L;

    /**
     * The map is kept as given, so later changes by the caller show in messages and traces.
     */
    private Map<String, Throwable> _causes = null;

    private String _messageFooter = null;

    /**
     * Create a MultiException with the given message.
     * 
     * @param message
     *            {@link String}
     */
    public MultiException(String message) {
        super(message);
    }

    /**
     * Create a MultiException with the given message and sub exceptions.
     * 
     * @param message
     *            {@link String}
     * @param causes
     *            {@link Map}
     */
    public MultiException(String message, Map<String, Throwable> causes) {
        super(message);

        _causes = causes;
    }

    /**
     * Create a MultiException with the given message, sub exceptions and footer.
     * 
     * @param message
     *            {@link String}
     * @param causes
     *            {@link Map}
     * @param messageFooter
     *            {@link String}
     */
    public MultiException(String message, Map<String, Throwable> causes, String messageFooter) {
        this(message, causes);

        _messageFooter = messageFooter;
    }

    /**
     * Return the map of sub exceptions.
     * 
     * @return {@link Map}
     */
    public Map<String, Throwable> getCauses() {
        return _causes;
    }

    /**
     * Override <code>getLocalizedMessage</code> to prevent it to return <code>null</code> if message is null.
     * 
     * @return {@link String}
     * 
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        return StringUtils.defaultIfEmpty(super.getLocalizedMessage(), ""); //$NON-NLS-1$
    }

    /**
     * Override <code>getMessage</code> to include the message of the MultiException itself, followed by each sub
     * exception as its key in the _causes Map and its message, followed by the footer if one is set.
     * 
     * @return {@link String}
     */
    @Override
    public String getMessage() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(StringUtils.defaultIfEmpty(super.getMessage(), ""));

        if (getCauses() != null) {
            // Lines follow the map's iteration order.
            for (Map.Entry<String, Throwable> cause : getCauses().entrySet()) {
                buffer.append('\n').append(cause.getKey()).append(CAUSE_KEY_VALUE_SEAPARATOR)
                        .append(cause.getValue().getMessage());
            }
        }

        String messageFooter = getMessageFooter();
        // An empty or null footer adds no trailing line.
        if (!StringUtils.isEmpty(messageFooter)) {
            buffer.append('\n').append(messageFooter);
        }

        return buffer.toString();
    }

    /**
     * Sub exceptions cannot be set directly, so this method is not supported.
     *
     * @param cause
     *            ignored.
     * 
     * @return never returns.
     * @throws UnsupportedOperationException
     *             every time you invoke this method
     *
     * 
     * @see java.lang.Throwable#initCause(java.lang.Throwable)
     */
    @Override
    public Throwable initCause(Throwable cause) {
        throw new UnsupportedOperationException();
    }

    /**
     * Override {@link Throwable#printStackTrace()} to also print information about the cause exceptions.
     * 
     * @see java.lang.Throwable#printStackTrace()
     */
    @Override
    public void printStackTrace() {
        // Routes to the PrintStream overload so the causes get printed too.
        printStackTrace(System.err);
    }

    /**
     * Override {@link Throwable#printStackTrace(PrintStream)} to also print information about the cause exceptions.
     * 
     * @param s
     *            {@link PrintStream}
     * 
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    @Override
    public void printStackTrace(PrintStream s) {
        // The header line comes from toString and holds the combined message with every cause.
        super.printStackTrace(s);

        s.println(Messages.getString("MultiException.0")); //$NON-NLS-1$
        if (getCauses() != null) {
            for (Map.Entry<String, Throwable> cause : getCauses().entrySet()) {
                // Each cause trace starts on the same line as its key, as "key: <cause toString>".
                s.print(cause.getKey() + CAUSE_KEY_VALUE_SEAPARATOR);
                cause.getValue().printStackTrace(s);
            }
        }
    }

    /**
     * Override {@link Throwable#printStackTrace(java.io.PrintWriter)} to also print information about the cause
     * exceptions.
     * 
     * @param s
     *            {@link PrintWriter}
     * 
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);

        // Same layout as the PrintStream overload.
        s.println(Messages.getString("MultiException.0")); //$NON-NLS-1$
        if (getCauses() != null) {
            for (Map.Entry<String, Throwable> cause : getCauses().entrySet()) {
                s.print(cause.getKey() + CAUSE_KEY_VALUE_SEAPARATOR);
                cause.getValue().printStackTrace(s);
            }
        }
    }

    /**
     * Return the footer part of the message to display.
     * 
     * @return {@link String}
     */
    private String getMessageFooter() {
        return _messageFooter;
    }
}
