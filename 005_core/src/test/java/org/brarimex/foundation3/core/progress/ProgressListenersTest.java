/*
 * Checks three things: CombinedListener passes each progress update to the listeners it holds, in
 * order; a UserAbortException thrown by one listener stops the rest and reaches the caller; and
 * MultiException lists each named cause in its message and its stack trace.
 */
package org.brarimex.foundation3.core.progress;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.core.exception.MultiException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressListenersTest {

    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Job 3: one update reaches the command line, the log file and a string; blank messages are dropped. */
    @Test
    public void combinedListenerFeedsEveryListener() throws Exception {
        File log = _tmp.newFile("run.log");
        StringListener text = new StringListener();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // System.err is swapped for a UTF-8 buffer so the command line output can be compared, and
        // the finally block restores it even when a listen call fails.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            CombinedListener all = new CombinedListener(new CommandLineListener())
                    .addListener(new LogfileWriterListener(log.getPath(), "Import", true, true)).addListener(text);
            all.listen(1, 50, "first");
            // None of the three outputs is expected to contain this message of only a space, while
            // the updates with counts 1 and 3 still arrive.
            all.listen(2, 60, " ");
            all.listen(3, 100, "zweite ü");
        } finally {
            System.setErr(oldErr);
        }
        assertEquals("first" + NL + "zweite ü" + NL, err.toString("UTF-8"));
        assertEquals("first" + NL + "zweite ü" + NL, text.toString());
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(3, lines.size());
        // The log file starts with a header line that begins with "# " and ends with the title
        // given to LogfileWriterListener, followed by one line per message.
        assertTrue(lines.get(0), lines.get(0).startsWith("# ") && lines.get(0).endsWith(" - Import"));
        assertEquals(Arrays.asList("first", "zweite ü"), lines.subList(1, 3));
    }

    /** A user's abort stops the listeners after the one that threw and reaches the process. */
    @Test(expected = UserAbortException.class)
    public void userAbortPassesThroughCombinedListener() throws IOException {
        // The first listener throws at once and the second fails the test if it is reached, so
        // getting the expected exception shows that the chain stops.
        new CombinedListener((count, percent, message) -> {
            throw new UserAbortException();
        }).addListener((count, percent, message) -> fail("called after the abort")).listen(1, 1, "x");
    }

    @Test
    public void multiExceptionReportsEveryCause() {
        Map<String, Throwable> causes = new LinkedHashMap<String, Throwable>();
        causes.put("a.xlf", new IOException("broken"));
        causes.put("b.xlf", new IllegalStateException("locked"));
        MultiException e = new MultiException("2 files failed", causes, "See the log.");
        // The message joins the summary, one "name: message" line per cause in map order, and the
        // footer, using "\n" whatever the platform's line separator.
        assertEquals("2 files failed\na.xlf: broken\nb.xlf: locked\nSee the log.", e.getMessage());
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString(), trace.toString().contains("Caused by:" + NL + "a.xlf: java.io.IOException: broken" + NL));
        assertTrue(trace.toString().contains("b.xlf: java.lang.IllegalStateException: locked"));
    }
}
