/*
 * Exercises the io module's CSV reader and line parser, folder enumeration by file extension, and
 * ranged file streaming, writing its files into a JUnit temporary folder created afresh for each
 * test.
 */
package org.brarimex.foundation3.io;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brarimex.foundation3.io.CsvReader.ReturnCode;
import org.brarimex.foundation3.io.utils.CsvLineParser;
import org.brarimex.foundation3.io.utils.DirectoryUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File write(String name, byte[] data) throws Exception {
        File file = new File(_tmp.getRoot(), name);
        // Creates parent folders so names like sub/b.TXLF can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place so lists can be compared without depending on enumeration order.
        Collections.sort(list);
        return list;
    }

    /** Job 6: a CSV file record by record, files of one extension under a folder, a byte range of a file. */
    @Test
    public void readsCsvEnumeratesFilesAndStreamsChunks() throws Exception {
        CsvReader csv = new CsvReader(new ByteArrayInputStream("Source;Target\n\"a;b\";Über\n".getBytes(UTF_8)), "UTF-8", false, true, ';');
        // Header names come back lower-cased: Source becomes source.
        assertEquals(Arrays.asList("source", "target"), csv.getHeaderColumns());
        List<String> fields = new ArrayList<String>();
        assertEquals(ReturnCode.LINE_END, csv.readNextRecord(fields));
        // The quoted field keeps its semicolon, so a;b stays one field.
        assertEquals(Arrays.asList("a;b", "Über"), fields);
        assertEquals(ReturnCode.FILE_END, csv.readNextRecord(fields));
        // At FILE_END the field list is left empty.
        assertTrue(fields.isEmpty());

        String a = write("a.txlf", new byte[1]).getPath();
        String b = write("sub/b.TXLF", new byte[1]).getPath();
        String c = write("c.txt", new byte[1]).getPath();
        String root = _tmp.getRoot().getPath();
        // Extension matching ignores case and descends into sub, so b.TXLF is found.
        assertEquals(sorted(Arrays.asList(a, b)), sorted(DirectoryUtils.enumerateFiles(root, new String[] { "txlf" })));
        // With false, the file in sub is left out.
        assertEquals(Arrays.asList(a), DirectoryUtils.enumerateFiles(Arrays.asList(root), new String[] { "txlf" }, false));
        // A file path is taken as is when its extension matches; the path that does not exist adds
        // nothing.
        assertEquals(Arrays.asList(c), DirectoryUtils.enumerateFiles(Arrays.asList(c, root + "/none.txt"), new String[] { "txt" }));

        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so byte 1000 holds -24.
            data[i] = (byte) i;
        }
        File file = write("skeleton.bin", data);
        try (ChunkInputStream all = new ChunkInputStream(new RandomAccessFile(file, "r"))) {
            assertArrayEquals(data, all.readAllBytes());
        }
        try (ChunkInputStream range = new ChunkInputStream(new RandomAccessFile(file, "r"), 1000, 2500)) {
            // The range runs from 1000 inclusive to 2500 exclusive, 1500 bytes, as copyOfRange
            // expects.
            assertArrayEquals(Arrays.copyOfRange(data, 1000, 2500), range.readAllBytes());
        }
    }

    @Test
    public void csvQuotingBlankLinesAndBadLines() {
        CsvReader csv = new CsvReader(new ByteArrayInputStream("h\n\n  \n x ,\n".getBytes(UTF_8)), "UTF-8", true, false);
        List<String> fields = new ArrayList<String>();
        assertEquals(ReturnCode.LINE_END, csv.readNextRecord(fields));
        // The blank and whitespace-only lines are skipped; " x ," gives a trimmed x and an empty
        // last field.
        assertEquals(Arrays.asList("x", ""), fields);
        // Doubled quotes inside a quoted field become one quote, and a trailing comma adds an
        // empty field.
        assertArrayEquals(new String[] { "a", "b,\"c\"", "" }, new CsvLineParser("a,\"b,\"\"c\"\"\",").parseLine());
        // An unclosed quote and text after a closing quote must both fail, naming the line in the
        // message.
        for (String bad : new String[] { "a,\"b", "\"b\"x,c" }) {
            try {
                new CsvLineParser(bad).parseLine();
                fail(bad);
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains(bad));
            }
        }
    }
}
