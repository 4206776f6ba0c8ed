/*
 * Caches a token fetched over HTTP and fetches a new one once its expiry time, kept in epoch
 * seconds, has passed. getAuthToken checks tokenExpired, and on expiry calls loadToken. loadToken
 * sends the subclass's request through the executor with the subclass's parser, and getAuthToken
 * then stores the token and a new expiry. Subclasses supply only the request and the parser.
 */
package org.brarimex.foundation3.translationservice;

import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMicrosoftTokenLoader
{
    protected static final long TOKEN_EXPIRED = -1;

    private static final Logger _logger = LoggerFactory
            .getLogger( AbstractMicrosoftTokenLoader.class );

    /**
     * Epoch seconds after which the token counts as expired. The starting -1, the same value as
     * TOKEN_EXPIRED, makes the first getAuthToken call load a token.
     */
    private long _expirationTimeStamp = -1;

    private HttpExecutor _httpEngine;

    private AuthToken _token;

    public AbstractMicrosoftTokenLoader( HttpExecutor httpEngine )
    {
        _httpEngine = httpEngine;
    }

    public String getAuthToken()
    {
        if( tokenExpired() )
        {
            AuthToken token = loadToken();
            setToken( token );
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            int expiresIn = getToken().getLifeSpan();
            // Expiry is set five seconds before the lifespan runs out. For example, a token loaded
            // at 1000 s with a lifespan of 600 is fetched again once the clock passes 1595 s.
            long newTimeStamp = ( currentTimeStamp + expiresIn - 5 );
            setExpirationTimeStamp( newTimeStamp );
        }
        return getAccessTokenInternal();
    }

    public HttpExecutor getHttpEngine()
    {
        return _httpEngine;
    }

    public AuthToken getToken()
    {
        return _token;
    }

    public void setExpirationTimeStamp( long expirationTimeStamp )
    {
        _expirationTimeStamp = expirationTimeStamp;
    }

    public void setHttpEngine( HttpExecutor httpEngine )
    {
        _httpEngine = httpEngine;
    }

    private String getAccessTokenInternal()
    {
        return getToken().getValue();
    }

    abstract BaseHttpRequest createHttpRequest();

    protected long getExpirationTimeStamp()
    {
        return _expirationTimeStamp;
    }

    abstract ITokenResponseParser getParser();

    protected AuthToken loadToken()
    {
        if( _logger.isDebugEnabled() )
        {
            _logger.debug( "Loading new token" );
        }
        long timeStamp = System.currentTimeMillis();
        BaseHttpRequest httpMethod = createHttpRequest();
        ITokenResponseParser callback = getParser();
        getHttpEngine().execute( httpMethod, callback );
        // A parser error stops here with AutentificacionException, so neither the stored token nor
        // the expiry changes.
        if( callback.hasError() )
        {
            throw new AutentificacionException( "Wrong token value" );
        }
        if( _logger.isDebugEnabled() )
        {
            String msg = String.format( "Token obtained in %dms ", System
                    .currentTimeMillis() - timeStamp );
            _logger.debug( msg );
        }
        return callback.getData();
    }

    protected void setToken( AuthToken token )
    {
        _token = token;
    }

    protected boolean tokenExpired()
    {
        // Milliseconds are cut to whole seconds to match the stored expiry. The comparison is
        // strict, so the token is still used during the exact second of expiry.
        long timeStampSec = System.currentTimeMillis() / 1000;
        return ( timeStampSec > getExpirationTimeStamp() );
    }
}
