/*
 * Shared helpers for placeables: INFO_DELIMITER for joining numbers inside attribute values, a
 * guard for standalone-only types, and two methods that write integers as decimal text separated
 * by that delimiter.
 */
package org.brarimex.foundation3.placeables;

public class PlaceableUtils
{
    /**
     * FontFormatPlaceableType passes this to String.split, which reads it as a regex, so a regex
     * metacharacter here would change how colours split.
     */
    static public final char INFO_DELIMITER = '#';

    /**
     * Throws a RuntimeException with a localized message naming the closing type unless the type
     * is STANDALONE; a null argument fails in name().
     */
    public static void checkStandaloneClosingType(
            PlaceableClosingType closingType )
    {
        if ( closingType != PlaceableClosingType.STANDALONE )
        {
            throw new RuntimeException( String.format(
                    Messages.getString( "BreakPlaceableType.0" ), //$NON-NLS-1$
                    closingType.name( ) ) );
        }
    }

    /**
     * For example, 255, 128, 0, 255 gives "255#128#0#255", and FontFormatPlaceableType splits this
     * back by index.
     */
    public static String createColorText( int redValue, int greenValue,
            int blueValue, int alphaValue )
    {
        StringBuilder colorBuilder = new StringBuilder( );

        colorBuilder.append( redValue );

        colorBuilder.append( INFO_DELIMITER );

        colorBuilder.append( greenValue );

        colorBuilder.append( INFO_DELIMITER );

        colorBuilder.append( blueValue );

        colorBuilder.append( INFO_DELIMITER );

        colorBuilder.append( alphaValue );

        return colorBuilder.toString( );
    }

    /**
     * Writes one decimal number per char index, so {'A','B'} gives "65#66". A surrogate pair gives
     * the full code point followed by the low surrogate's value, and an empty array throws from
     * codePointAt at index -1.
     */
    static public String createStringFromChars( char[] chars )
    {
        int charsLength = chars.length;

        StringBuilder charsBuilder = new StringBuilder( );

        for ( int i = 0; i < charsLength - 1; i++ )
        {
            int code = Character.codePointAt( chars, i );

            charsBuilder.append( code );

            charsBuilder.append( INFO_DELIMITER );
        }

        charsBuilder.append( Character.codePointAt( chars, charsLength - 1 ) );

        return charsBuilder.toString( );
    }
}
