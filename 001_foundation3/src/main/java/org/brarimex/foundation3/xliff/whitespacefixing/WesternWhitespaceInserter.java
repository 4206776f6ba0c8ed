package org.brarimex.foundation3.xliff.whitespacefixing;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;

/**
 * For a Far East source and a Western target, makes sure a space follows each segment whose source
 * ends in Far East punctuation, except the last segment.
 */
public class WesternWhitespaceInserter
{
    private static final Pattern fePunctuation = Pattern.compile( "[\uFF1A\uFF0E\u3002\uFF01\uFF1F]$" );

    public WesternWhitespaceInserter setConfiguration( Configuration config )
    {
        // so far there is no config to set
        return this;
    }

    public void insertWhitespace( Element paragraph )
    {
        List<Element> segs = paragraph.elements( XliffTag.SEGMENT.tag() );
        // if the para has one sentence only, return
        if ( segs.size() <= 1 )
            return;
        int max = segs.size();
        for ( int i = 0; i < max; i++ )
        {
            Element seg = segs.get( i );
            // May create an empty whitespace element, which is detached below if nothing is added.
            Element trailingSpace = XliffUtils.getOrCreateTrailingWsElement( seg );
            String segmentText = seg.element( "source" ).getText();
            // Tests the source, not the target, and only when the mark is the final character.
            // The last segment gets no space.
            if ( i < max - 1 && fePunctuation.matcher( segmentText ).find() )
            {
                if ( !trailingSpace.hasContent() )
                {
                    trailingSpace.addText( " " );
                }
                else
                {
                    String existingWs = trailingSpace.getText();
                    // Existing whitespace that does not start with a space gets one prepended.
                    if ( !existingWs.startsWith( " " ) )
                    {
                        // add a leading white space
                        trailingSpace.content().add( 0, DocumentHelper.createText( " " ) );
                        // de-dupe the visible strings
                        trailingSpace.normalize();
                    }
                }
            }
            if ( !trailingSpace.hasContent() )
            {
                trailingSpace.detach();
            }
        }
    }
}
