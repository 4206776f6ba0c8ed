/*
 * Turns a font-family XML document into font family objects. loadFontFamilies parses the stream
 * with the JasperReports XML utilities and finds every fontFamily element at any depth.
 * parseFontFamily then copies each one's child elements into a ClassPathFontFamily bound to the
 * given class. Unknown child tags and non-element nodes are ignored, and the stream is closed
 * whether or not parsing succeeds.
 */
package org.brarimex.foundation3.reports.extensions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.engine.util.JRXmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a font-family XML file (fontFamilies/fontFamily elements) into {@link ClassPathFontFamily}
 * objects whose .ttf faces load through the given class's loader.
 */
public final class ClassPathFontExtensionHelper
{
    /**
     * Eagerly created; the helper holds no state, so one instance serves every caller.
     */
    private static final ClassPathFontExtensionHelper INSTANCE = new ClassPathFontExtensionHelper();

    private ClassPathFontExtensionHelper()
    {
    }

    public static ClassPathFontExtensionHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Parses the stream, which is closed afterwards. Parse errors become JRRuntimeException.
     */
    public List<FontFamily> loadFontFamilies(InputStream is, Class<?> clazz)
    {
        List<FontFamily> result = new ArrayList<FontFamily>();

        try
        {
            // Matches fontFamily elements at any depth in document order; the root element's name
            // is not checked.
            NodeList families = JRXmlUtils.parse(is).getDocumentElement().getElementsByTagName("fontFamily"); //$NON-NLS-1$

            for (int i = 0; i < families.getLength(); i++)
            {
                result.add(parseFontFamily((Element) families.item(i), clazz));
            }
        }
        catch (JRException e)
        {
            // Parse errors are rethrown unchecked, so callers see JRRuntimeException.
            throw new JRRuntimeException(e);
        }
        finally
        {
            // Runs after success and failure alike, so the caller's stream is closed even after a
            // parse error.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                // Nothing was left to read.
            }
        }

        return result;
    }

    private ClassPathFontFamily parseFontFamily(Element element, Class<?> clazz)
    {
        ClassPathFontFamily family = new ClassPathFontFamily(clazz);
        // A missing name attribute gives the empty string, as DOM getAttribute does.
        family.setName(element.getAttribute("name")); //$NON-NLS-1$

        Map<String, String> exportFonts = new HashMap<String, String>();
        Set<String> locales = new HashSet<String>();

        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            // Skips whitespace text and comments between the child elements.
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            String tag = node.getNodeName();
            // Trimmed so that indentation around a file name does not reach the setters.
            String value = node.getTextContent().trim();

            // Tags are matched exactly and case-sensitively; a repeated tag overwrites the earlier
            // value.
            if ("normal".equals(tag)) //$NON-NLS-1$
            {
                family.setNormal(value);
            }
            else if ("bold".equals(tag)) //$NON-NLS-1$
            {
                family.setBold(value);
            }
            else if ("italic".equals(tag)) //$NON-NLS-1$
            {
                family.setItalic(value);
            }
            else if ("boldItalic".equals(tag)) //$NON-NLS-1$
            {
                family.setBoldItalic(value);
            }
            else if ("pdfEncoding".equals(tag)) //$NON-NLS-1$
            {
                family.setPdfEncoding(value);
            }
            else if ("pdfEmbedded".equals(tag)) //$NON-NLS-1$
            {
                // Only true, in any case, gives TRUE; any other text, even empty, gives FALSE.
                family.setPdfEmbedded(Boolean.valueOf(value));
            }
            else if ("exportFonts".equals(tag)) //$NON-NLS-1$
            {
                NodeList exports = ((Element) node).getElementsByTagName("export"); //$NON-NLS-1$
                for (int j = 0; j < exports.getLength(); j++)
                {
                    Element export = (Element) exports.item(j);
                    // A repeated key keeps the last export; a missing key attribute maps under the
                    // empty string.
                    exportFonts.put(export.getAttribute("key"), export.getTextContent().trim()); //$NON-NLS-1$
                }
            }
            else if ("locales".equals(tag)) //$NON-NLS-1$
            {
                NodeList localeNodes = ((Element) node).getElementsByTagName("locale"); //$NON-NLS-1$
                for (int j = 0; j < localeNodes.getLength(); j++)
                {
                    // Duplicate locale names collapse in the set.
                    locales.add(localeNodes.item(j).getTextContent().trim());
                }
            }
        }

        family.setExportFonts(exportFonts);
        // Locales are set only when some were listed, otherwise the family's own setting is left
        // untouched; the export map is set even when empty.
        if (!locales.isEmpty())
        {
            family.setLocales(locales);
        }

        return family;
    }
}
