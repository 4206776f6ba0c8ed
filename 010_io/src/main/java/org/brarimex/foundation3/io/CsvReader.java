package org.brarimex.foundation3.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Reads delimited records from a stream. The constructor consumes the first record as the header.
 */
public class CsvReader {
    /**
     * Tells how a field or record read ended
     */
    public enum ReturnCode {
        FIELD, FILE_END, LINE_END
    }

    /**
     * Used to represent the end of a record
     */
    public static char BLOCK_DELIMITER = '\n';

    /**
     * The default CSV field delimiter
     */
    final static char DEFAULT_FIELD_DELIMITER = ',';

    private String _encoding;

    private char _fieldDelimiter = DEFAULT_FIELD_DELIMITER;

    private boolean _headerCaseSensitive;

    private List<String> _headerColumns;

    private Reader _reader;

    private boolean _valuesCaseSensitive;

    /**
     * Constructor
     * 
     * @param inputStream
     *            the CSV data stream
     * @param encoding
     *            the character encoding to use
     * @param headerCaseSensitive
     *            true if header values are case sensitive
     * @param valuesCaseSensitive
     *            true if field values are case sensitive
     */
    public CsvReader(InputStream inputStream, String encoding, boolean headerCaseSensitive, boolean valuesCaseSensitive) {
        this(inputStream, encoding, headerCaseSensitive, valuesCaseSensitive, null);
    }

    /**
     * Constructor
     * 
     * @param inputStream
     *            the CSV data stream
     * @param encoding
     *            the character encoding to use
     * @param headerCaseSensitive
     *            true if header values are case sensitive
     * @param valuesCaseSensitive
     *            true if field values are case sensitive
     * @param delimiter
     *            the character delimiter
     */
    public CsvReader(InputStream inputStream, String encoding, boolean headerCaseSensitive, boolean valuesCaseSensitive, Character delimiter) {
        _encoding = encoding;
        // A null delimiter falls back to the comma.
        if (delimiter != null) {
            setFieldDelimiter(delimiter);
        } else {
            setFieldDelimiter(DEFAULT_FIELD_DELIMITER);
        }
        _headerCaseSensitive = headerCaseSensitive;
        _valuesCaseSensitive = valuesCaseSensitive;
        // The header is read here, so after construction the reader is positioned at the first
        // data record. Any failure, including an unknown encoding name, is rethrown unchecked.
        try {
            _reader = createReader(inputStream);
            _headerColumns = new ArrayList<String>();
            initHeader(_headerColumns);
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    public String getEncoding() {
        return _encoding;
    }

    /**
     * Returns the CSV field delimiter character
     * 
     * @return the delimiter character
     */
    public char getFieldDelimiter() {
        return _fieldDelimiter;
    }

    public List<String> getHeaderColumns() {
        return _headerColumns;
    }

    public Reader getReader() {
        return _reader;
    }

    public boolean isHeaderCaseSensitive() {
        return _headerCaseSensitive;
    }

    public boolean isValuesCaseSensitive() {
        return _valuesCaseSensitive;
    }

    /**
     * Reads the next line in the file.
     * 
     * @param fields
     *            the list of fields to fill
     * @return how the record ended
     */
    public ReturnCode readNextRecord(List<String> fields) {
        return read(fields, isValuesCaseSensitive());
    }

    /**
     * Sets the CSV field delimiter character
     * 
     * @param fieldDelimiter
     *            the new delimiter character
     */
    public void setFieldDelimiter(char fieldDelimiter) {
        _fieldDelimiter = fieldDelimiter;
    }

    /**
     * Permits a header to be manually set without requiring a header line in the file.
     * 
     * @param headerColumns
     *            the header columns to use
     */
    public void useHeaderColumns(List<String> headerColumns) {
        // Replaces the header list only; the first line has already been consumed as header by the
        // constructor.
        _headerColumns = headerColumns;
    }

    /**
     * utility method to read in the next record
     * 
     * @param fields
     *            the list of fields to fill
     * @param caseSensitive
     *            true if the fields are case sensitive
     * @return how the record ended
     */
    private ReturnCode read(List<String> fields, boolean caseSensitive) {
        ReturnCode code;

        // The list is cleared first, so one list can be reused across calls.
        fields.clear();
        do {
            StringBuffer fieldValue = new StringBuffer();

            try {
                code = readNextFieldValue(getReader(), fieldValue);
            } catch (IOException exc) {
                throw new RuntimeException(exc);
            }
            String value = fieldValue.toString();
            // Lowercasing uses Locale.ROOT, so the result does not depend on the default locale.
            if (!caseSensitive) {
                value = value.toLowerCase(Locale.ROOT);
            }
            value = value.trim();
            if (code.equals(ReturnCode.LINE_END) || code.equals(ReturnCode.FILE_END)) {
                // A line that is empty or only whitespace, with no earlier field, is skipped. At
                // end of input this yields an empty list with FILE_END.
                if (StringUtils.isEmpty(value) && fields.size() == 0) {

                    if (code.equals(ReturnCode.FILE_END)) {
                        break;
                    }
                    continue;
                }
                // The last field is kept even when empty, so "a,\n" yields ["a", ""].
                fields.add(value);
                break;
            } else {
                fields.add(value);
            }
        } while (true);
        return code;
    }

    /**
     * reads the next field value
     * 
     * @param reader
     *            the input to read from
     * @param fieldValue
     *            the buffer to fill
     * @return how the field ended
     * @throws IOException
     *             on all exceptions
     */
    private ReturnCode readNextFieldValue(Reader reader, StringBuffer fieldValue) throws IOException {
        // Never reassigned, so quote handling applies to every field.
        boolean startedQuoted = true;
        int lastChar = -1;
        ReturnCode blockCode = ReturnCode.FIELD;
        int character;

        do {
            character = reader.read();
            if (character == -1) {
                break;
            }

            // '\n' is tested before quote state, so it ends the record even inside quotes.
            if (character == BLOCK_DELIMITER) {
                blockCode = ReturnCode.LINE_END;
                break;
            }
            // Quote characters are never appended; they only decide whether a delimiter ends the
            // field. For example, "a,b" yields a,b as one field.
            if (startedQuoted && character == '"') {
                if (lastChar == '"') {
                    lastChar = -1;
                    continue;
                } else {
                    lastChar = '"';
                    continue;
                }
            }

            if (character == getFieldDelimiter() && (!startedQuoted || lastChar != '"')) {
                break;
            }
            fieldValue.append((char) character);
        } while (true);
        // End of input reports FILE_END even when the field holds characters, so a last line
        // without '\n' is still returned.
        if (character == -1) {
            blockCode = ReturnCode.FILE_END;
        }
        return blockCode;
    }

    /**
     * @param inputStream
     *            the CSV data stream
     * @return a buffered reader using the configured encoding
     * @throws IOException
     *             if the encoding is not supported
     */
    protected BufferedReader createReader(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream, getEncoding());
        return new BufferedReader(reader);
    }

    /**
     * @param headerColumns
     *            the list to fill with the header columns
     * @return how the header record ended
     * @throws IOException
     *             on read errors
     */
    protected ReturnCode initHeader(List<String> headerColumns) throws IOException {
        return read(headerColumns, isHeaderCaseSensitive());
    }
}
