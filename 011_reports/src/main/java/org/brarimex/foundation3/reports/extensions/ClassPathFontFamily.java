/*
 * Describes a JasperReports font family whose faces are built from strings passed to its setters.
 * Each setter turns its value into a ClassPathFontFace stored in this class's own fields, which
 * the overridden getters return. The stored class supplies the loader used to find TrueType files.
 */
package org.brarimex.foundation3.reports.extensions;

import java.awt.Font;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fonts.FontFace;
import net.sf.jasperreports.engine.fonts.FontUtil;
import net.sf.jasperreports.engine.fonts.SimpleFontFamily;

public class ClassPathFontFamily extends SimpleFontFamily
{

    private FontFace _boldFace;

    private FontFace _boldItalicFace;

    /**
     * Class whose loader resolves .ttf resource paths; the String constructor looks it up by name
     * after trimming and wraps a ClassNotFoundException in JRRuntimeException.
     */
    private Class<?> _clazz;

    private FontFace _italicFace;

    private FontFace _normalFace;
    
    public ClassPathFontFamily(Class<?> clazz)
    {
        _clazz = clazz;
    }
    
    public ClassPathFontFamily(String className)
    {
        try
        {
            _clazz = Class.forName(className.trim());
        }
        catch (ClassNotFoundException e)
        {
            throw new JRRuntimeException(e);
        }
    }

    @Override
    public FontFace getBoldFace()
    {
        return _boldFace;
    }

    @Override
    public FontFace getBoldItalicFace()
    {
        return _boldItalicFace;
    }

    @Override
    public FontFace getItalicFace()
    {
        return _italicFace;
    }

    @Override
    public FontFace getNormalFace()
    {
        return _normalFace;
    }

    @Override
    public void setBold(String bold)
    {
        _boldFace = createFontFace(bold);
    }

    @Override
    public void setBoldItalic(String boldItalic)
    {
        _boldItalicFace = createFontFace(boldItalic);
    }

    @Override
    public void setItalic(String italic)
    {
        _italicFace = createFontFace(italic);
    }

    @Override
    public void setNormal(String normal)
    {
        _normalFace = createFontFace(normal);
    }

    /**
     * A null value yields a null face. A value that ends in .ttf in any letter case after
     * trimming, such as "fonts/a.TTF", is loaded as a class-path TrueType file; anything else,
     * such as "Serif", is treated as an AWT font family name.
     */
    private ClassPathFontFace createFontFace(String value)
    {
        ClassPathFontFace fontFace = null;

        if (value != null)
        {
            if (value.trim().toUpperCase().endsWith(".TTF"))
            {
                fontFace = new ClassPathFontFace(value, getClazz());
            }
            else
            {
                // The name is checked against installed AWT fonts, with the ignore-missing-font
                // property deciding how a missing one is handled, before a plain Font is created
                // at the configured default font size.
                JRPropertiesUtil jrPropertisUtil = JRPropertiesUtil.getInstance(DefaultJasperReportsContext.getInstance());
                FontUtil.getInstance(DefaultJasperReportsContext.getInstance()).checkAwtFont(
                        value, jrPropertisUtil.getBooleanProperty(
                                "net.sf.jasperreports.awt.ignore.missing.font"));

                fontFace = new ClassPathFontFace(new Font(value, Font.PLAIN,
                        jrPropertisUtil.getIntegerProperty(
                                "net.sf.jasperreports.default.font.size")));
            }
        }

        return fontFace;
    }

    private Class<?> getClazz()
    {
        return _clazz;
    }
}
