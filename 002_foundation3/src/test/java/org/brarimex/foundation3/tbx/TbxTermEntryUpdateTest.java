/*
 * Tests how TbxTermEntry applies UpdateCommand lists. Every element that is added is given a
 * marker ID, and later UPDATE and REMOVE commands find it by that marker alone. ADD commands name
 * a parent marker to place the new element. Each UPDATE or REMOVE command triggers one call on the
 * callback, in command order. The other tests cover errors for duplicate and unknown markers and
 * which language attribute is written.
 */
package org.brarimex.foundation3.tbx;

import static org.brarimex.foundation3.tbx.UpdateCommand.CommandEnum.ADD;
import static org.brarimex.foundation3.tbx.UpdateCommand.CommandEnum.REMOVE;
import static org.brarimex.foundation3.tbx.UpdateCommand.CommandEnum.UPDATE;
import static org.brarimex.foundation3.tbx.UpdateCommand.TypeEnum.DESCRIP;
import static org.brarimex.foundation3.tbx.UpdateCommand.TypeEnum.LANG;
import static org.brarimex.foundation3.tbx.UpdateCommand.TypeEnum.NOTE;
import static org.brarimex.foundation3.tbx.UpdateCommand.TypeEnum.TERM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.junit.Test;

public class TbxTermEntryUpdateTest {

    private static UpdateCommand command(UpdateCommand.CommandEnum command, UpdateCommand.TypeEnum type,
            String markerId, String parentMarkerId, String value, String subType) {
        // The comment argument is always null in these tests.
        return new UpdateCommand(command, type, markerId, parentMarkerId, value, subType, null);
    }

    @Test
    public void updateAddsChangesAndRemovesByMarker() {
        // The language gets marker l1. The term is added under l1 and its partOfSpeech note under
        // the term t1. The definition description goes on the language level under l1.
        TbxTermEntry entry = TbxTermEntry.createTbxTermEntry(Arrays.asList(
                command(ADD, LANG, "l1", null, "en", null),
                command(ADD, TERM, "t1", "l1", "mouse", null),
                command(ADD, NOTE, "n1", "t1", "noun", "partOfSpeech"),
                command(ADD, DESCRIP, "d1", "l1", "A pointer", "definition")), "e1");

        TbxLanguage language = entry.getLanguageIterator().next();
        assertEquals("en", language.getLanguage().getCode());
        TbxTerm term = language.getTermIterator().next();
        assertEquals("mouse", term.getContent().get(0).getText());
        assertEquals("noun", term.getTermNoteIterator().next().getContent().get(0).getText());
        assertEquals("A pointer", language.getDescriptionIterator().next().getContent().get(0).getText());

        final List<String> calls = new ArrayList<String>();
        // The proxy records the name of every callback method that is called. Its handler returns
        // the result of calls.add, which is ignored for void methods.
        TbxTermEntryCallback callback = (TbxTermEntryCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { TbxTermEntryCallback.class }, (proxy, method, args) -> calls.add(method.getName()));
        // Update commands find their target by marker alone, so no parent marker is given.
        entry.update(Arrays.asList(
                command(UPDATE, LANG, "l1", null, "de", null),
                command(UPDATE, TERM, "t1", null, "Maus", null),
                command(UPDATE, NOTE, "n1", null, "verb", null),
                command(UPDATE, DESCRIP, "d1", null, "Zeiger", null)), callback);

        language = entry.getLanguageIterator().next();
        assertEquals("de", language.getLanguage().getCode());
        term = language.getTermIterator().next();
        assertEquals("Maus", term.getContent().get(0).getText());
        assertEquals("verb", term.getTermNoteIterator().next().getContent().get(0).getText());
        assertEquals("Zeiger", language.getDescriptionIterator().next().getContent().get(0).getText());

        // Removing the description and the note by marker leaves no descrip or termNote element
        // anywhere in the entry's XML.
        entry.update(Arrays.asList(command(REMOVE, DESCRIP, "d1", null, null, null),
                command(REMOVE, NOTE, "n1", null, null, null)), callback);
        assertFalse(entry.getXml().contains("descrip"));
        assertFalse(entry.getXml().contains("termNote"));
        // The term is removed before its language. After both are gone, the entry has no languages
        // left.
        entry.update(Arrays.asList(command(REMOVE, TERM, "t1", null, null, null),
                command(REMOVE, LANG, "l1", null, null, null)), callback);
        assertFalse(entry.getLanguageIterator().hasNext());
        // Eight commands produced exactly eight callback calls, one per command and in the same
        // order.
        assertEquals(Arrays.asList("updateLanguage", "updateTerm", "updateNote", "updateDescription",
                "removeDescription", "removeTermNote", "removeTerm", "removeLanguage"), calls);
    }

    @Test
    public void markersMustBeUniqueAndPresent() {
        TbxTermEntry entry = TbxTermEntry.createTbxTermEntry(
                Arrays.asList(command(ADD, LANG, "l1", null, "en", null)), "e1");

        try {
            // Reusing the marker l1 for a second language is refused, even though the language
            // code is different.
            entry.addLanguage("l1", "de");
            fail();
        } catch (RuntimeException e) {
            assertEquals("The language marker ID is already used", e.getMessage());
        }
        try {
            // An unknown marker is reported with the marker ID quoted in the message.
            entry.updateTerm("missing", "x", null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("No single term with marker ID missing", e.getMessage());
        }
    }

    @Test
    public void addLanguageWithoutNamespaceWritesPlainLang() {
        // The entry is built with the no-argument constructor, so no command list is applied.
        TbxTermEntry entry = new TbxTermEntry();

        // The boolean chooses the attribute: false writes a plain lang, true writes xml:lang.
        entry.addLanguage(Locale.GERMAN, false);
        entry.addLanguage(Locale.FRENCH, true);

        assertTrue(entry.getXml().contains("<langSet lang=\"de\"/>"));
        assertTrue(entry.getXml().contains("<langSet xml:lang=\"fr\"/>"));
    }
}
