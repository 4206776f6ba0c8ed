/*
 * Lets XStream read enum values without failing on names it does not recognise. unmarshal
 * delegates to EnumConverter and turns its IllegalArgumentException into a warning and a null
 * result. canConvert keeps the superclass's type test and only adds trace logging.
 */
package org.brarimex.foundation3.exchangeproject.converter;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.enums.EnumConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic converter for all enum classes
 */
public class ErrorlessEnumConverter extends EnumConverter
{

    private static final Log LOG = LogFactory.getLog( ErrorlessEnumConverter.class );

    @Override
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
        try
        {
            if ( LOG.isTraceEnabled() )
            {
                LOG.trace( "Unmarshaling ..." );
            }

            // EnumConverter resolves the element text with Enum.valueOf, which throws
            // IllegalArgumentException when no constant has that name.
            return super.unmarshal( reader, context );
        }
        catch ( IllegalArgumentException e )
        {
            if ( LOG.isWarnEnabled() )
            {
                LOG.warn( e );
            }
            // Null becomes the field value, so an unknown constant leaves the field empty instead
            // of stopping the whole read.
            return null;
        }
    }

    @Override
    public boolean canConvert( Class type )
    {
        boolean canConvert = super.canConvert( type );

        if ( LOG.isTraceEnabled() )
        {
            LOG.trace( "canConvert class " + type + ", " + canConvert );
        }

        return canConvert;
    }
}
