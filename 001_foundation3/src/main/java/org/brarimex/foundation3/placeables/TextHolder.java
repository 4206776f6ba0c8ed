package org.brarimex.foundation3.placeables;

/**
 * A piece of plain text in a content. Subclasses hold inline tags and sub-flows. Two holders are
 * equal only when they are the same object.
 */
public class TextHolder {

    private String _text;

    public TextHolder(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    @Override
    public String toString() {
        return getText();
    }
}
