/*
 * Wraps a byte stream so that its opening section, up to the first match of an end-of-header
 * pattern, can be rewritten by regex replacements before anyone reads it. The first call to the
 * three-argument read runs readHeader, which buffers source chunks until the decoded text matches
 * the marker. It then applies the filters to the text before the marker and stores the result as
 * _headerBytes. That call and later ones drain _headerBytes from _offset, then read straight from
 * the source. The single-byte read, skip, mark and reset go to the source directly and bypass this
 * buffer.
 */
package org.brarimex.foundation3.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class FilteredInputStream extends InputStream {
	/**
	 * Size of each source chunk read during header scanning, and the step by which the scan buffer
	 * grows.
	 */
	private static final int CAPACITY = 1024;

	private String _encoding;
	private Pattern _endOfHeader;
	private Map<Pattern, String> _filters;
	/**
	 * True only until the first three-argument read has run readHeader; readHeader clears it on
	 * every path.
	 */
	private boolean _inHeader;
	/**
	 * Position in _headerBytes of the next byte to hand out; it only grows.
	 */
	private int _offset;
	private InputStream _sourceInput;
	/**
	 * Bytes still to serve ahead of the source; null once drained or when the source was empty.
	 */
	private byte[] _headerBytes;

	public FilteredInputStream(InputStream sourceInput, String encoding, Map<Pattern, String> filters, Pattern endOfHeader) {
		_sourceInput = sourceInput;
		_encoding = encoding;
		_filters = filters;
		_endOfHeader = endOfHeader;
		setInHeader(true);
		setOffset(0);
		// readHeader copies its first chunk into this buffer, so it must hold at least CAPACITY
		// bytes.
		setHeaderBytes(new byte[CAPACITY]);
	}

	public int available() throws IOException {
		return getSourceInput().available();
	}

	public void close() throws IOException {
		getSourceInput().close();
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

	public void mark(int readlimit) {
		getSourceInput().mark(readlimit);
	}

	public boolean markSupported() {
		return getSourceInput().markSupported();
	}

	public int read() throws IOException {
		return getSourceInput().read();
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] targetBytes, int off, int len) throws IOException {
		try {
			byte[] headerBytes = getHeaderBytes();
			int offset = getOffset();
			if (isInHeader()) {
				readHeader(len);
				headerBytes = getHeaderBytes();
				if (headerBytes == null) {
					return getSourceInput().read(targetBytes, off, len);
				}
				int headerBytesLength = headerBytes.length;
				int read;
				// Hands out the smaller of the bytes left and the bytes asked for, e.g. a
				// 1500-byte buffer with len 1024 serves 1024 now and leaves 476.
				if (headerBytesLength - offset < len) {
					read = headerBytesLength - offset;
				}
				else {
					read = len;
				}
				System.arraycopy(headerBytes, offset, targetBytes, off, read);
				setOffset(offset + read);
				return read;
			}
			else {
				// Once the header is done, leftover buffered bytes are served first; otherwise
				// reads go straight to the source.
				if (headerBytes != null && headerBytes.length > offset) {
					int leftBytes = headerBytes.length - offset;
					// Continuing that example, 476 bytes are left; if len is 1024, they are copied
					// and up to 548 more come from the source in the same call.
					if (leftBytes > len) {
						System.arraycopy(headerBytes, offset, targetBytes, off, len);
						setOffset(offset + len);
						return len;
					}
					else {
						System.arraycopy(headerBytes, offset, targetBytes, off, leftBytes);
						setOffset(offset + leftBytes);
						int sourceRead = getSourceInput().read(targetBytes, off + leftBytes, len - leftBytes);
						setHeaderBytes(null); // Clear the remaining bytes in
												// the header bytes;
						return leftBytes + Math.max(sourceRead, 0);
					}
				}
				else {
					return getSourceInput().read(targetBytes, off, len);
				}
			}
		}
		catch (Exception ex) {
			// Any failure, IOException included, surfaces as an unchecked exception carrying a
			// localized message.
			throw new RuntimeException(Messages.getString("FilteredInputStream.0")); //$NON-NLS-1$
		}
	}

	public void reset() throws IOException {
		getSourceInput().reset();
	}

	public long skip(long n) throws IOException {
		return getSourceInput().skip(n);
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
		// The added tail is zero-filled until a caller copies into it.
		byte[] newArray = new byte[source.length + size];
		System.arraycopy(source, 0, newArray, 0, source.length);
		return newArray;
	}

	private boolean isInHeader() {
		return _inHeader;
	}

	/**
	 * targetReq is the caller's len; it decides whether the served buffer is topped up from the
	 * source.
	 */
	private void readHeader(int targetReq) throws IOException {
		byte[] headerBytes = getHeaderBytes();
		InputStream sourceInput = getSourceInput();
		StringBuffer headerBuffer = new StringBuffer();
		byte[] tempBytes = new byte[CAPACITY];
		int readBytes = sourceInput.read(tempBytes);
		String encoding = getEncoding();
		if (readBytes != -1) {
			System.arraycopy(tempBytes, 0, headerBytes, 0, readBytes);
			headerBuffer.append(new String(headerBytes, 0, readBytes, encoding));
			Pattern endOfHeader = getEndOfHeader();
			Matcher matcher = null;
			matcher = endOfHeader.matcher(headerBuffer.toString());
			int offset = readBytes;
			int bytesRead = 0;
			// Each pass grows the buffer by CAPACITY and decodes the whole prefix again, so a
			// marker that straddles two chunks is still found, e.g. one at bytes 1020 to 1030.
			while (!matcher.find() && bytesRead != -1) {
				headerBytes = increaseArray(headerBytes, CAPACITY);
				bytesRead = sourceInput.read(tempBytes);
				if (bytesRead != -1) {
					System.arraycopy(tempBytes, 0, headerBytes, offset, bytesRead);
					offset += bytesRead;
					headerBuffer.setLength(0);
					headerBuffer.append(new String(headerBytes, 0, offset, encoding));
					matcher = endOfHeader.matcher(headerBuffer.toString());
				}
			}

			// Resetting lets the following find start from the beginning and locate the first
			// marker occurrence again.
			matcher.reset();
			String headerText = null;
			String allText = headerBuffer.toString();
			// If the source ends before the marker is found, headerText stays null, so no filter
			// runs.
			setInHeader(false);
			if (matcher.find()) {
				headerText = allText.substring(0, matcher.start());
			}
			setHeaderBytes(headerBytes);
			Map<Pattern, String> filters = getFilters();
			// Only the header text is decoded and re-encoded; the bytes from the marker on are
			// served as read, so a character split at the end of a chunk stays whole.
			byte[] servedBytes = new byte[offset];
			System.arraycopy(headerBytes, 0, servedBytes, 0, offset);
			if (StringUtils.isNotBlank(headerText)) {
				// Each filter changes only its first match, and filters run in the map's iteration
				// order over the already-filtered text.
				for (Map.Entry<Pattern, String> filterEntry : filters.entrySet()) {
					Pattern filter = filterEntry.getKey();
					Matcher filterMatcher = filter.matcher(headerText);
					if (filterMatcher.find()) {
						headerText = filterMatcher.replaceFirst(filterEntry.getValue());
					}
				}
				// The marker and everything after it are kept unchanged. A replacement of different
				// length changes the byte count served.
				int markerStart = allText.substring(0, matcher.start()).getBytes(encoding).length;
				byte[] filteredBytes = headerText.getBytes(encoding);
				servedBytes = increaseArray(filteredBytes, offset - markerStart);
				System.arraycopy(headerBytes, markerStart, servedBytes, filteredBytes.length, offset - markerStart);
				bytesRead = servedBytes.length;
			}
			// Tops up the served bytes with one extra source read if fewer than the caller asked
			// for are ready.
			if (bytesRead < targetReq) {
				byte[] nextSource = new byte[targetReq - bytesRead];
				int readFromSource = sourceInput.read(nextSource);
				if (readFromSource != -1) {
					int servedLength = servedBytes.length;
					servedBytes = increaseArray(servedBytes, readFromSource);
					System.arraycopy(nextSource, 0, servedBytes, servedLength, readFromSource);
				}
			}
			setHeaderBytes(servedBytes);
		}
		else {
			// An empty source leaves header mode with no buffer.
			setInHeader(false);
			setHeaderBytes(null);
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
