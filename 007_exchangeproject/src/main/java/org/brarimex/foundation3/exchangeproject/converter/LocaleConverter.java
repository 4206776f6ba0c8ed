/*
 * Maps the foundation Locale type to and from XStream nodes by its code string. Writing always
 * puts the code in a localeCode attribute on the current node. Reading accepts that attribute or,
 * when it is absent, child elements named locale that carry it. A code that Locale.makeLocale
 * rejects is logged and yields no locale instead of an exception.
 */
package org.brarimex.foundation3.exchangeproject.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;

/**
 * Custom converter for locales
 */
public class LocaleConverter
    implements Converter
{
    private static final String LOCALE = "locale";

    private static final String LOCALE_CODE_ATTRIBUTE = "localeCode";

    private static final Log LOG = LogFactory.getLog( LocaleConverter.class );
    
    @SuppressWarnings("rawtypes")
    public boolean canConvert( Class clazz )
    {
        // equals, not isAssignableFrom, is used, so only the exact Locale class is handled, and
        // the cast in marshal always holds.
        return Locale.class.equals( clazz );
    }

    public void marshal( Object value, HierarchicalStreamWriter writer, MarshallingContext context )
    {
        Locale locale = (Locale) value;
        
        writer.addAttribute( LOCALE_CODE_ATTRIBUTE, locale.getCode() );
    }

    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
        Locale locale = null;

        String code = reader.getAttribute( LOCALE_CODE_ATTRIBUTE );
        if ( code == null )
        {
            // Every child is visited, and each moveDown is paired with a moveUp, which leaves the
            // reader on the original node. If several locale children exist, the last valid one
            // wins.
            while ( reader.hasMoreChildren() )
            {
                reader.moveDown();

                String nodeName = reader.getNodeName();

                if ( LOCALE.equalsIgnoreCase( nodeName ) )
                {
                    try
                    {
                        locale = Locale.makeLocale( reader.getAttribute( LOCALE_CODE_ATTRIBUTE ) );
                    }
                    catch ( LocaleException e )
                    {
                        // When this code fails, the locale found so far is kept.
                        LOG.error( e );
                    }
                }

                reader.moveUp();
            }
        }
        else
        {
            try
            {
                locale = Locale.makeLocale( code );
            }
            catch ( LocaleException e )
            {
                LOG.error( e );
            }
        }

        return locale;
    }
}
