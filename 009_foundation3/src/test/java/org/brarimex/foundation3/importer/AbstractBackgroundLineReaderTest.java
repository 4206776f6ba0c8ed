/*
 * Drives the background line reader through a subclass that upper-cases each line and rejects the
 * item BAD. It checks header handling, skipping of a byte-order mark and blank lines, error
 * counting in validateImport, re-reading after validation, and a listener that stops validation on
 * the first error.
 */
package org.brarimex.foundation3.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractBackgroundLineReaderTest {

	/** Upper-cases each line; a line "bad" fails in processItem. */
	private static class Reader extends AbstractBackgroundLineReader<String> {

		Reader(String text, boolean header) {
			// The text is encoded as UTF-8 and the same charset name is passed, so non-ASCII
			// characters survive the round trip.
			super(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8", header);
		}

		protected String parseLine(String line) {
			return line.toUpperCase();
		}

		protected String processItem(String item) {
			if (item.equals("BAD")) {
				throw new IllegalArgumentException("bad item");
			}
			return item;
		}
	}

	private static List<String> readAll(Reader reader) {
		List<String> items = new ArrayList<String>();
		// readItem returns null once the input is exhausted.
		for (String item; (item = reader.readItem()) != null;) {
			items.add(item);
		}
		return items;
	}

	@Test
	public void readsLinesWithoutHeader() {
		Reader reader = new Reader("\uFEFF\n\n a \n\nb\n", false);
		// The line holding only the byte-order mark and the empty lines yield nothing, and " a "
		// is trimmed before upper-casing to A.
		assertEquals(List.of("A", "B"), readAll(reader));
		assertNull(reader.getHeader());
	}

	@Test
	public void keepsFirstLineAsHeader() {
		Reader reader = new Reader("\uFEFFid;name\na\nb\n", true);
		assertEquals("id;name", reader.getHeader());
		assertEquals(List.of("A", "B"), readAll(reader));
	}

	@Test
	public void validateImportCountsLinesAndErrors() {
		ImportStatistics stats = new Reader("h\na\nbad\nc\n", true).validateImport();
		assertEquals(3, stats.getTotalCount());
		assertEquals(2, stats.getItemsToImportCount());
		assertEquals("Line 3: bad item", stats.getErrorCauses()[0]);
		// The error-cause array has room beyond the one error recorded; its next slot stays null.
		assertNull(stats.getErrorCauses()[1]);
	}

	@Test
	public void readsItemsAfterValidateImport() {
		Reader reader = new Reader("h\na\nbad\nc\n", true);
		assertEquals(2, reader.validateImport().getItemsToImportCount());
		// Validation does not consume the items: reading afterwards still yields A and C, with BAD
		// skipped.
		assertEquals(List.of("A", "C"), readAll(reader));
	}

	@Test
	public void listenerCancelsOnError() {
		Reader reader = new Reader("a\nbad\nc\n", false);
		final List<BackgroundReaderListenerEnum> events = new ArrayList<BackgroundReaderListenerEnum>();
		reader.registerListener(new BackgroundReaderListener() {
			public boolean handleEvent(ImportStatistics importStatistics,
					BackgroundReaderListenerEnum readerEnum) {
				events.add(readerEnum);
				// Returning true only for ERROR_CAUSE makes validation stop at bad, so c is never
				// counted.
				return readerEnum == BackgroundReaderListenerEnum.ERROR_CAUSE;
			}
		});
		try {
			reader.validateImport();
			fail();
		} catch (BackgroundReaderException e) {
			assertTrue(reader.getImportStatistics().getParseException() != null);
		}
		assertArrayEquals(new Object[] { BackgroundReaderListenerEnum.INCREMENT_CURRENT,
				BackgroundReaderListenerEnum.INCREMENT_CURRENT, BackgroundReaderListenerEnum.ERROR_CAUSE },
				events.toArray());
		assertEquals(1, reader.getImportStatistics().getItemsToImportCount());
	}
}
