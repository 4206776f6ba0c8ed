package org.brarimex.foundation3.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Reads the start of the stream up to the first match of endOfHeader and applies the filters to
 * that header text. It returns the rewritten bytes before passing reads through to the source.
 */
public class FilteredInputStream extends InputStream {
	/**
	 * Initial header buffer size, and the chunk size read from the source on each header pass.
	 */
	private static final int CAPACITY = 1024;

	private InputStream _sourceInput;

	private Map<Pattern, String> _filters;

	private Pattern _endOfHeader;

	private boolean _inHeader;

	private byte[] _headerBytes;

	private int _offset;

	private String _encoding;

	public FilteredInputStream(InputStream sourceInput, String encoding,
			Map<Pattern, String> filters, Pattern endOfHeader) {
		_sourceInput = sourceInput;

		_encoding = encoding;

		_filters = filters;
		_endOfHeader = endOfHeader;

		_inHeader = true;

		_offset = 0;

		_headerBytes = new byte[CAPACITY];
	}

	@Override
	public int available() throws IOException {
		InputStream input = getSourceInput();

		return input.available();
	}

	@Override
	public void close() throws IOException {
		InputStream input = getSourceInput();

		input.close();
	}

	public String getEncoding() {
		return _encoding;
	}

	public Pattern getEndOfHeader() {
		return _endOfHeader;
	}

	public Map<Pattern, String> getFilters() {
		return _filters;
	}

	@Override
	public void mark(int readlimit) {
		InputStream input = getSourceInput();

		input.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		InputStream input = getSourceInput();

		return input.markSupported();
	}

	/**
	 * Single-byte reads go straight to the source; only read(byte[], int, int) applies the header
	 * filtering.
	 */
	@Override
	public int read() throws IOException {
		InputStream source = getSourceInput();

		return source.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			// get the head bytes;
			byte[] headerBytes = getHeaderBytes();

			// get the offset, and read from beginning until reach headerBytes
			// to len or reach the end of headerBytes;
			int offset = getOffset();

			// read header;
			if (isInHeader()) {
				// Runs on the first call; readHeader clears the in-header flag once endOfHeader has
				// matched or the source has ended.
				readHeader(len);
				headerBytes = getHeaderBytes();

				int headerBytesLength = headerBytes.length;

				int read;

				// the left bytes less than len;
				if ((headerBytesLength - offset) < len) {
					read = headerBytesLength - offset;
				} else {
					read = len;
				}

				if (read == 0 && len > 0) {
					return -1;
				}

				System.arraycopy(headerBytes, offset, b, off, read);

				setOffset(offset + read);

				return read;
			} else if (headerBytes != null && offset < headerBytes.length) {
				int leftBytes = headerBytes.length - offset - 1;

				if (leftBytes + 1 >= len) {
					System.arraycopy(headerBytes, offset, b, off, len);

					setOffset(offset + len);

					return len;
				}

				byte[] tempBytes = new byte[len - leftBytes - 1];

				InputStream source = getSourceInput();

				int fromSource = Math.max(source.read(tempBytes), 0);

				System.arraycopy(headerBytes, offset, b, off, leftBytes + 1);

				setOffset(offset + leftBytes);

				System.arraycopy(tempBytes, 0, b, off + leftBytes + 1, fromSource);

				setHeaderBytes(null);

				return leftBytes + 1 + fromSource;
			} else {
				return getSourceInput().read(b, off, len);
			}
		} catch (Exception e) {
			// Every failure, including IOException and an unsupported encoding name, leaves as an
			// unchecked RuntimeException carrying only the localized message.
			throw new RuntimeException(Messages.getString("FilteredInputStream.0")); //$NON-NLS-1$
		}
	}

	@Override
	public void reset() throws IOException {
		InputStream input = getSourceInput();

		input.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		InputStream input = getSourceInput();

		return input.skip(n);
	}

	private byte[] getHeaderBytes() {
		return _headerBytes;
	}

	private int getOffset() {
		return _offset;
	}

	private InputStream getSourceInput() {
		return _sourceInput;
	}

	private byte[] increaseArray(byte[] source, int size) {
		byte[] newArray = new byte[source.length + size];

		System.arraycopy(source, 0, newArray, 0, source.length);

		return newArray;
	}

	private boolean isInHeader() {
		return _inHeader;
	}

	private void readHeader(int preferedLength) throws IOException {
		byte[] headerBytes = getHeaderBytes();

		InputStream sourceInput = getSourceInput();

		StringBuilder headerBuilder = new StringBuilder();

		byte[] tempBytes = new byte[CAPACITY];

		int readBytes = sourceInput.read(tempBytes);

		String encoding = getEncoding();

		if (readBytes != -1) {
			System.arraycopy(tempBytes, 0, headerBytes, 0, readBytes);

			headerBuilder.append(new String(headerBytes, 0, readBytes, encoding));

			Pattern endOfHeader = getEndOfHeader();

			Matcher matcher = null;

			matcher = endOfHeader.matcher(headerBuilder.toString());

			int offset = readBytes;

			int bytesRead = 0;

			// keep reading until the end of the header is found
			while (bytesRead != -1 && !matcher.find()) {
				// Grows by CAPACITY per pass until the pattern matches or the source ends.
				headerBytes = increaseArray(headerBytes, CAPACITY);

				bytesRead = sourceInput.read(tempBytes);

				if (bytesRead != -1) {
					System.arraycopy(tempBytes, 0, headerBytes, offset,
							bytesRead);

					offset += bytesRead;

					headerBuilder.setLength(0);
					headerBuilder.append(new String(headerBytes, 0, offset,
							encoding));

					matcher = endOfHeader.matcher(headerBuilder.toString());
				}
			}

			// reset the matcher;
			matcher.reset();

			String headerText = null;

			String allText = headerBuilder.toString();

			if (matcher.find()) {
				headerText = allText.substring(0, matcher.start());
			}

			// without a match the source has ended, so the whole text is passed on;
			setInHeader(false);

			setHeaderBytes(headerBytes);

			Map<Pattern, String> filters = getFilters();

			// only the header text is decoded and re-encoded; the bytes from the end-of-header
			// match on are passed on as read, so a character split at a chunk end stays whole;
			byte[] passedBytes = new byte[offset];

			System.arraycopy(headerBytes, 0, passedBytes, 0, offset);

			// make the header text filtered, then bytesRead will also change
			if (StringUtils.isNotBlank(headerText)) {
				// Filters run in the map's iteration order, and each replaces only its first
				// match. A later pattern sees earlier replacements: "a"->"b" then "b"->"c" turns
				// "a" into "c".
				for (Map.Entry<Pattern, String> filterEntry : filters.entrySet()) {
					Pattern filter = filterEntry.getKey();

					Matcher matcher2 = filter.matcher(headerText);

					if (matcher2.find()) {
						headerText = matcher2.replaceFirst(filterEntry
								.getValue());
					}
				}

				// The bytes from the end-of-header match onward are appended unfiltered.
				int matchStart = allText.substring(0, matcher.start()).getBytes(encoding).length;

				byte[] filteredBytes = headerText.getBytes(encoding);

				passedBytes = increaseArray(filteredBytes, offset - matchStart);

				System.arraycopy(headerBytes, matchStart, passedBytes,
						filteredBytes.length, offset - matchStart);

				// here need to set bytesRead's value
				bytesRead = passedBytes.length;
			}

			// Tops up from the source so the buffer holds at least preferedLength bytes when the
			// source has them.
			if (bytesRead < preferedLength) {
				byte[] nextSource = new byte[preferedLength - bytesRead];

				int readFromSource = sourceInput.read(nextSource);

				if (readFromSource != -1) {
					int passedLength = passedBytes.length;

					passedBytes = increaseArray(passedBytes, readFromSource);

					System.arraycopy(nextSource, 0, passedBytes, passedLength,
							readFromSource);
				}
			}

			setHeaderBytes(passedBytes);
		} else {
			setInHeader(false);

			setHeaderBytes(new byte[0]);
		}
	}

	private void setHeaderBytes(byte[] headerBytes) {
		_headerBytes = headerBytes;
	}

	private void setInHeader(boolean inHeader) {
		_inHeader = inHeader;
	}

	private void setOffset(int offset) {
		_offset = offset;
	}
}
