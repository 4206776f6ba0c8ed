package org.brarimex.foundation3.io.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Collects file or directory paths from a list of names. Names that do not exist are skipped
 * without error.
 */
public class DirectoryUtils {

    /**
     * Enumerates the files within a directory.
     * 
     * @param directory
     *            The directory to search.
     * @param extensions
     *            List of file extensions. If not <code>null</code>, any files not ending with one of
     *            these extensions will be ignored.
     * @return List of file names. Returns an empty list if no files are found. Never returns
     *         <code>null</code>.
     */

    public static List<String> enumerateFiles(String directory, String[] extensions) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(directory);

        return enumerateFiles(temp, extensions);
    }

    /**
     * Enumerates the files within a directory.
     * 
     * @param filesOrDirectories
     *            Files and/or directories to process.
     * @param extensions
     *            List of file extensions. If not <code>null</code>, any files not ending with one of
     *            these extensions will be ignored.
     * @return List of file names. Returns an empty list if no files are found. Never returns
     *         <code>null</code>.
     */
    public static List<String> enumerateFiles(List<String> filesOrDirectories, String[] extensions) {
        return enumerateFiles(filesOrDirectories, extensions, true);
    }

    /**
     * Enumerates the files within a directory.
     * 
     * @param filesOrDirectories
     *            Files and/or directories to process.
     * @param extensions
     *            List of file extensions. If not <code>null</code>, any files not ending with one of
     *            these extensions will be ignored.
     * @param recursive
     *            true to also search subdirectories
     * @return List of file names. Returns an empty list if no files are found. Never returns
     *         <code>null</code>.
     */
    public static List<String> enumerateFiles(List<String> filesOrDirectories, String[] extensions, boolean recursive) {
        File file;
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0, max = filesOrDirectories.size(); i < max; i++) {
            String name = filesOrDirectories.get(i);
            file = new File(name);
            if (!file.exists()) {
                continue;
            }

            if (file.isDirectory()) {
                Collection<File> files;
                // A single empty extension means no filtering, the same as null.
                if (extensions == null || extensions.length == 1 && extensions[0].length() == 0) {
                    files = listFiles(file, null, recursive);
                } else {
                    files = listFiles(file, extensions, recursive);
                }
                for (File curFile : files) {
                    result.add(curFile.getPath());
                }
            } else {
                // A file named directly is matched on the raw extension with no dot, so "log"
                // accepts "catalog". Files found inside directories need ".log".
                if (fileNameMatches(name, extensions)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    private static boolean fileNameMatches(String name, String[] extensions) {
        // no extensions means no filtering
        if (extensions == null) {
            return true;
        }
        for (int i = 0, max = extensions.length; i < max; i++) {
            // Locale.US keeps case folding independent of the default locale, such as Turkish
            // dotted and dotless i.
            if (name.toLowerCase(Locale.US).endsWith(extensions[i].toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only files are returned, never directories. Non-recursive mode passes FalseFileFilter, so
     * subdirectories are not entered.
     */
    private static Collection listFiles(File directory, String[] extensions, boolean recursive) {
        IOFileFilter suffixFileFilter = null;
        if (extensions == null) {
            suffixFileFilter = TrueFileFilter.INSTANCE;
        } else {
            String[] suffixes = toSuffixes(extensions);
            suffixFileFilter = new SuffixFileFilter(suffixes, IOCase.INSENSITIVE);
        }

        return org.apache.commons.io.FileUtils.listFiles(directory, suffixFileFilter, recursive ? TrueFileFilter.INSTANCE : FalseFileFilter.INSTANCE);
    }

    private static String[] toSuffixes(String[] extensions) {
        String[] suffixes = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            // Adds the dot, so "txt" becomes ".txt"; an extension already given as ".txt" becomes
            // "..txt".
            suffixes[i] = "." + extensions[i];
        }
        return suffixes;
    }

    public static List<String> enumerateDirectories(List<String> filesOrDirectories) {
        File file;
        ArrayList<String> result = new ArrayList<String>();

        for (String name : filesOrDirectories) {
            file = new File(name);
            // Keeps existing directories in input order; plain files and missing names are
            // dropped.
            if (!file.exists() || !file.isDirectory()) {
                continue;
            }
            result.add(name);
        }
        return result;
    }
}
