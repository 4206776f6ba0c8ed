/*
 * Command-line tool and API that locks or unlocks segments whose target score is 100 in .txlf
 * files. main2 reads the -i, -u and -h options, expands the remaining arguments into txlf files
 * and calls lock or unlock on each one, printing a count; main hands that result to System.exit.
 * Every path ends in lockOrUnlock over an XliffDocument, which walks paragraphs and their
 * segments, flips the locked and unconfirmed flags, calls update on each changed paragraph and
 * saves only if some segment changed.
 */
package org.brarimex.foundation3.xliff;

import java.io.File;
import java.util.List;

import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.io.utils.DirectoryUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

/**
 * Locks or unlocks 100% matches in TXLF files on the segment level. To lock
 * only in-context matches, use the -i option.
 * 
 */

public class XliffLocker {
    public static void main(String argv[]) {
        // The exit status is 0 on success and 1 on usage errors or failures.
        System.exit(main2(argv));
    }

    /**
     * Returns the status instead of exiting, so other code can run the tool without ending the
     * JVM.
     */
    public static int main2(String argv[]) {
        boolean unlock = false;
        boolean inContextOnly = false;
        try {
            Arguments getopt = new Arguments();
            getopt.setUsage(new String[] { "Usage: LockTxlf file.txlf ...", "",
                    "Locks or unlocks exact matches in TXLF files.", "",
                    "Options:", "\t-i: lock only in-context matches", "\t-u: unlock all locked matches.",
                    "\t-h: show this help.", ""});
            getopt.parseArgumentTokens(argv, new char[] {});
            int c;
            while ((c = getopt.getArguments()) != -1) {
                switch (c) {
                case 'i':
                    inContextOnly = true;
                    break;
                case 'u':
                    unlock = true;
                    break;
                // -h and any unknown option print the usage text and return 1 before any file is
                // touched.
                case 'h':
                default:
                    getopt.printUsage();
                    return 1;
                }
            }
            List<String> fileNames = getopt.getAllFiles();
            // If the expansion yields no files, the usage text is printed and 1 is returned.
            fileNames = DirectoryUtils.enumerateFiles(fileNames, new String[] {org.brarimex.foundation3.xliff.XliffConstants.DEFAULT_XLIFF_EXTENSION_NO_DOT});
            if (fileNames.isEmpty()) {
                System.err.println("No input files found.\n");
                getopt.printUsage();
                return 1;
            }
            XliffLocker locker = new XliffLocker();
            for (String fileName : fileNames) {
                // When -u and -i are both given, -u wins, because unlock always passes
                // inContextOnly as false.
                if (unlock) {
                    int count = locker.unlock(fileName);
                    System.out.println(fileName + ": " + count
                            + " segments unlocked.");
                }
                else {
                    int count = locker.lock(fileName, inContextOnly);
                    System.out.println(fileName + ": " + count
                            + " segments locked.");
                }
            }
            return 0;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    /**
     * Locks every score-100 segment, not only in-context ones.
     */
    public int lock(final String fileName) {
        return lockOrUnlock(fileName, false, false);
    }

    public int lock(final String fileName, final boolean inContextOnly) {
        return lockOrUnlock(fileName, false, inContextOnly);
    }

    /**
     * Lock or unlock the given file and save it if any segment changed.
     */

    public int lockOrUnlock(final String fileName, final boolean unlock, final boolean inContextOnly) {
        // Built before the try block, so dispose runs only on a document that was actually
        // constructed, and it runs even if processing throws.
        XliffDocument doc = new XliffDocument(new File(fileName));
        try {
            return lockOrUnlock(doc, unlock, inContextOnly);
        } finally {
            doc.dispose();
        }
    }

    /**
     * Returns the number of segments changed. When unlocking, every score-100 segment is counted,
     * whether or not it was locked before.
     */
    public int lockOrUnlock(XliffDocument doc, final boolean unlock, final boolean inContextOnly) {
        int result = 0;
        XliffParagraph.XliffSegmentIterator segmentIterator;
        XliffSegment segment;
        XliffTarget target;
        XliffDocument.XliffParagraphIterator paragraphIterator;
        XliffParagraph para;
        paragraphIterator = doc.getParagraphIterator();
        while (paragraphIterator.hasNext()) {
            // Reset for each paragraph, so update is called only on paragraphs where some segment
            // changed.
            int segCount = 0;
            para = paragraphIterator.next();
            segmentIterator = para.getSegmentsIterator();
            while (segmentIterator.hasNext()) {
                segment = segmentIterator.next();
                target = segment.getTarget();
                int score;
                boolean inContextMatch;
                // Segments without a target have no score and are skipped.
                if (null == target) {
                    continue;
                }
                score = target.getScore().getValue();
                // Both in-context and golden matches count as in-context for the -i option.
                inContextMatch = (XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH == target.getStateQualifier()
                || XliffTargetStateQualifierEnum.GOLDEN_MATCH == target.getStateQualifier());

                // Only an exact score of 100 qualifies, so a segment with 99 is never touched.
                if (score == 100) {
                    if (unlock) {
                        segment.updateLocked(false);
                        segment.setUnconfirmed(true);
                        segCount++;
                        result++;
                    } else if (inContextMatch || !inContextOnly) {
                        segment.updateLocked(true);
                        segment.setUnconfirmed(false);
                        segCount++;
                        result++;
                    }
                }

            }
            if (segCount > 0) {
                para.update();
            }
        }
        // Files with no changes are never rewritten.
        if (result > 0) {
        	doc.save();
        }
        return result;
    }


    /**
     * Unlocks every score-100 segment regardless of its state qualifier, and marks each one
     * unconfirmed.
     */
    public int unlock(final String fileName) {
        return lockOrUnlock(fileName, true, false);
    }
}
