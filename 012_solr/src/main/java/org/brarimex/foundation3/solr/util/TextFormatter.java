/*
 * Builds text in which '^', '(', ')' and '|' are escaped by a preceding '^', so place can write
 * groups of the form (raw|clean) whose brackets and separator stay unambiguous. add(text, action)
 * reads such text back through a small state machine: characters outside groups are copied with
 * escapes removed, inside a group only the raw part (FORMAT) or only the clean part (CLEAN) is
 * kept, and NONE copies the text unchanged. One buffer is reused, and close shrinks and empties
 * it.
 */
package org.brarimex.foundation3.solr.util;

import org.brarimex.foundation3.solr.IReusable;

/**
 * A text formatter that builds text from raw and clean alternatives, escaping its special characters with '^'.
 */
public class TextFormatter implements IReusable<TextFormatter> {

    private StringBuilder _builder = new StringBuilder(256);

    TextFormatter() {
        // A package protected constructor
    }

    public TextFormatter add(char c) {
        // E.g. "a(b" becomes "a^(b", which add(text, action) reads back as "a(b".
        if (c == '^' || c == ')' || c == '(' || c == '|') {
            _builder.append('^');
        }

        _builder.append(c);

        return this;
    }

    public TextFormatter add(CharSequence text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                add(text.charAt(i));
            }
        }

        return this;
    }

    /**
     * States: 0 outside a group, 1 in the raw part, 2 in the clean part, and 5, 6, 7 just after
     * '^' in those places. E.g. "a(b^|c|d)" gives "ab|c" with FORMAT and "ad" with CLEAN; a group
     * without '|' keeps its content only for FORMAT.
     */
    public TextFormatter add(CharSequence text, FormatAction action) {
        if (text == null || text.length() == 0) {
            return this;
        } else if (action == FormatAction.NONE) {
            _builder.append(text);
            return this;
        }

        int state = 0;

        for (int i = 0; i < text.length(); i += 1) {
            char c = text.charAt(i);

            if (state == 0) {
                state = handleState0(c);
            } else if (state == 1) {
                state = handleState1(c, action);
            } else if (state == 2) {
                state = handleState2(c, action);
            } else if (state == 5) {
                state = handleState5(c);
            } else if (state == 6) {
                state = handleState6(c, action);
            } else if (state == 7) {
                state = handleState7(c, action);
            }
        }

        // Ending inside a group or right after '^', e.g. "x(" or "x^", is rejected; characters
        // already appended stay in the buffer.
        if (state != 0) {
            throw new IllegalArgumentException();
        }

        return this;
    }

    @Override
    public TextFormatter close() {
        // Above 1024 chars of capacity the buffer is replaced by one of 1024, so a reused instance
        // does not keep a very large buffer.
        if (_builder.capacity() > 1024) {
            _builder = new StringBuilder(1024);
        }

        return reset();
    }

    public TextFormatter end() {
        _builder.append(')');
        return this;
    }

    /**
     * Writes through this builder bypass escaping.
     */
    public StringBuilder internal() {
        return _builder;
    }

    /**
     * Both place methods escape their contents via add, so only the added brackets and separator
     * act as structure.
     */
    public TextFormatter place(CharSequence raw) {
        return this.start().add(raw).end();
    }

    public TextFormatter place(CharSequence raw, CharSequence clean) {
        return this.start().add(raw).separate().add(clean).end();
    }

    @Override
    public TextFormatter reset() {
        _builder.setLength(0);
        return this;
    }

    public TextFormatter separate() {
        _builder.append('|');
        return this;
    }

    public TextFormatter start() {
        _builder.append('(');
        return this;
    }

    /**
     * Returns query as string.
     *
     * @return text query
     */
    @Override
    public String toString() {
        return _builder.toString();
    }

    public String toText() {
        return _builder.toString();
    }

    /**
     * Appends without escaping, so special characters in text act as structure for a later
     * add(text, action).
     */
    public TextFormatter unescaped(CharSequence text) {
        if (text != null) {
            _builder.append(text);
        }

        return this;
    }

    private int handleState0(char c) {
        // A closing bracket or separator outside a group has no matching opening and is rejected.
        if (c == ')' || c == '|') {
            throw new IllegalArgumentException();
        } else if (c == '(') {
            return 1;
        } else if (c == '^') {
            return 5;
        } else {
            _builder.append(c);
            return 0;
        }
    }

    private int handleState1(char c, FormatAction action) {
        if (c == '(') {
            throw new IllegalArgumentException();
        } else if (c == ')') {
            return 0;
        } else if (c == '|') {
            return 2;
        } else if (c == '^') {
            return 6;
        } else {
            if (action == FormatAction.FORMAT) {
                _builder.append(c);
            }

            return 1;
        }
    }

    private int handleState2(char c, FormatAction action) {
        // A second separator or a nested group within a group is rejected.
        if (c == '(' || c == '|') {
            throw new IllegalArgumentException();
        } else if (c == ')') {
            return 0;
        } else if (c == '^') {
            return 7;
        } else {
            if (action == FormatAction.CLEAN) {
                _builder.append(c);
            }

            return 2;
        }
    }

    /**
     * Outside a group the escaped character is copied whatever the action.
     */
    private int handleState5(char c) {
        _builder.append(c);

        return 0;
    }

    private int handleState6(char c, FormatAction action) {
        if (action == FormatAction.FORMAT) {
            _builder.append(c);
        }

        return 1;
    }

    private int handleState7(char c, FormatAction action) {
        if (action == FormatAction.CLEAN) {
            _builder.append(c);
        }

        return 2;
    }

    public enum FormatAction {
        NONE, CLEAN, FORMAT
    }

}
