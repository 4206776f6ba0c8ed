/*
 * Reads a source with many kinds of inline tags into placeables and records a description of each
 * one. It then rebuilds the source through XliffTranslatableContentBuilder, saves and reloads it,
 * and expects the same description. A second test checks that addIsolatedPlaceable refuses a
 * standalone placeable and a null and leaves nothing behind.
 */
package org.brarimex.foundation3.xliff.placeables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.StylePlaceableType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.placeables.UniversalPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XliffTranslatableContentBuilderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The source mixes bpt/ept pairs joined by rid and an isolated opening it. It also has x tags
     * for a line break and a merged paragraph, and revision and fontFormat pairs whose attributes
     * are escaped inside the tag text. It ends with a fake ph that has escaped equiv-text and a
     * sub reference, a plain ph and an empty bold pair.
     */
    private static final String SOURCE = "A <bpt id=\"1\" ctype=\"bold\" rid=\"1\">&lt;b&gt;</bpt>b<ept id=\"2\" rid=\"1\">&lt;/b&gt;</ept>"
            + "<it id=\"3\" ctype=\"italic\" pos=\"open\" rid=\"2\">&lt;i&gt;</it><x id=\"4\" ctype=\"lb\"/>"
            + "<x id=\"5\" ctype=\"x-paragraph\" equiv-text=\" \"/>"
            + "<bpt id=\"6\" ctype=\"x-revision\" rid=\"3\">&lt;revision author=\"me\" date=\"20200101T101010Z\" revisionType=\"INSERTION\"&gt;</bpt>"
            + "n<ept id=\"7\" rid=\"3\">&lt;/revision&gt;</ept>"
            + "<bpt id=\"8\" ctype=\"x-fontFormat\" rid=\"4\">&lt;fontFormat color=\"1#2#3#4\" highlight=\"0#0#0#0\" name=\"Arial\""
            + " size=\"12.0\" backgroundColor=\"0#0#0#0\" foregroundColor=\"0#0#0#0\" biName=\"\" hidden=\"false\"&gt;</bpt>"
            + "f<ept id=\"9\" rid=\"4\">&lt;/fontFormat&gt;</ept>"
            + "<ph id=\"10\" ctype=\"x-foo\" equiv-text=\"q&quot;&amp;\" gs4tr:fake=\"true\">t<?gs4tr-sub paragraph-id=\"p7\"?><sub datatype=\"html\"/></ph>"
            + "<ph id=\"11\">u</ph><bpt id=\"12\" ctype=\"bold\" rid=\"5\"/>z<ept id=\"13\" rid=\"5\"/>";

    @Test
    public void readsInlineTagsAndWritesThemBack() throws Exception {
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", TestTxlf.unit("1", SOURCE, null)));
        XliffDocument document = new XliffDocument(file);
        AbstractXliffContent source = document.getParagraphById("p1").getFirstSegment().getSource();
        List<String> read = describe(source);
        // ctype decides the class: bold and italic give StylePlaceable, lb BreakPlaceable,
        // x-paragraph MergedParagraphPlaceable, x-revision RevisionPlaceable and x-fontFormat
        // FontFormatPlaceable. A ph gives UniversalPlaceable. x and ph tags have no rid, and the
        // equiv-text q&quot;&amp; is read unescaped as q"&.
        assertEquals(Arrays.asList("A ", "StylePlaceable 1 1 OPEN", "b", "StylePlaceable 2 1 CLOSE",
                "StylePlaceable 3 2 OPEN it", "BreakPlaceable 4 null STANDALONE", "MergedParagraphPlaceable 5 null STANDALONE [ ]",
                "RevisionPlaceable 6 3 OPEN", "n", "RevisionPlaceable 7 3 CLOSE", "FontFormatPlaceable 8 4 OPEN", "f",
                "FontFormatPlaceable 9 4 CLOSE", "UniversalPlaceable 10 null STANDALONE fake [q\"&] t sub:p7",
                "UniversalPlaceable 11 null STANDALONE u", "StylePlaceable 12 5 OPEN", "z", "StylePlaceable 13 5 CLOSE"), read);

        // Each holder goes to the builder method that matches it: text, isolated tag or paired or
        // standalone tag. This keeps the isolated flag of the it tag through the rebuild.
        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        for (TextHolder holder : source.getTextHolderIterator()) {
            if (!(holder instanceof TypedPlaceable)) {
                builder.addText(holder.getText());
            } else if (((TypedPlaceable) holder).isIsolated()) {
                builder.addIsolatedPlaceable((TypedPlaceable) holder);
            } else {
                builder.addPlaceable((TypedPlaceable) holder);
            }
        }
        // After update, save and reload, the description must equal the first one, so nothing is
        // lost or renumbered in the round trip.
        source.update(builder.getTranslatableContent());
        document.save();

        assertEquals(read, describe(new XliffDocument(file).getParagraphById("p1").getFirstSegment().getSource()));
    }

    @Test
    public void refusesStandaloneOrNoPlaceableAsIsolated() {
        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        // A standalone bold placeable and a null must both throw
        // XliffTranslatableContentException, and the content must stay empty after each failure.
        for (TypedPlaceable placeable : new TypedPlaceable[] {
                StylePlaceableType.BOLD.createPlaceable(PlaceableClosingType.STANDALONE, "1"), null }) {
            try {
                builder.addIsolatedPlaceable(placeable);
                fail();
            } catch (XliffTranslatableContentException e) {
                assertEquals("", builder.getTranslatableContent().getContent());
            }
        }
    }

    /**
     * Class, id, rid and closing type of each placeable, with its flags, equiv-text and content.
     */
    private static List<String> describe(AbstractXliffContent content) {
        List<String> result = new ArrayList<String>();
        for (TextHolder holder : content.getTextHolderIterator()) {
            if (!(holder instanceof TypedPlaceable)) {
                result.add(holder.getText());
                continue;
            }
            TypedPlaceable placeable = (TypedPlaceable) holder;
            // The first tag, for example, is described as "StylePlaceable 1 1 OPEN". The " it" and
            // " fake" flags are added only when set, and equiv-text only when present, in
            // brackets.
            StringBuilder text = new StringBuilder(placeable.getClass().getSimpleName()).append(' ')
                    .append(placeable.getIndex()).append(' ').append(placeable.getReferenceId()).append(' ')
                    .append(placeable.getClosingType()).append(placeable.isIsolated() ? " it" : "")
                    .append(placeable.isFake() ? " fake" : "").append(placeable.getEquivText() == null ? "" : " [" + placeable.getEquivText() + "]");
            // Universal placeables also list their inner content. Text is shown as is, and a sub
            // is shown as "sub:" plus the paragraph id from the gs4tr-sub processing instruction
            // before it, giving " t sub:p7".
            if (placeable instanceof UniversalPlaceable) {
                for (ListIterator<TextHolder> it = placeable.getContent().contentIterator(); it.hasNext();) {
                    TextHolder part = it.next();
                    text.append(' ').append(part instanceof XliffSub ? "sub:" + ((XliffSub) part).getParagraphId() : part.getText());
                }
            }
            result.add(text.toString());
        }
        return result;
    }
}
