package org.brarimex.foundation3.tbx;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Helpers that add descriptions, term notes and content to TBX elements.
 */
public class TbxUtils {

    /**
     * Children that the descriptions of an element come before.
     */
    private static final List<String> AFTER_DESCRIPTIONS = Arrays.asList(TbxTag.LANGUAGE_SET.tag(),
            TbxTag.TIG.tag(), TbxTag.NTIG.tag(), TbxDcaTag.LANGUAGE_SEC.tag(), TbxDcaTag.TERM_SEC.tag());

    /**
     * Children that the term notes of an element come before.
     */
    private static final List<String> AFTER_TERM_NOTES = Arrays.asList(TbxTag.DESCRIPTION.tag(),
            TbxTag.DESCRIPTION_GROUP.tag(), TbxTag.ADMIN.tag(), TbxTag.ADMIN_GROUP.tag(), "transacGrp", "note", //$NON-NLS-1$ //$NON-NLS-2$
            "ref", "xref", "termCompList"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private TbxUtils() {
    }

    /**
     * Adds a description of the given type, holding either the value or, when the value is null,
     * the content. With inGroup the description is wrapped in its own descripGrp.
     */
    public static TbxDescription addDescription(Element parent, String type, String value,
            TranslatableContentBuilder.TranslatableContent content, boolean inGroup) {
        Element description = DocumentHelper.createElement(TbxTag.DESCRIPTION.tag());
        description.addAttribute(TbxAttribute.TYPE.attribute(), type);
        addValueOrContent(description, value, content);
        Element inserted = description;
        if (inGroup) {
            inserted = DocumentHelper.createElement(TbxTag.DESCRIPTION_GROUP.tag());
            inserted.add(description);
        }
        insertBefore(parent, inserted, AFTER_DESCRIPTIONS);

        return new TbxDescription(description);
    }

    /**
     * Adds a term note of the given type after the term and the notes already there.
     */
    public static TbxTermNote addTermNote(Element parent, String type, String value,
            TranslatableContentBuilder.TranslatableContent content) {
        Element termNote = DocumentHelper.createElement(TbxTag.TERM_NOTE.tag());
        termNote.addAttribute(TbxAttribute.TYPE.attribute(), type);
        addValueOrContent(termNote, value, content);
        insertBefore(parent, termNote, AFTER_TERM_NOTES);

        return new TbxTermNote(termNote);
    }

    /**
     * Appends the content, an XML fragment with inline placeables, to the element.
     */
    public static void addContentToElement(Element element, TranslatableContentBuilder.TranslatableContent content) {
        try {
            Document fragment = DocumentHelper.parseText("<content xmlns:" + TbxConstants.GS4TR_PREFIX + "=\"" //$NON-NLS-1$ //$NON-NLS-2$
                    + TbxConstants.GS4TR_URI + "\">" + content.getContent() + "</content>"); //$NON-NLS-1$ //$NON-NLS-2$
            List<Node> nodes = fragment.getRootElement().content();
            for (Node node : nodes.toArray(new Node[0])) {
                element.add(node.detach());
            }
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    private static void addValueOrContent(Element element, String value,
            TranslatableContentBuilder.TranslatableContent content) {
        if (value != null) {
            element.addText(value);
        } else if (content != null) {
            addContentToElement(element, content);
        }
    }

    /**
     * Inserts the child before the first child element named in followers, or at the end.
     */
    private static void insertBefore(Element parent, Element child, List<String> followers) {
        List<Node> nodes = parent.content();
        int index = nodes.size();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof Element && followers.contains(nodes.get(i).getName())) {
                index = i;
                break;
            }
        }
        nodes.add(index, child);
    }
}
