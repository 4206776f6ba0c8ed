/*
 * Tests how term content is turned into text holders by building a TbxTerm from literal XML and
 * reading its content. A closing placeable takes its type from the opening one with the same id.
 * Content with an unpaired closing tag, an untyped ph or a hi element makes the conversion throw a
 * RuntimeException.
 */
package org.brarimex.foundation3.tbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class TbxPlaceableHelperTest {

    private static List<TextHolder> content(String term) throws Exception {
        // The term element is parsed on its own, with no surrounding termbase document.
        return new TbxTerm(DocumentHelper.parseText(term).getRootElement()).getContent();
    }

    @Test
    public void closingTagTakesTheOpeningType() throws Exception {
        // The ept has no type attribute, yet it ends up with x-hl, taken from the bpt with id 1.
        List<TextHolder> content = content("<term><bpt type=\"x-hl\" id=\"1\"/>hot<ept id=\"1\"/></term>");

        assertEquals(3, content.size());
        TypedPlaceable open = (TypedPlaceable) content.get(0);
        TypedPlaceable close = (TypedPlaceable) content.get(2);
        assertEquals(PlaceableClosingType.OPEN, open.getClosingType());
        assertEquals(PlaceableClosingType.CLOSE, close.getClosingType());
        assertEquals("x-hl", close.getType().getType());
    }

    @Test
    public void unpairedOrUntypedPlaceablesAreRejected() throws Exception {
        // These are, in order, an ept with no matching bpt, a ph with no type, and a hi element.
        // Each must throw, and the fail call catches any that are accepted.
        for (String term : new String[] { "<term>hot<ept id=\"1\"/></term>", "<term><ph id=\"1\"/></term>",
                "<term><hi>hot</hi></term>" }) {
            try {
                content(term);
                fail(term);
            } catch (RuntimeException e) {
                // expected
            }
        }
    }
}
