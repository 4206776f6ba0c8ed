/*
 * Wraps one whitespace element that belongs to an XliffParagraph and exposes it as paragraph
 * content. getElementCopy hands out a copy made with createCopy, while update rewrites the wrapped
 * element in place from new content; createContent always throws UnsupportedOperationException.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffUtils;

public class XliffWhitespace extends AbstractXliffContent {

    private Element _whitespaceElement;

    protected XliffWhitespace(Element whitespaceElement, XliffParagraph xliffParagraph) {
        super(xliffParagraph);
        _whitespaceElement = whitespaceElement;
    }

    public Element getElementCopy() {
        return provideXliffContent().createCopy();
    }

    @Override
    public void update(TranslatableContentBuilder.TranslatableContent translatableContent) {
        Element targetWhitespaceElement = XliffUtils.createWhitespaceElement(translatableContent.getContent());
        // The wrapped element's content list is cleared and refilled rather than replaced, so its
        // attributes and its place in the parent stay as they were.
        List<Node> targetContent = provideXliffContent().content();
        targetContent.clear();
        targetContent.addAll(targetWhitespaceElement.content());
    }

    @Override
    XliffContent createContent(String rawContent) {
        throw new UnsupportedOperationException(Messages.getString("XliffWhitespace.0")); //$NON-NLS-1$
    }

    @Override
    protected Element provideXliffContent() {
        return _whitespaceElement;
    }

}
