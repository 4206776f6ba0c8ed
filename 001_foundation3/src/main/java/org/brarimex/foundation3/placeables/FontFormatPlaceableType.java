/*
 * Converts font formatting between FontFormatInfo objects and the text of an opening fontFormat
 * tag, and wraps that text in FontFormatPlaceable objects. The createPlaceable overload that takes
 * a FontFormatInfo renders the tag through getPlaceableText. The overload that takes raw text
 * parses it back through getFontFormatInfo, so the format string and the regex must list the same
 * fields in the same order. Each colour travels as four integers joined by
 * PlaceableUtils.INFO_DELIMITER. Closing placeables carry the fixed closing tag and no
 * FontFormatInfo.
 */
package org.brarimex.foundation3.placeables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontFormatPlaceableType implements PlaceableType
{
    private static final String FONT_FORMAT_CLOSE_TEXT =
            "</fontFormat>"; //$NON-NLS-1$

    private static final String FONT_FORMAT_OPEN_TEXT =
            "<fontFormat color=\"%s\" highlight=\"%s\" name=\"%s\" size=\"%s\" " //$NON-NLS-1$
            + "backgroundColor=\"%s\" foregroundColor=\"%s\" biName=\"%s\" hidden=\"%s\">"; //$NON-NLS-1$

    /**
     * Groups 1 to 8 are color, highlight, name, size, backgroundColor, foregroundColor, biName and
     * hidden, in the order FONT_FORMAT_OPEN_TEXT writes them. The colour and size groups need at
     * least one non-quote character. The name group is greedy and turns on DOTALL through (?s)
     * from that point, so a name may hold quotes or line breaks; backtracking ends it where the
     * rest of the tag can still match. The ^ and $ anchors make find() cover the whole tag, not a
     * substring.
     */
    private static final Pattern FONT_FORMAT_REGEX = Pattern
            .compile("^<fontFormat color=\"([^\"]+?)\" " //$NON-NLS-1$
                    + "highlight=\"([^\"]+?)\" " //$NON-NLS-1$
                    + "name=\"(.*(?s).*)\" " //$NON-NLS-1$

                    + "size=\"([^\"]+?)\" " //$NON-NLS-1$
                    + "backgroundColor=\"([^\"]+?)\" " //$NON-NLS-1$
                    + "foregroundColor=\"([^\"]+?)\" " //$NON-NLS-1$
                    + "biName=\"(.*)\"" //$NON-NLS-1$
                    + " hidden=\"(.*)\">$"); //$NON-NLS-1$

    public static FontFormatPlaceableType createInstance( )
    {
        return new FontFormatPlaceableType();
    }

    /**
     * Returns null when the text does not match the regex, for example a closing tag. A colour
     * part that is not an integer throws NumberFormatException, and a colour with fewer than four
     * delimited parts throws ArrayIndexOutOfBoundsException.
     */
    public static FontFormatInfo getFontFormatInfo( String placeableText )
    {
        Matcher matcher = FONT_FORMAT_REGEX.matcher( placeableText );

        FontFormatInfo fontFormatInfo = null;

        String fontColorString = null;

        String highlightColorString = null;

        String fontName = null;

        double fontSize = 0;

        String backgroundColorString = null;

        String foregroundColorString = null;

        String biName = null;

        boolean hidden = false;

        if ( matcher.find( ) )
        {
            fontColorString = matcher.group( 1 );

            highlightColorString = matcher.group( 2 );

            fontName = matcher.group( 3 );

            String fontSizeString = matcher.group( 4 );

            backgroundColorString = matcher.group( 5 );

            foregroundColorString = matcher.group( 6 );

            biName = matcher.group( 7 );

            // Only "true", in any letter case, gives true; any other value gives false rather than
            // an error.
            hidden = Boolean.parseBoolean( matcher.group( 8 ) );

            // Reads the Double.toString output written by getPlaceableText, so "12.0" becomes
            // 12.0; a size that is not a number throws NumberFormatException.
            fontSize = Double.parseDouble( fontSizeString );

            // String.split treats the delimiter as a regex, and '#' has no special meaning there.
            // For example, "255#0#0#255" splits into red 255, green 0, blue 0 and alpha 255, which
            // are read from index 0 to 3 below.
            String[] fontRgbArray =
                    fontColorString.split( String.valueOf( PlaceableUtils.INFO_DELIMITER ) );

            String[] backgroundRgbArray =
                    backgroundColorString.split( String
                            .valueOf( PlaceableUtils.INFO_DELIMITER ) );

            String[] foregroundRgbArray =
                    foregroundColorString.split( String
                            .valueOf( PlaceableUtils.INFO_DELIMITER ) );

            String[] highlightRgbArray =
                    highlightColorString.split( String
                            .valueOf( PlaceableUtils.INFO_DELIMITER ) );

            fontFormatInfo = new FontFormatInfo( );

            fontFormatInfo.setFontRed( Integer.parseInt( fontRgbArray[ 0 ] ) );

            fontFormatInfo
                    .setFontGreen( Integer.parseInt( fontRgbArray[ 1 ] ) );

            fontFormatInfo
                    .setFontBlue( Integer.parseInt( fontRgbArray[ 2 ] ) );

            fontFormatInfo
                    .setFontAlpha( Integer.parseInt( fontRgbArray[ 3 ] ) );

            fontFormatInfo.setHighlightRed( Integer
                    .parseInt( highlightRgbArray[ 0 ] ) );

            fontFormatInfo.setHighlightGreen( Integer
                    .parseInt( highlightRgbArray[ 1 ] ) );

            fontFormatInfo.setHighlightBlue( Integer
                    .parseInt( highlightRgbArray[ 2 ] ) );

            fontFormatInfo.setHighlightAlpha( Integer
                    .parseInt( highlightRgbArray[ 3 ] ) );

            fontFormatInfo.setFontName( fontName );

            fontFormatInfo.setFontSize( fontSize );

            fontFormatInfo.setBackgroundRed( Integer
                    .parseInt( backgroundRgbArray[ 0 ] ) );

            fontFormatInfo.setBackgroundGreen( Integer
                    .parseInt( backgroundRgbArray[ 1 ] ) );

            fontFormatInfo.setBackgroundBlue( Integer
                    .parseInt( backgroundRgbArray[ 2 ] ) );

            fontFormatInfo.setBackgroundAlpha( Integer
                    .parseInt( backgroundRgbArray[ 3 ] ) );

            fontFormatInfo.setForegroundRed( Integer
                    .parseInt( foregroundRgbArray[ 0 ] ) );

            fontFormatInfo.setForegroundGreen( Integer
                    .parseInt( foregroundRgbArray[ 1 ] ) );

            fontFormatInfo.setForegroundBlue( Integer
                    .parseInt( foregroundRgbArray[ 2 ] ) );

            fontFormatInfo.setForegroundAlpha( Integer
                    .parseInt( foregroundRgbArray[ 3 ] ) );

            fontFormatInfo.setBiName( biName );

            fontFormatInfo.setHidden( hidden );

        }

        return fontFormatInfo;
    }

    /**
     * Renders the opening tag from fontFormatInfo and attaches that same object, so nothing is
     * parsed. closingType is passed through unchanged even though the text is always an opening
     * tag.
     */
    public TypedPlaceable createPlaceable(
            PlaceableClosingType closingType, FontFormatInfo fontFormatInfo,
            String id )
    {
        String placeableText = getPlaceableText( fontFormatInfo );

        FontFormatPlaceable fontFormatPlaceable =
                new FontFormatPlaceable( closingType, placeableText, id );

        fontFormatPlaceable.setFontFormatInfo( fontFormatInfo );

        return fontFormatPlaceable;
    }

    /**
     * Content-based creation is not supported for this type and throws
     * UnsupportedOperationException unconditionally.
     */
    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String id )
    {
        throw new UnsupportedOperationException( );
    }

    /**
     * The text is the fixed closing tag whatever closingType is given, and no FontFormatInfo is
     * attached.
     */
    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String id )
    {
        return new FontFormatPlaceable( closingType, FONT_FORMAT_CLOSE_TEXT,
                id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String placeableText, String id )
    {
        FontFormatPlaceable fontFormatPlaceable =
                new FontFormatPlaceable( closingType, placeableText, id );

        // A CLOSE placeable keeps its text as given and gets no FontFormatInfo; OPEN and
        // STANDALONE texts go on to be parsed.
        if ( closingType == PlaceableClosingType.CLOSE )
        {
            return fontFormatPlaceable;
        }

        // Null is attached when the text does not match the opening-tag pattern.
        FontFormatInfo fontFormatInfo = getFontFormatInfo( placeableText );

        fontFormatPlaceable.setFontFormatInfo( fontFormatInfo );

        return fontFormatPlaceable;
    }

    @Override
    public String type( )
    {
        return "x-fontFormat"; //$NON-NLS-1$
    }

    /**
     * Copies every FontFormatInfo field into FONT_FORMAT_OPEN_TEXT. Names are inserted as given,
     * and a null fontName or biName is written as the text null.
     */
    private String getPlaceableText( FontFormatInfo fontFormatInfo )
    {
        int fontRed = fontFormatInfo.getFontRed( );

        int fontGreen = fontFormatInfo.getFontGreen( );

        int fontBlue = fontFormatInfo.getFontBlue( );

        int fontAlpha = fontFormatInfo.getFontAlpha( );

        int highlightRed = fontFormatInfo.getHighlightRed( );

        int highlightGreen = fontFormatInfo.getHighlightGreen( );

        int highlightBlue = fontFormatInfo.getHighlightBlue( );

        int highlightAlpha = fontFormatInfo.getHighlightAlpha( );

        String fontName = fontFormatInfo.getFontName( );

        String biName = fontFormatInfo.getBiName( );

        double fontSize = fontFormatInfo.getFontSize( );

        int backgroundRed = fontFormatInfo.getBackgroundRed( );

        int backgroundGreen = fontFormatInfo.getBackgroundGreen( );

        int backgroundBlue = fontFormatInfo.getBackgroundBlue( );

        int backgroundAlpha = fontFormatInfo.getBackgroundAlpha( );

        int foregroundRed = fontFormatInfo.getForegroundRed( );

        int foregroundGreen = fontFormatInfo.getForegroundGreen( );

        int foregroundBlue = fontFormatInfo.getForegroundBlue( );

        int foregroundAlpha = fontFormatInfo.getForegroundAlpha( );

        boolean hidden = fontFormatInfo.isHidden( );

        String colorText =
                PlaceableUtils.createColorText( fontRed, fontGreen, fontBlue,
                        fontAlpha );

        String backgroundText =
                PlaceableUtils.createColorText( backgroundRed, backgroundGreen,
                        backgroundBlue, backgroundAlpha );

        String foregroundText =
                PlaceableUtils.createColorText( foregroundRed, foregroundGreen,
                        foregroundBlue, foregroundAlpha );

        String highlighText =
                PlaceableUtils.createColorText( highlightRed, highlightGreen,
                        highlightBlue, highlightAlpha );

        // The argument order must match the %s slots: highlight comes second, and background and
        // foreground follow size. Size prints through Double.toString (12.0 becomes "12.0"), and
        // hidden prints as true or false.
        return String.format( FONT_FORMAT_OPEN_TEXT, colorText, highlighText,
                fontName, fontSize, backgroundText, foregroundText, biName,
                hidden );
    }
}
