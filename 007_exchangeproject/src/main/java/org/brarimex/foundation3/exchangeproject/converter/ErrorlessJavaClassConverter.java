/*
 * Reads Class values through XStream's JavaClassConverter, but returns null with a warning when a
 * class name cannot be turned into a class, so an unknown type name does not stop the read. The
 * class loader reference is passed unchanged to the superclass, which uses it for the lookup.
 */
package org.brarimex.foundation3.exchangeproject.converter;

import com.thoughtworks.xstream.converters.extended.JavaClassConverter;
import com.thoughtworks.xstream.core.ClassLoaderReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorlessJavaClassConverter extends JavaClassConverter
{

    private static final Log LOG = LogFactory.getLog( ErrorlessJavaClassConverter.class );

    public ErrorlessJavaClassConverter( ClassLoaderReference classLoaderReference )
    {
        super( classLoaderReference );
    }

    @Override
    public Object fromString( String str )
    {
        try
        {
            if ( LOG.isTraceEnabled() )
            {
                LOG.trace( "Unmarshaling " + str );
            }

            return super.fromString( str );
        }
        catch ( Exception e )
        {
            if ( LOG.isWarnEnabled() )
            {
                LOG.warn( e );
            }
            return null;
        }
    }

    @Override
    public boolean canConvert( Class clazz )
    {
        boolean canConvert = super.canConvert( clazz );

        if ( LOG.isTraceEnabled() )
        {
            LOG.trace( "canConvert class " + clazz + ", " + canConvert );
        }

        return canConvert;
    }
}
