package org.brarimex.foundation3.exchangeproject.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link NonSupportedType}, the type that elements of unknown classes are mapped to.
 * Such elements are read as null and nothing is written for them.
 */
public class NonSupportedTypeConverter
    implements Converter
{
    @SuppressWarnings("rawtypes")
    public boolean canConvert( Class clazz )
    {
        return NonSupportedType.class.equals( clazz );
    }

    /**
     * Writes nothing.
     */
    public void marshal( Object value, HierarchicalStreamWriter writer, MarshallingContext context )
    {
    }

    /**
     * Skips the element and returns null.
     */
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
        return null;
    }
}
