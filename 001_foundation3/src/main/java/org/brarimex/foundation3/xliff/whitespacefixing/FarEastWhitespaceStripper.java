package org.brarimex.foundation3.xliff.whitespacefixing;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;

/**
 * Adjusts spacing for a Far East target: after Far East punctuation all following whitespace is
 * removed, and after other punctuation one space is kept between segments.
 */
public class FarEastWhitespaceStripper
{
    /**
     * Far East punctuation marks; a segment ending in one gets no following space.
     */
    private static final String s_fe = "\u3001\u3002\uff01\uff0c\uff0e\uff1a\uff1b\uff1f";
    /**
     * Group 1 is the last punctuation character and group 2 the whitespace after it, so "Done.  "
     * gives '.' and two spaces.
     */
    private static Pattern s_trailingWhitespace = Pattern.compile( "([" + s_fe + "\\.,;!\\?'\"])(\\s*)$",
                                                                   Pattern.DOTALL );
    private static Pattern s_leadingWhitespace = Pattern.compile( "^\\s+.*$", Pattern.DOTALL );
    private static final String[] s_breakTypes = { "lb", "pb", "x-break" };

    public FarEastWhitespaceStripper setConfiguration( Configuration config )
    {
        // so far there is no config to set
        return this;
    }

    public void stripWhitespace( Element paragraph )
    {
        // Merges adjacent text nodes so the last-node checks below see the whole trailing text.
        paragraph.normalize();
        List<Element> segs = paragraph.elements( XliffTag.SEGMENT.tag() );
        int max = segs.size();
        for ( int i = 0; i < max; i++ )
        {
            Element seg = segs.get( i );
            Element target = seg.element( XliffTag.TARGET.tag() );
            if ( target == null )
            {
                continue;
            }
            // Whitespace after this segment and before the next one can sit in separate elements;
            // both are trimmed so the target alone sets the spacing.
            Element trailingSpace = XliffUtils.getTrailingWsElement( seg );
            Element nextLeadingSpace = null;
            if ( i < max - 1 )
            {
                nextLeadingSpace = XliffUtils.getLeadingWsElement( segs.get( i + 1 ) );
            }

            StringBuffer trailingWhite = new StringBuffer();
            char targetPunctuation = extractTrailingWhitespace( target.getText(), trailingWhite );
            // Targets that do not end in punctuation are left as they are.
            if ( targetPunctuation == 0 )
            {
                continue;
            }

            if ( isFEPunctuation( targetPunctuation ) )
            {
                // remove space after Far East punctuation
                if ( trailingWhite.length() > 0 )
                    removeSpace( target );

                boolean _continue = true;
                // The next segment's leading whitespace is only touched when this trailing element
                // held nothing but whitespace.
                if ( hasLeadingSpace( trailingSpace ) )
                    _continue = removeLeadingSpace( trailingSpace );

                if ( _continue && hasLeadingSpace( nextLeadingSpace ) )
                    removeLeadingSpace( nextLeadingSpace );
            }
            else
            {
                // Trailing whitespace is collapsed to one space; a target with none gets one
                // unless it is the last segment.
                if ( trailingWhite.length() > 0 )
                {
                    removeSpace( target );
                    appendSpace( target );
                }
                else if ( i < max - 1 )
                    appendSpace( target );

                boolean _continue = true;
                if ( hasLeadingSpace( trailingSpace ) )
                    _continue = removeLeadingSpace( trailingSpace );

                if ( _continue && hasLeadingSpace( nextLeadingSpace ) )
                    removeLeadingSpace( nextLeadingSpace );
            }
            // Whitespace elements emptied above are removed.
            if ( trailingSpace != null && !trailingSpace.hasContent() )
                trailingSpace.detach();
            if ( nextLeadingSpace != null && !nextLeadingSpace.hasContent() )
                nextLeadingSpace.detach();
        }
    }

    /**
     * Find out whether the element starts with a whitespace. A leading break tag
     * (lb, pb, x-break) counts as no whitespace.
     * 
     * @param ws
     *            the Element object to be tested; null or empty yields false.
     * @return true if the first node of the element is text beginning with a whitespace
     */
    private boolean hasLeadingSpace( Element ws )
    {
        if ( ws == null )
            return false;
        List<Node> content = ws.content();
        Iterator iterator = content.iterator();
        if ( iterator.hasNext() )
        {
            // only the first node is examined
            Node node = (Node) iterator.next();
            // An element of any other ctype also falls through to false.
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
                Element tag = (Element) node;
                String type = tag.attributeValue( XliffAttribute.CTYPE.attribute() );
                if ( ArrayUtils.contains( s_breakTypes, type ) )
                    return false;
            }
            else if ( node.getNodeType() == Node.TEXT_NODE )
            {
                return s_leadingWhitespace.matcher( node.getText() ).matches();
            }
        }
        return false;
    }

    /**
     * Content is non-empty here because the target text matched the punctuation pattern. Appends
     * to a final text node, or adds a new one after a final inline element.
     */
    private void appendSpace( Element target )
    {
        List<Node> content = target.content();
        Node lastNode = content.get( content.size() - 1 );
        if ( lastNode.getNodeType() == Node.TEXT_NODE )
        {
            lastNode.setText( lastNode.getText() + " " );
        }
        else
        {
            target.add( DocumentHelper.createText( " " ) );
        }
    }

    /**
     * Strips only when the last node is text; whitespace before a final inline element stays.
     */
    private void removeSpace( Element target )
    {
        List<Node> content = target.content();
        Node lastNode = content.get( content.size() - 1 );
        if ( lastNode.getNodeType() == Node.TEXT_NODE )
        {
            lastNode.setText( StringUtils.stripEnd( lastNode.getText(), null ) );
        }
    }

    /**
     * Strips leading whitespace from the text nodes. Return false if non-whitespace
     * text or a break tag (lb, pb, x-break) is reached, true otherwise.
     */
    private boolean removeLeadingSpace( Element ws )
    {
        if ( ws == null )
            return true;
        List<Node> content = ws.content();
        // Non-break elements are stepped over, so whitespace text after them is stripped too.
        for ( Node node : content )
        {
            if ( node.getNodeType() == Node.TEXT_NODE )
            {
                node.setText( StringUtils.stripStart( node.getText(), null ) );
                if ( StringUtils.isNotEmpty( node.getText() ) )
                {
                    ws.normalize();
                    return false;
                }
            }
            else if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
                Element tag = (Element) node;
                String type = tag.attributeValue( XliffAttribute.CTYPE.attribute() );
                if ( ArrayUtils.contains( s_breakTypes, type ) )
                {
                    ws.normalize();
                    return false;
                }
            }
        }
        ws.normalize();
        return true;
    }

    private static boolean isFEPunctuation( char ch )
    {
        return s_fe.indexOf( ch ) >= 0;
    }

    /**
     * Find the trailing punctuation character of the given TMX segment.
     * 
     * @param tmxSegment
     *            The TMX markup to be scanned.
     * @param trailingWhite
     *            Set to the whitespace characters right after
     *            the punctuation character. Can be empty.
     * @return the trailing punctuation character of the given TMX segment,
     * or 0 if it does not end with punctuation.
     */
    private static char extractTrailingWhitespace( String tmxSegment, StringBuffer trailingWhite )
    {
        // Only punctuation followed by nothing but whitespace matches, so punctuation inside the
        // text is ignored.
        Matcher m = s_trailingWhitespace.matcher( tmxSegment );
        if ( m.find() )
        {
            trailingWhite.append( m.group( 2 ) );
            return m.group( 1 ).charAt( 0 );

        }
        // Clears the buffer so the caller sees no whitespace when 0 is returned.
        trailingWhite.setLength( 0 );
        return 0;
    }
}
