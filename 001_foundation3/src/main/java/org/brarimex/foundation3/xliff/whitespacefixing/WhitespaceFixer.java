/*
 * Fixes segment spacing in a paragraph when the source and target locales differ in whether they
 * are Far East. A Far East source with a non-Far East target gets spaces inserted after Far East
 * punctuation. The reverse pair has its spaces stripped around punctuation.
 */
package org.brarimex.foundation3.xliff.whitespacefixing;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class WhitespaceFixer
{
    private WhitespaceFixer()
    {
    }

    public static void fixWhitespace( XliffParagraph para )
    {
        XliffDocument doc = para.getDocument();
        // A paragraph with no document or no target locale is left unchanged.
        if ( doc == null )
        {
            return;
        }
        Locale srcLocale = doc.getSourceLocale();
        Locale trgLocale = doc.getTargetLocale();
        if ( trgLocale == null )
        {
            return;
        }

        // Pairs where both locales are Far East, or neither is, get no change; a null source
        // locale throws NullPointerException here.
        if ( srcLocale.isFarEast() && !trgLocale.isFarEast() )
        {
            new WesternWhitespaceInserter().insertWhitespace( para.getXmlElement() );
        }
        else if ( !srcLocale.isFarEast() && trgLocale.isFarEast() )
        {
            new FarEastWhitespaceStripper().stripWhitespace( para.getXmlElement() );
        }
    }
}
