/*
 * Represents one font face for JasperReports, backed either by an AWT Font supplied directly or by
 * a TrueType file read from the class path. Only the TrueType variant records a file, which getTtf
 * reports; the other format getters always return null, and the name comes from the AWT font.
 */
package org.brarimex.foundation3.reports.extensions;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fonts.FontFace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassPathFontFace implements FontFace
{
    private static final Logger _logger = LoggerFactory.getLogger(ClassPathFontFace.class);
    
    /**
     * Null when the instance was built from a Font.
     */
    private String _file;
    
    private Font _font;

    public ClassPathFontFace(Font font)
    {
        _font = font;
    }

    public ClassPathFontFace(String file, Class<?> clazz)
    {
        _file = file;
        
        // The resource path is resolved with the given class's loader, so fonts shipped alongside
        // that class can be found.
        InputStream stream = clazz.getClassLoader().getResourceAsStream(file);
        
        if (stream == null)
        {
            throw new JRRuntimeException(String.format(Messages.getString("ClassPathFontFace.0"), file));
        }
        
        try
        {
            _font = Font.createFont(Font.TRUETYPE_FONT, stream);
        }
        catch (FontFormatException e)
        {
            throw new JRRuntimeException(e);
        }
        catch (IOException e)
        {
            throw new JRRuntimeException(e);
        }
        finally
        {
            // The stream is closed whether or not parsing succeeded; a failure to close is only
            // logged and does not undo a font that was already loaded.
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                _logger.error(String.format(Messages.getString("ClassPathFontFace.1"), file), e);
            }
        }
    }

    @Override
    public String getEot()
    {
        return null;
    }

    public String getFile()
    {
        return _file;
    }

    public Font getFont()
    {
        return _font;
    }

    @Override
    public String getName()
    {
        return getFont().getName();
    }

    @Override
    public String getPdf()
    {
        return null;
    }

    @Override
    public String getSvg()
    {
        return null;
    }

    @Override
    public String getTtf()
    {
        return getFile();
    }

    @Override
    public String getWoff()
    {
        return null;
    }
}
