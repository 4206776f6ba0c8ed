/*
 * Implementations supply validateInternal, which returns an error element. validateTxlfFile writes
 * that element as compact XML when it has content, and returns null when it is empty, meaning the
 * file passed.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

interface TxlfFileValidator
{
    public default String validateTxlfFile( File txlfFile ) throws IOException
    {
        Element errorElement = validateInternal( txlfFile );
        // An element with no child nodes and no text means no errors were found; a null element
        // here throws NullPointerException.
        if ( errorElement.hasContent() )
        {
            StringWriter stringWriter = new StringWriter();
            XMLWriter writer = new XMLWriter( stringWriter, OutputFormat.createCompactFormat() );
            writer.write( errorElement );
            return stringWriter.toString();
        }

        return null;
    }

    Element validateInternal( File txlfFile ) throws FileNotFoundException;
}
