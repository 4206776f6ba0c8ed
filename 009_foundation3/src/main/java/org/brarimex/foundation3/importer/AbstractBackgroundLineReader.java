/*
 * Turns a text stream into items, line by line. Lines are decoded with the configured charset,
 * leading byte-order-mark and blank lines are skipped, and each remaining line is trimmed. The
 * first kept line can be held back as a header; the rest go to the subclass's parseLine and then
 * processItem. executeParse calls getNextItem until it returns null or the reader stops, and hands
 * each item to offerItem. The same loop serves the preview run from validateImport, where each
 * line also updates the import statistics.
 */
package org.brarimex.foundation3.importer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBackgroundLineReader<T> extends
		AbstractBackgroundReader<T> {

	/**
	 * A line made only of either of these byte-order-mark characters is skipped before the first
	 * item, and one such leading character is stripped from the first kept line.
	 */
	private static final String CBOM_MAC = "\uFFFE";

	private static final String CBOM_WIN = "\uFEFF";

	private static final Logger _logger = LoggerFactory
			.getLogger(AbstractBackgroundLineReader.class);

	private String _encoding;

	private final boolean _firstItemHeader;

	/**
	 * Reset at the start of each executeParse, so a background run after validateImport handles
	 * the byte-order mark and the header again.
	 */
	private volatile boolean _firstItemRead = false;

	/**
	 * Stays null until the first non-blank line is met with the header flag on; getHeaderInternal
	 * waits on this object until it is set.
	 */
	private String _header;

	/**
	 * Counts every readLine call, skipped blank and byte-order-mark lines included, and supplies
	 * the line number in getMessagePrefix.
	 */
	private volatile long _lineCount;

	public AbstractBackgroundLineReader(InputStream input, String encoding) {
		this(input, encoding, false);
	}

	public AbstractBackgroundLineReader(InputStream input, String encoding,
			boolean firstItemHeader) {
		super(input);
		_encoding = encoding;
		_firstItemHeader = firstItemHeader;
		resetVariables();
	}

	public void close() {
		// default: no-op
	}

	/**
	 * @return the column headers values. If the first line is not a header,
	 *         null is returned
	 */
	public String getHeader() {

		if (!isFirstItemHeader()) {

			return null;
		}

		// make sure the _header value has been set
		activateBackgroundThread();

		// Blocks until the background parse has met the first non-blank line or has stopped; input
		// with no such line yields null.
		return getHeaderInternal();
	}

	/**
	 * A throw from parseLine is recorded as an error cause and turned into null, so the line is
	 * skipped. A line that parses is counted later in doProcessItem instead, so each line is
	 * counted once.
	 */
	private T doParseLine(String line) {

		T result = null;

		try {

			result = parseLine(line);

		} catch (Throwable e) {

			String message = e.getMessage();

			populateImportStatistics(getMessagePrefix()
					+ (StringUtils.isNotBlank(message) ? message : e
							.toString()));
		}

		return result;
	}

	private T doProcessItem(T item) {

		String cause = null;

		T result = null;

		try {

			result = processItem(item);

		} catch (Throwable e) {

			String message = e.getMessage();
			cause = getMessagePrefix()
					+ (StringUtils.isNotBlank(message)
							? message
							: e.toString());
		}

		// Also called on success with a null cause, which counts the item as one to import.
		populateImportStatistics(cause);

		return result;
	}

	private String getEncoding() {
		return _encoding;
	}

	/**
	 * setHeader and stopInternal both call notifyAll on this monitor, so the wait ends once the
	 * header exists or the reader is stopped.
	 */
	private synchronized String getHeaderInternal() {

		try {
			while (_header == null && !isStopped()) {
				wait();
			}

			return _header;

		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private T getNextItem(BufferedReader reader) {

		boolean firstItemRead = isFirstItemRead();

		// Only the first call of a parse reads through the byte-order-mark helper; later calls
		// start with no pending line.
		String line = firstItemRead ? null : readBomSingatureLines(reader);

		T item = null;

		while (item == null) {

			if (line == null) {

				try {

					line = reader.readLine();

					incrementLineCount();

				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			if (line == null) {
				break;
			}

			if (StringUtils.isBlank(line)) {

				if (_logger.isDebugEnabled()) {

					_logger.debug(getMessagePrefix()
							+ Messages
									.getString("AbstractBackgroundLineReader.1")); //$NON-NLS-1$
				}

				line = null;

				continue;
			}

			line = line.trim();

			// With the header flag set, the first non-blank line of a parse becomes the header and
			// is never parsed as an item.
			if (!firstItemRead) {

				firstItemRead = true;

				setFirstItemRead(true);

				if (isFirstItemHeader()) {

					if (_logger.isDebugEnabled()) {

						_logger.debug(getMessagePrefix()
								+ String.format(
										Messages
												.getString("AbstractBackgroundLineReader.2"), //$NON-NLS-1$
										line));
					}

					setHeader(line);

					line = null;

					continue;
				}
			}

			if (_logger.isDebugEnabled()) {

				_logger.debug(getMessagePrefix() + line);
			}

			item = doParseLine(line);

			// A null from parsing or from processItem discards the line and reading goes on, so
			// this method returns null only at end of input.
			if (item == null) {

				line = null;

				continue;
			}

			item = doProcessItem(item);

			if (item == null) {
				line = null;
			}
		}

		return item;
	}

	private void incrementLineCount() {
		_lineCount++;
	}

	private boolean isFirstItemHeader() {
		return _firstItemHeader;
	}

	private boolean isFirstItemRead() {
		return _firstItemRead;
	}

	/**
	 * Reads until a line is neither blank nor exactly one byte-order-mark character. Example: a
	 * blank line, a line holding only the mark, then "a,b" return "a,b" with the line count at 3.
	 * At end of input it returns null.
	 */
	private String readBomSingatureLines(BufferedReader reader) {

		String line = null;

		try {

			do {

				if ((line = reader.readLine()) != null) {
					incrementLineCount();
				} else {
					break;
				}

			} while (line.equals(CBOM_WIN) || line.equals(CBOM_MAC)
					|| StringUtils.isBlank(line));

			// just in case the entire line is not the BOM signature,
			// remove it explicitly
			if (line != null) {
				line = removeBomSignature(line);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		if (_logger.isDebugEnabled()) {

			_logger.debug(getMessagePrefix()
					+ Messages.getString("AbstractBackgroundLineReader.3")); //$NON-NLS-1$
		}

		return line;
	}

	/**
	 * Strips at most one leading mark character.
	 */
	private String removeBomSignature(String line) {

		if (line.startsWith(CBOM_WIN) || line.startsWith(CBOM_MAC)) {

			line = line.substring(1);

			if (_logger.isDebugEnabled()) {

				_logger.debug(getMessagePrefix()
						+ Messages.getString("AbstractBackgroundLineReader.4")); //$NON-NLS-1$
			}
		}

		return line;
	}

	private void resetVariables() {
		setFirstItemRead(false);
		_lineCount = 0;
	}

	private void setFirstItemRead(boolean firstItemRead) {
		_firstItemRead = firstItemRead;
	}

	/**
	 * notifyAll only takes effect once this synchronized method releases the monitor, so waiters
	 * wake after the header has been assigned.
	 */
	private synchronized void setHeader(String header) {

		notifyAll();

		_header = header;
	}

	/**
	 * Runs on the background thread, or on the caller's thread from validateImport. Any failure is
	 * stored as the parse-exception message and rethrown unchecked. The reader is closed quietly
	 * in every case.
	 */
	protected void executeParse(InputStream input) {

		// Needed because validateImport and the background thread each parse the same bytes from
		// the start.
		resetVariables();

		InputStreamReader isr = null;

		try {

			isr = new InputStreamReader(input, Charset.forName(getEncoding()));

			BufferedReader reader = new BufferedReader(isr);

			T item;

			while (!isStopped() && null != (item = getNextItem(reader))) {

				offerItem(item);
			}

		} catch (Exception e) {

			String message = e.getMessage();

			if (StringUtils.isBlank(message)) {
				message = e.toString();
			}

			setParseException(message);

			throw e instanceof RuntimeException ? (RuntimeException) e
			        : new RuntimeException(e);

		} finally {

			IOUtils.closeQuietly(isr);
		}
	}

	protected long getLineCount() {
		return _lineCount;
	}

	protected String getMessagePrefix() {
		return String.format(Messages
		        .getString("AbstractBackgroundLineReader.5"), //$NON-NLS-1$
		        getLineCount());
	}

	protected abstract T parseLine(String line) throws Exception;

	/**
	 * Acts only during a preview parse. Each call counts one line as current and total, then one
	 * error cause or one item to import. interrupt throws BackgroundReaderException if any
	 * listener asks to cancel, and executeParse records and rethrows it.
	 */
	protected void populateImportStatistics(String cause) {

		if (isPreviewParse()) {

			incrementCurrentItem();

			boolean cancelImport = notifyListeners(BackgroundReaderListenerEnum.INCREMENT_CURRENT);

			interrupt(cancelImport);

			incrementTotalCount();

			if (cause != null) {

				addErrorCause(cause);

				cancelImport = notifyListeners(BackgroundReaderListenerEnum.ERROR_CAUSE);

				interrupt(cancelImport);

			} else {

				incrementItemsToImportCount();
			}
		}
	}

	protected abstract T processItem(T item) throws Exception;
}
