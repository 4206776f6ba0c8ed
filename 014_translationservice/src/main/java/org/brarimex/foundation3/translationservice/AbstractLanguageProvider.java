/*
 * Base for the per-service language providers. It holds the HTTP executor and address that
 * subclasses use to fetch their supported languages, and turns a failed direction lookup into a
 * plain yes or no. Subclasses map locales to service codes and fill their language list in
 * loadLanguages, which the shown subclasses call from their constructors.
 */
package org.brarimex.foundation3.translationservice;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.translationservice.model.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractLanguageProvider
{
    private static final Logger _logger = LoggerFactory.getLogger( AbstractLanguageProvider.class );
    private HttpExecutor _engine;
    private String _httpAddress;

    protected AbstractLanguageProvider( HttpExecutor engine, String httpAddress )
    {
        _engine = engine;
        _httpAddress = httpAddress;
    }

    public abstract String getLanguageDirection( Locale source, Locale target );

    public abstract String getSourceLanguage( Locale locale );

    public abstract String getTargetLanguage( Locale locale );

    /**
     * True only when the subclass yields a non-empty direction. A LocaleException is logged as a
     * warning and gives false, while other exceptions still reach the caller.
     */
    public boolean isLanguageDirectionSupported( Locale source, Locale target )
    {
        try
        {
            return StringUtils.isNotEmpty( getLanguageDirection( source, target ) );
        }
        catch (LocaleException e)
        {
            if (_logger.isWarnEnabled()) {
                _logger.warn(e.getMessage());
            }
            return false;
        }
    }

    protected HttpExecutor getEngine()
    {
        return _engine;
    }

    protected String getHttpAddress()
    {
        return _httpAddress;
    }

    protected abstract void loadLanguages();
}
