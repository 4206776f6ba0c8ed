/*
 * Holds the inputs of one concordance operation as a plain mutable bean: the text, its ICU locale,
 * the field name, whether matching is case sensitive and which ConcordanceType applies. Nothing is
 * validated; each setter simply replaces the stored value.
 */
package org.brarimex.foundation3.solr.model.concordance;

import com.ibm.icu.util.ULocale;

/**
 * The ConcordanceContext is the buffer used to track concordance operations context.
 *
 */
public class ConcordanceContext
{

    private ULocale _locale;

    private String _text;

    /**
     * False until setCaseSensitive is called.
     */
    private boolean _caseSensitive;

    /**
     * Null until set; otherwise one of DEFAULT, PHRASE or EXACT.
     */
    private ConcordanceType _type;

    private String _fieldName;

    public String getFieldName()
    {
        return _fieldName;
    }

    public ULocale getLocale()
    {
        return _locale;
    }

    public String getText()
    {
        return _text;
    }

    public ConcordanceType getType()
    {
        return _type;
    }

    public boolean isCaseSensitive()
    {
        return _caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive)
    {
        _caseSensitive = caseSensitive;
    }

    public void setFieldName(String fieldName)
    {
        _fieldName = fieldName;
    }

    public void setLocale(ULocale locale)
    {
        _locale = locale;
    }

    public void setText(String text)
    {
        _text = text;
    }

    public void setType(ConcordanceType type)
    {
        _type = type;
    }

}
