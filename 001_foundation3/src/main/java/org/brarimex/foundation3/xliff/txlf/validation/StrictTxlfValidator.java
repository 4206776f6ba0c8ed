/*
 * Checks a file by opening it as a stream and passing it to an XliffValidator, returning its error
 * element; the factory builds it for STRICT, the strategy TxlfValidatorImpl uses.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffValidator;

class StrictTxlfValidator implements TxlfFileValidator
{
    private XliffValidator validator = new XliffValidator();

    private XliffValidator getValidator()
    {
        return validator;
    }

    @Override
    public Element validateInternal( File file )
        throws FileNotFoundException
    {
        // A missing or unreadable file fails in the FileInputStream constructor with
        // FileNotFoundException.
        return getValidator().validate( new FileInputStream( file ) );
    }
}
