package org.brarimex.foundation3.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.LineIterator;

/**
 * Checks whether a file starts with an XML declaration.
 */
public class XmlDeclarationChecker {

    /**
     * Reads the file as UTF-8 and returns true if one of its first five lines starts with "&lt;?xml".
     */
    public static boolean hasDeclaration(String filename) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(filename), "UTF8");
        LineIterator it = new LineIterator(reader);
        int cnt = 5;
        try {
            // hasNext is checked first, so at most five lines are read, and a declaration on line
            // six or later is not found.
            while (it.hasNext() && cnt-- > 0) {
                String line = it.nextLine();
                if (line.indexOf("<?xml") == 0) {
                    return true;
                }
            }
        } finally {
            // This also closes the reader and the file stream, including after the early return.
            LineIterator.closeQuietly(it);
        }
        return false;
    }
}
