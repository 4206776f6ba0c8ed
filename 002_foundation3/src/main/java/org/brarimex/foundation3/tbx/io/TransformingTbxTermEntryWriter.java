/*
 * Streams term entries through a named XSL transformation into an output stream. open runs the
 * transformation once on a placeholder with start=true. Each write transforms an entry's XML, with
 * optional parameters, and appends the result as UTF-8 bytes. close runs the placeholder again
 * with end=true, then flushes and closes the stream. The opened flag enforces this order, so any
 * write before open fails, and results that reduce to whitespace or empty termEntry elements are
 * dropped.
 */
package org.brarimex.foundation3.tbx.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.tbx.TbxTermEntry;
import org.brarimex.foundation3.xml.transformation.XmlXslTransform;

public class TransformingTbxTermEntryWriter implements TbxTermEntryWriter {

    /**
     * Matches each single whitespace character and each termEntry element holding only whitespace,
     * e.g. "<termEntry>\n </termEntry>\r\n" reduces to an empty string.
     */
    private static final String EMPTY_TERMENTRY_REGEXP = "[ \\t\\n\\x0B\\f\\r]|<termEntry>[ \\t\\n\\x0B\\f\\r]*</termEntry>";

    private static final String START_PARAMETER = "start";

    private static final String END_PARAMETER = "end";

    private static final String START_PARAMETER_VALUE = "true";

    private static final String END_PARAMETER_VALUE = "true";

    /**
     * Placeholder input for the open and close passes, which differ only in the start or end
     * parameter.
     */
    private static final String EMPTY_ENTRY = "<empty/>";

    private static final String DEFAULT_ENCODING = "UTF-8";

    private OutputStream _output;

    private XmlXslTransform _transform;

    private String _transformationName;

    private boolean _opened;

    public TransformingTbxTermEntryWriter(OutputStream output,
            XmlXslTransform transformation, String transformationName) {
        // Output is checked before transformation and name; any null argument throws a
        // RuntimeException and no writer is built.
        if (output == null) {
            throw new RuntimeException(Messages
                    .getString("TransformingTbxTermEntryWriter.0"));
        }
        setOutput(output);
        if (transformation == null || transformationName == null) {
            throw new RuntimeException(Messages
                    .getString("TransformingTbxTermEntryWriter.1"));
        }
        setTransform(transformation);
        setTransformationName(transformationName);
        setOpened(false);
    }

    @Override
    public void close() {
        // Runs the closing pass; on a writer that was never opened this throws from
        // writeStringTermEntry, yet the finally block still closes the stream.
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put(END_PARAMETER, END_PARAMETER_VALUE);
        try {
            try {
                writeStringTermEntry(EMPTY_ENTRY, parameters);
                getOutput().flush();
            } finally {
                getOutput().close();
            }
        } catch (IOException ioEx) {
            throw new RuntimeException(ioEx);
        }
        setOpened(false);
    }

    public void open() {
        open(null);
    }

    public void open(Map<String, String> parameters) {
        // A null map is replaced, but a caller's map is modified in place and gains start=true.
        if (parameters == null) {
            parameters = new HashMap<>(1);
        }
        parameters.put(START_PARAMETER, START_PARAMETER_VALUE);
        // Must be set before the write because writeStringTermEntry refuses to run while not
        // opened.
        setOpened(true);
        writeStringTermEntry(EMPTY_ENTRY, parameters);
    }

    public boolean writeStringTermEntry(String termEntry) {
        return writeStringTermEntry(termEntry, null);
    }

    public boolean writeStringTermEntry(String termEntry,
            Map<String, String> parameters) {
        boolean success = false;
        if (!isOpened()) {
            throw new RuntimeException(Messages
                    .getString("TransformingTbxTermEntryWriter.8"));
        }
        if (termEntry == null) {
            throw new RuntimeException(
                    Messages.getString("TransformingTbxTermEntryWriter.2"));
        }
        // Parameters, null included, go to the transform unchanged.
        String result = getTransform().transform(getTransformationName(),
                new StringReader(termEntry), parameters);

        // The cleaned text only decides whether to write; the untouched result is what reaches the
        // stream, and false means nothing was written.
        String cleanResult = result.replaceAll(EMPTY_TERMENTRY_REGEXP, "");
        if (StringUtils.isNotBlank(cleanResult)) {
            try {
                // Encoded as UTF-8 regardless of any encoding named inside the result.
                getOutput().write(result.getBytes(DEFAULT_ENCODING));
                success = true;
            } catch (IOException ioEx) {
                throw new RuntimeException(ioEx);
            }
        }

        return success;
    }

    @Override
    public void writeTermEntry(TbxTermEntry termEntry) {
        writeTermEntry(termEntry, null);
    }

    public boolean writeTermEntry(TbxTermEntry termEntry,
            Map<String, String> parameters) {
        if (termEntry == null) {
            throw new RuntimeException(
                    Messages.getString("TransformingTbxTermEntryWriter.2"));
        }
        // Goes through the string path, so the same open check and blank filtering apply.
        return writeStringTermEntry(termEntry.getXml(), parameters);
    }

    protected OutputStream getOutput() {
        return _output;
    }

    protected XmlXslTransform getTransform() {
        return _transform;
    }

    protected String getTransformationName() {
        return _transformationName;
    }

    protected boolean isOpened() {
        return _opened;
    }

    protected void setOpened(boolean opened) {
        _opened = opened;
    }

    protected void setOutput(OutputStream output) {
        _output = output;
    }

    protected void setTransform(XmlXslTransform transform) {
        _transform = transform;
    }

    protected void setTransformationName(String transformationName) {
        _transformationName = transformationName;
    }

}
