/*
 * Builds an XCS constraint set with XCSConstraintFactory, saves it to memory, parses the bytes
 * back with dom4j and checks the result with XPath queries. The inputs include a repeated
 * language, one description type at two levels plus a custom type, and three picklist values for
 * one term note. The test expects the duplicate to collapse, the levels to join into one list, the
 * custom type to appear in the header, and the picklist to be filled out.
 */
package org.brarimex.foundation3.tbx.constraint;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.brarimex.foundation.locale.Locale;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.Test;

public class XCSConstraintFactoryTest {

    @Test
    public void savesLanguagesDescriptionsAndNotes() throws Exception {
        XCSConstraintFactory factory = new XCSConstraintFactory();
        factory.addLanguageConstraint(Locale.US);
        factory.addLanguageConstraint(Locale.GERMAN);
        // Adding US a second time must not produce another langInfo, so the saved file holds two
        // entries rather than three.
        factory.addLanguageConstraint(Locale.US);
        factory.addDescriptionConstraint("definition", ConstraintLevelEnum.TERM_ENTRY, "A text");
        factory.addDescriptionConstraint("definition", ConstraintLevelEnum.TERM, "Another text");
        factory.addDescriptionConstraint("customField", ConstraintLevelEnum.LANG_SET, "x");
        factory.addTermNoteConstraint("partOfSpeech", "pronoun");
        factory.addTermNoteConstraint("partOfSpeech", "noun");
        factory.addTermNoteConstraint("partOfSpeech", "article");

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        factory.save(output);
        SAXReader reader = new SAXReader();
        // Turns off external DTD loading in the parser, so reading the saved bytes does not try to
        // resolve any DTD the output names.
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document xcs = reader.read(new ByteArrayInputStream(output.toByteArray()));

        assertEquals(2, xcs.selectNodes("/TBXXCS/languages/langInfo").size());
        assertEquals("German", xcs.valueOf("/TBXXCS/languages/langInfo[langCode='de']/langName"));
        // Both definition constraints are expected to merge into one descripSpec whose levels are
        // space-separated in the order they were added.
        assertEquals("termEntry term", xcs.valueOf("//descripSpec[@name='definition']/levels"));
        assertEquals("noteText", xcs.valueOf("//descripSpec[@name='definition']/contents/@datatype"));
        // A description name outside the standard set, customField, is expected to be registered
        // in the header's data category map.
        assertEquals("customField", xcs.valueOf("/TBXXCS/header/datCatDoc/datCatMap/datCatToken"));
        // The first value comes first, predefined values follow once, and later values are appended.
        assertEquals("pronoun noun verb adjective adverb properNoun other article",
                xcs.valueOf("//termNoteSpec[@name='partOfSpeech']/contents"));
        assertEquals("picklist", xcs.valueOf("//termNoteSpec[@name='partOfSpeech']/contents/@datatype"));
    }
}
