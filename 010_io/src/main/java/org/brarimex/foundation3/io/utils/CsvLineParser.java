/*
 * Splits one comma-separated line into cells. parseLine repeatedly calls findNextComma, which
 * leaves each cell in the shared _cell field and returns the position of the comma that ends it.
 * Quoted cells turn doubled quotes into one quote, and malformed quoting throws a
 * RuntimeException.
 */
package org.brarimex.foundation3.io.utils;

import java.util.ArrayList;
import java.util.List;

public class CsvLineParser {
    private String _cell;

    private String _line;

    public CsvLineParser(String line) {
        _line = line;
    }

    public String[] parseLine() {
        int pos = 0;
        final int lineLength = _line.length();
        final List<String> cells = new ArrayList<String>();
        while (pos < lineLength) {
            // Adding 1 steps past the comma; for "a,b", the first call returns 1 with cell "a",
            // then the next returns 3 with cell "b".
            pos = findNextComma(pos) + 1;
            cells.add(_cell);
        }
        // A trailing comma leaves a final empty cell that the loop never visits, so "a," yields
        // "a" and "".
        if (lineLength > 0 && _line.charAt(lineLength - 1) == ',') {
            cells.add("");
        }
        return cells.toArray(new String[cells.size()]);
    }

    private int findNextComma(int pos) {
        char ch = _line.charAt(pos);

        if (ch == ',') {
            _cell = "";

            return pos;
        } else if (ch != '"') {
            int i = _line.indexOf(',', pos);

            if (i == -1) {
                i = _line.length();
            }
            _cell = _line.substring(pos, i);

            return i;
        } else {
            pos++;
            final int lastLineCharPos = _line.length() - 1;
            int i;
            final StringBuilder sb = new StringBuilder();

            for (;;) {
                i = _line.indexOf('"', pos);
                if (i == -1) {
                    // The opening quote has no closing quote.
                    throw new RuntimeException(String.format(Messages.getString("CsvLineParser.0"), _line));
                }
                if (i > pos) {
                    sb.append(_line.substring(pos, i));
                    pos = i;
                } else {// i == pos
                    sb.append("");
                }
                // The closing quote ends the line, so returning past it ends parseLine's loop.
                if (pos == lastLineCharPos) {
                    _cell = sb.toString();

                    return pos + 1;
                }
                ch = _line.charAt(++pos);
                // Two quotes in a row are one literal quote, and scanning continues.
                if (ch == '"') {
                    sb.append('"');
                    pos++;
                } else {
                    break;
                }
            }
            if (ch == ',') {
                _cell = sb.toString();

                return pos;
            } else {
                // Only a comma may follow a closing quote.
                throw new RuntimeException(String.format(Messages.getString("CsvLineParser.1"), _line));
            }
        }
    }
}
