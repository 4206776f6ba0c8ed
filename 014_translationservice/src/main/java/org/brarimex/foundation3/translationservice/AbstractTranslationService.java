/*
 * Shared translation flow for the HTTP-based services. Each text is encoded for placeables, sent
 * in the subclass's request, parsed by the subclass, and decoded by the same encoder instance.
 * Subclasses supply the request builders, parsers, encoder and batch-support flag, and set the
 * address and language provider themselves; isLanguageDirectionSupported needs setLanguageProvider
 * to have been called first. One HTTP executor is built in the constructor and reused for every
 * request.
 */
package org.brarimex.foundation3.translationservice;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.translationservice.model.SearchException;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTranslationService implements TranslationService
{
    private static final Logger _logger = LoggerFactory
            .getLogger( AbstractTranslationService.class );

    private HttpExecutor _engine;

    private String _httpAddress;

    private AbstractLanguageProvider _languageProvider;

    /**
     * Builds an executor with its own default settings; the other constructor wraps the given
     * client instead.
     */
    protected AbstractTranslationService()
    {
        _engine = new HttpExecutor();
    }

    protected AbstractTranslationService( HttpClient client )
    {
        _engine = new HttpExecutor( client );
    }

    public String getHttpAddress()
    {
        return _httpAddress;
    }

    @Override
    public boolean isLanguageDirectionSupported( Locale sourceLocale,
            Locale targetLocale )
    {
        return getLanguageProvider().isLanguageDirectionSupported(
                sourceLocale, targetLocale );
    }

    @Override
    public String translate( final String sourceText, Locale sourceLocale,
            Locale targetLocale )
    {
        if( _logger.isDebugEnabled() )
        {
            _logger.debug( String.format( Messages
                    .getString( "AbstractTranslationService.1" ), //$NON-NLS-1$
                    getServiceName(), sourceText, sourceLocale, targetLocale ) );
        }
        String result = null;
        // Null, empty or whitespace-only text is returned as it is, and no request is sent.
        if( StringUtils.isBlank( sourceText ) )
        {
            result = sourceText;
        }
        else
        {
            // One encoder serves both directions for this text, because decoding uses that same
            // instance after the response is parsed.
            AbstractPlaceableEncoder encoder = getEncoder();
            result = getEngine().execute(
                    createHttpMethod( encoder.encodePlaceables( sourceText ),
                            sourceLocale, targetLocale ),
                    new IHttpResponseParser<String>()
                    {
                        @Override
                        public String parse( String response )
                        {
                            return parseResponse( response );
                        }
                    } );
            result = encoder.decodePlaceables( result );
        }
        if( _logger.isDebugEnabled() )
        {
            _logger.debug( String.format( Messages
                    .getString( "AbstractTranslationService.3" ), //$NON-NLS-1$
                    getServiceName(), result ) );
        }
        return result;
    }

    @Override
    public String[] translate( String[] sourceTexts, Locale sourceLocale,
            Locale targetLocale )
    {
        // Without batch support, each text goes through the single-text translate, one request per
        // entry. Subclasses in this mode therefore never have their array request or array parser
        // reached from here.
        if( !multipleTranslationsSupported() )
        {
            String[] result = new String[sourceTexts.length];
            for( int i = 0; i < sourceTexts.length; i++ )
            {
                result[i] = translate( sourceTexts[i], sourceLocale,
                        targetLocale );
            }
            return result;
        }
        // The request is logged with the texts before they are encoded.
        if( _logger.isDebugEnabled() )
        {
            _logger.debug( String.format( Messages
                    .getString( "AbstractTranslationService.1" ), //$NON-NLS-1$
                    getServiceName(), Arrays.toString( sourceTexts ),
                    sourceLocale, targetLocale ) );
        }
        // Each text keeps its own encoder, so the i-th result is decoded by the encoder that
        // encoded the i-th source. The encoded text is written back into the caller's array,
        // replacing the original entries.
        AbstractPlaceableEncoder[] encoders = new AbstractPlaceableEncoder[sourceTexts.length];
        for( int i = 0; i < sourceTexts.length; i++ )
        {
            encoders[i] = getEncoder();
            sourceTexts[i] = encoders[i].encodePlaceables( sourceTexts[i] );
        }
        String[] result = getEngine().execute(
                createHttpMethod( sourceTexts, sourceLocale, targetLocale ),
                new IHttpResponseParser<String[]>()
                {

                    @Override
                    public String[] parse( String response )
                    {
                        return parseResponseAsArray( response );
                    }
                } );
        // A missing result, or one of a different length, cannot be matched to the inputs. In that
        // case the whole batch fails with SearchException; for example, three texts answered with
        // two results.
        if( result == null || result.length != sourceTexts.length )
        {
            throw new SearchException( String.format( Messages
                    .getString( "AbstractTranslationService.2" ), //$NON-NLS-1$
                    getServiceName() ) );
        }
        if( _logger.isDebugEnabled() )
        {
            _logger.debug( String.format( Messages
                    .getString( "AbstractTranslationService.3" ), //$NON-NLS-1$
                    getServiceName(), Arrays.toString( result ) ) );
        }
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = encoders[i].decodePlaceables( result[i] );
        }
        return result;
    }

    protected abstract BaseHttpRequest createHttpMethod( String sourceText,
            Locale sourceLocale, Locale targetLocale );

    protected abstract BaseHttpRequest createHttpMethod(
            String[] sourceTexts, Locale sourceLocale,
            Locale targetLocale );

    protected abstract AbstractPlaceableEncoder getEncoder();

    protected HttpExecutor getEngine()
    {
        return _engine;
    }

    protected AbstractLanguageProvider getLanguageProvider()
    {
        return _languageProvider;
    }

    /**
     * Chooses between one combined request for an array of texts and one request per text.
     */
    protected abstract boolean multipleTranslationsSupported();

    protected abstract String parseResponse( String response );

    protected abstract String[] parseResponseAsArray( String response );

    protected void setHttpAddress( String httpAddress )
    {
        _httpAddress = httpAddress;
    }

    protected void setLanguageProvider(
            AbstractLanguageProvider languageProvider )
    {
        _languageProvider = languageProvider;
    }
}
