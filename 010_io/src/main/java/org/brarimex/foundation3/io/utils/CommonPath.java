package org.brarimex.foundation3.io.utils;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class CommonPath {
    /**
     * Returns the leading folders shared by all names, with a trailing separator. With '/' as
     * separator, "/a/b/x.txt" and "/a/c/y.txt" give "/a/". A single name gives its folder part.
     */
    public static String commonPath(final List<String> filenames) {
        if (filenames.size() == 1) {
            return FilenameUtils.getFullPath(filenames.get(0));
        }

        final StringBuffer result = new StringBuffer();

        final String[][] folders = new String[filenames.size()][];
        for (int i = 0, max = filenames.size(); i < max; i++) {
            // Quoted because on Windows the separator is a backslash, which split() would read as
            // a regex escape.
            folders[i] = filenames.get(i).split(Pattern.quote(File.separator)); // split on the file separator
        }

        for (int j = 0; j < folders[0].length - 1; j++) {
            final String thisFolder = folders[0][j]; // grab the next folder name in the first path

            // check if all following paths contain the same folder name
            boolean allMatched = true;
            for (int i = 1; i < folders.length && allMatched; i++) {
                // A path with fewer parts ends the common prefix at this position.
                if (folders[i].length - 1 <= j) { // folders[i] has no folder at this position
                    allMatched = false; // if allMatched is false, inner block will not be called again
                    break; // fall to the bottom if block
                }
                allMatched &= folders[i][j].equals(thisFolder); // if NOT allMatched, inner block will not be called again
            }

            if (allMatched) {
                result.append(thisFolder).append(File.separatorChar);
            } else { // there is a folder named differently or one of the other paths ended
                break; // fall to the bottom if block
            }
        }

        return result.toString();
    }
}
