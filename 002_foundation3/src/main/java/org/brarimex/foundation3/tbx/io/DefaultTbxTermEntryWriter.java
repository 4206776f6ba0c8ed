/*
 * Writes a TBX document to a character stream. The first writeTermEntry emits the opening part:
 * the XML declaration, the ROOT element with an optional language attribute, the header block, and
 * open TEXT and BODY tags. If no entry was written, close emits that part instead. Each entry's
 * XML follows verbatim, and close appends the closing tags, flushes and closes. One flag shared by
 * writeTermEntry and close keeps the opening part to a single copy. Every IOException surfaces as
 * an unchecked RuntimeException.
 */
package org.brarimex.foundation3.tbx.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.tbx.TbxTag;
import org.brarimex.foundation3.tbx.TbxTermEntry;

public class DefaultTbxTermEntryWriter implements TbxTermEntryWriter {

    /**
     * Line separator placed after each tag this writer builds itself; entry XML gets none added.
     */
    public static final String EOL = "\r\n";

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Becomes the language attribute of the root element; null leaves the attribute out.
     */
    private Locale _sourceLanguage;

    /**
     * Counts entries whose XML was passed to the writer; an entry whose write throws is not
     * counted.
     */
    private int _termCounter;

    /**
     * Set once the opening part has been written, so later entries and close do not repeat it.
     */
    private boolean _writedRootElement;

    private BufferedWriter _writer;

    /**
     * Canonical charset name, written into the XML declaration so the declaration matches the
     * bytes produced.
     */
    private String _encoding;

    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    public DefaultTbxTermEntryWriter(File outputFile) throws FileNotFoundException {
        // Uses UTF-8 and no source language, so the root element gets no language attribute.
        this(outputFile, DEFAULT_ENCODING, null);
    }

    public DefaultTbxTermEntryWriter(File outputFile, Locale sourceLocale)
            throws FileNotFoundException {
        this(outputFile, DEFAULT_ENCODING, sourceLocale);
    }

    public DefaultTbxTermEntryWriter(File outputFile, String encoding,
            Locale sourceLocale) throws FileNotFoundException {
        this(openOutput(outputFile, encoding), encoding, sourceLocale);
    }

    private static FileOutputStream openOutput(File outputFile, String encoding)
            throws FileNotFoundException {
        // Charset.forName throws for an unknown or illegal name, so a bad encoding fails before
        // FileOutputStream creates or truncates the file.
        Charset.forName(encoding);
        return new FileOutputStream(outputFile);
    }

    public DefaultTbxTermEntryWriter(OutputStream output, String encoding,
            Locale sourceLocale) {
        // Charset.forName accepts aliases and charset.name() returns the canonical one, e.g.
        // "utf8" yields "UTF-8" in the declaration.
        Charset charset = Charset.forName(encoding);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output, charset);
        _encoding = charset.name();
        // From here the writer owns the stream: close closes the buffered writer and with it the
        // underlying stream.
        _writer = new BufferedWriter(outputStreamWriter);
        _writedRootElement = false;
        _termCounter = 0;
        _sourceLanguage = sourceLocale;
    }

    @Override
    public void close() {
        // Root element is written even when no term entry was written,
        // so the output is always a complete document
        try {
            try {
                if (!isWritedRootElement()) {
                    getWriter().write(createRootElement());
                    setWritedRootElement(true);
                }

                // The closing tags rely on the opening part being present, which the check above
                // guarantees even for zero entries.
                getWriter().write(createRootEnd());
                getWriter().flush();
            } finally {
                // Closing in finally releases the stream even when writing or flushing fails; a
                // second close writes to a closed writer and ends in a RuntimeException.
                getWriter().close();
            }
        } catch (IOException ioEx) {
            throw new RuntimeException(ioEx);
        }
    }

    public int getTermCounter() {
        return _termCounter;
    }

    @Override
    public void writeTermEntry(TbxTermEntry termEntry) {
        try {
            // The first entry triggers the opening part, so an entry never precedes the root
            // element.
            if (!isWritedRootElement()) {
                getWriter().write(createRootElement());
                setWritedRootElement(true);
            }

            // Entry XML is written as-is, without escaping or a line break; a null entry throws a
            // NullPointerException here, after the opening part may already be out.
            getWriter().write(termEntry.getXml());
            incrementTermCounter();
        } catch (IOException ioEx) {
            throw new RuntimeException(ioEx);
        }
    }

    /**
     * Leaves the HEADER element open; createRootElement appends its closing tag right after this
     * call, so the two steps must stay in that order.
     */
    private void buildMartifHeader(StringBuffer buf) {
        buf.append("<");
        buf.append(TbxTag.HEADER.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("<");
        buf.append(TbxTag.FILE_DESCRIPTION.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("<");
        buf.append(TbxTag.SOURCE_DESCRIPTION.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("<");
        buf.append(TbxTag.PARAGRAPH.tag());
        buf.append(">");
        buf.append("Exported terminology");
        buf.append("</");
        buf.append(TbxTag.PARAGRAPH.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("</");
        buf.append(TbxTag.SOURCE_DESCRIPTION.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("</");
        buf.append(TbxTag.FILE_DESCRIPTION.tag());
        buf.append(">");
        buf.append(EOL);
    }

    private String createRootElement() {
        StringBuffer buf = new StringBuffer();
        // The declaration is built from _encoding, e.g. a writer created with ISO-8859-1 declares
        // encoding="ISO-8859-1"; no line break follows it.
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(_encoding);
        buf.append("\"?>");
        buf.append("<");
        buf.append(TbxTag.ROOT.tag());
        // Only with a source language does the root carry the language attribute.
        if (getSourceLanguage() != null) {
            buf.append(" ");
            buf.append(TbxAttribute.LANGUAGE_NS.attribute());
            buf.append("=\"");
            buf.append(getSourceLanguage().toString());
            buf.append("\"");
        }
        buf.append(">");
        buf.append(EOL);

        buildMartifHeader(buf);

        buf.append("</");
        buf.append(TbxTag.HEADER.tag());
        buf.append(">");
        buf.append(EOL);

        // TEXT and BODY stay open for the entries; createRootEnd closes them in reverse order.
        buf.append("<");
        buf.append(TbxTag.TEXT.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("<");
        buf.append(TbxTag.BODY.tag());
        buf.append(">");
        buf.append(EOL);

        return buf.toString();
    }

    /**
     * Closes BODY, TEXT and ROOT, the inverse of what createRootElement leaves open.
     */
    private String createRootEnd() {
        StringBuffer buf = new StringBuffer();

        buf.append("</");
        buf.append(TbxTag.BODY.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("</");
        buf.append(TbxTag.TEXT.tag());
        buf.append(">");
        buf.append(EOL);

        buf.append("</");
        buf.append(TbxTag.ROOT.tag());
        buf.append(">");
        buf.append(EOL);

        return buf.toString();
    }

    private Locale getSourceLanguage() {
        return _sourceLanguage;
    }

    private BufferedWriter getWriter() {
        return _writer;
    }

    private void incrementTermCounter() {
        _termCounter++;
    }

    private boolean isWritedRootElement() {
        return _writedRootElement;
    }

    private void setWritedRootElement(boolean writedRootElement) {
        _writedRootElement = writedRootElement;
    }
}
