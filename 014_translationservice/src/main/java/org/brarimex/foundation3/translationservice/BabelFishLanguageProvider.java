/*
 * Reads the supported language pairs from the options of the service page's first select element
 * and keeps them as a sorted array. Each requested source and target pair is checked against that
 * array. Locales map to two-letter codes, which are joined with an underscore into the pair sent
 * as the request's direction. The list is fetched once, in the constructor.
 */
package org.brarimex.foundation3.translationservice;

import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.impl.HttpExecutor;
import org.brarimex.foundation3.httpclient.model.GetRequest;
import org.brarimex.foundation3.translationservice.model.AutentificacionException;
import org.brarimex.foundation3.translationservice.model.LocaleException;

class BabelFishLanguageProvider extends AbstractLanguageProvider
{
    /**
     * Group 2 captures an option value of two lowercase letters, an underscore and two more, such
     * as en_fr. The option may be marked SELECTED, and the quotes are optional.
     */
    private static final Pattern DIRECTIONS = Pattern.compile( "<option\\s+(SELECTED\\s+)?value=\"?([a-z]{2}_[a-z]{2}?)\"?>" ); //$NON-NLS-1$

    private static final Pattern DIRECTIONS_END = Pattern.compile( "</select>" ); //$NON-NLS-1$

    private static final Pattern DIRECTIONS_START = Pattern.compile( "<select[^>]*>" ); //$NON-NLS-1$

    private String[] _directions;

    BabelFishLanguageProvider( HttpExecutor engine, String httpAddress )
    {
        super( engine, httpAddress );
        // Any failure while fetching or parsing the list, not only an authentication one, reaches
        // the caller as AutentificacionException.
        try
        {
            loadLanguages();
        }
        catch( Exception e )
        {
            throw new AutentificacionException( e.getMessage(), e );
        }
    }

    @Override
    public String getLanguageDirection( Locale source, Locale target )
    {
        StringBuilder ldBuilder = new StringBuilder();
        ldBuilder.append( getSourceLanguage( source ) );
        ldBuilder.append( '_' );
        ldBuilder.append( getTargetLanguage( target ) );
        String direction = ldBuilder.toString();
        // Binary search works because loadLanguages fills the array from a sorted set. A pair not
        // in the list raises LocaleException, which isLanguageDirectionSupported turns into false.
        if( Arrays.binarySearch( _directions, ldBuilder.toString() ) < 0 )
        {
            throw new LocaleException( String.format( Messages
                    .getString( "BabelFishLanguageProvider.0" ), //$NON-NLS-1$
                    source.getCode(), target.getCode(), BabelFishTranslationService.SERVICENAME ) );
        }
        return direction;
    }

    @Override
    public String getSourceLanguage( Locale locale )
    {
        if( locale == null )
        {
            throw new LocaleException( Messages
                    .getString( "BabelFishLanguageProvider.1" ) ); //$NON-NLS-1$
        }
        return getLocale( locale );
    }

    @Override
    public String getTargetLanguage( Locale locale )
    {
        if( locale == null )
        {
            throw new LocaleException( Messages
                    .getString( "BabelFishLanguageProvider.2" ) ); //$NON-NLS-1$
        }
        return getLocale( locale );
    }

    private String getLocale( Locale locale )
    {
        // Locale codes beginning with zh-TW map to zt; every other locale, including other Chinese
        // ones, uses its bare language.
        if( locale.getCode().startsWith( "zh-TW" ) )
        {
            return "zt";
        }
        return locale.getLanguage();
    }

    @Override
    protected void loadLanguages()
    {
        GetRequest req = new GetRequest( getHttpAddress() );
        _directions = getEngine().execute( req, new IHttpResponseParser<String[]>()
        {
            @Override
            public String[] parse( String response )
            {
                SortedSet<String> directions = new TreeSet<String>();
                Matcher matcher = DIRECTIONS_START.matcher( response );
                // Only the first select element is scanned, from the end of its opening tag to the
                // next closing select tag, or to the end of the page if there is none. With no
                // select at all the list is empty and every direction lookup fails.
                if( matcher.find( 0 ) )
                {
                    int start = matcher.end();
                    matcher = DIRECTIONS_END.matcher( response );
                    int end = matcher.find( start ) ? matcher.start() : response
                            .length();
                    matcher = DIRECTIONS.matcher( response );
                    // Each search resumes at the end of the previous match and stops at the first
                    // match that starts at or after the window's end.
                    for( ; matcher.find( start ) && ( matcher.start() < end ); start = matcher
                            .end() )
                    {
                        directions.add( matcher.group( 2 ) );
                    }
                }
                return directions.toArray( new String[directions.size()] );
            }
        } );
    }
}
