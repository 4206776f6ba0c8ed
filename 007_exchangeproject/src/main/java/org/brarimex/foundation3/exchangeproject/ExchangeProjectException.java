/*
 * Unchecked exception raised when building, reading or extracting exchanged projects fails, so
 * callers are not forced to catch it.
 */
package org.brarimex.foundation3.exchangeproject;

public class ExchangeProjectException extends RuntimeException
{
    private static final long serialVersionUID = -3213508946362283741L;

    public ExchangeProjectException()
    {
        super();
    }

    public ExchangeProjectException( String message )
    {
        super( message );
    }

    public ExchangeProjectException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public ExchangeProjectException( Throwable cause )
    {
        super( cause );
    }
}
