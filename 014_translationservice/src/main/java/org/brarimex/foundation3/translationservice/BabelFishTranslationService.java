/*
 * Translates single texts by posting a form to the service page and cutting the result out of the
 * returned HTML. The constructor sets the address and then builds the language provider, which
 * fetches the pair list right away, so construction can fail with AutentificacionException. Batch
 * translation is off, so arrays go through the base class one text at a time.
 */
package org.brarimex.foundation3.translationservice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.HttpClient;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.UrlEncodedFormPostRequest;
import org.brarimex.foundation3.translationservice.placeablencoder.AbstractPlaceableEncoder;
import org.brarimex.foundation3.translationservice.placeablencoder.DefaultPlaceableEncoder;

public class BabelFishTranslationService extends AbstractTranslationService
{
    public static final String SERVICENAME = "BabelFish"; //$NON-NLS-1$

    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private static final String HTTP_ADDRESS = "http://babelfish.yahoo.com/translate_txt"; //$NON-NLS-1$

    private static final Pattern TEXT_AREA_END = Pattern.compile( "</div>", //$NON-NLS-1$
            Pattern.DOTALL );

    private static final Pattern TEXT_AREA_START = Pattern
            .compile( "<div\\s+id=\"result\">[^<]*<div\\s+([^>]*)>", //$NON-NLS-1$
                    Pattern.DOTALL );

    public BabelFishTranslationService()
    {
        // The address must be set first, because the provider receives getHttpAddress() when it is
        // built.
        setHttpAddress( HTTP_ADDRESS );
        setLanguageProvider( new BabelFishLanguageProvider( getEngine(),
                getHttpAddress() ) );
    }

    public BabelFishTranslationService(HttpClient client)
    {
        super(client);
        setHttpAddress( HTTP_ADDRESS );
        setLanguageProvider( new BabelFishLanguageProvider( getEngine(),
                getHttpAddress() ) );
    }

    @Override
    public String getServiceName()
    {
        return SERVICENAME;
    }

    @Override
    protected BaseHttpRequest createHttpMethod( String sourceText,
            Locale sourceLocale, Locale targetLocale )
    {
        UrlEncodedFormPostRequest request = new UrlEncodedFormPostRequest( getHttpAddress() );
        request.setCharset( ENCODING );
        request.addParam( "ei", ENCODING ); //$NON-NLS-1$
        request.addParam( "doit", "done" ); //$NON-NLS-1$//$NON-NLS-2$
        request.addParam( "fr", "bf-home" ); //$NON-NLS-1$//$NON-NLS-2$
        request.addParam( "intl", Integer.toString( 1 ) ); //$NON-NLS-1$
        request.addParam( "tt", "urltext" ); //$NON-NLS-1$//$NON-NLS-2$
        request.addParam( "trtext", sourceText ); //$NON-NLS-1$
        // The direction is looked up while the request is being built, so an unsupported pair
        // raises LocaleException and nothing is sent.
        request.addParam( "lp", getLanguageProvider().getLanguageDirection(
                sourceLocale, targetLocale ) ); //$NON-NLS-1$
        request.addParam( "btnTrTxt", "Translate" ); //$NON-NLS-1$//$NON-NLS-2$
        return request;
    }

    @Override
    protected BaseHttpRequest createHttpMethod( String[] sourceTexts,
            Locale sourceLocale, Locale targetLocale )
    {
        // Never reached from the base class, since multipleTranslationsSupported returns false.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean multipleTranslationsSupported()
    {
        return false;
    }

    @Override
    protected String parseResponse( String response )
    {
        // The translated text starts after the opening tag of the first div nested in the result
        // div and ends at the next closing div, then is trimmed. If either tag is missing, the
        // result is null.
        Matcher matcher = TEXT_AREA_START.matcher( response );
        if( matcher.find( 0 ) )
        {
            int beginPos = matcher.end();
            matcher = TEXT_AREA_END.matcher( response );
            if( matcher.find( beginPos ) )
            {
                int endPos = matcher.start();
                return ( response.substring( beginPos, endPos ).trim() );
            }
        }
        return ( null );
    }

    @Override
    protected String[] parseResponseAsArray( String response )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected AbstractPlaceableEncoder getEncoder()
    {
        return (new DefaultPlaceableEncoder());
    }
}
