/*
 * Checks a file by opening it as a stream and passing it to a TransStudioXliffValidator, returning
 * that validator's error element; the factory builds it for the LOOSE strategy.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.TransStudioXliffValidator;

class LooseTxlfValidator implements TxlfFileValidator
{
    private TransStudioXliffValidator validator = new TransStudioXliffValidator();

    private TransStudioXliffValidator getValidator()
    {
        return validator;
    }

    @Override
    public Element validateInternal( File file )
        throws FileNotFoundException
    {
        // FileInputStream throws FileNotFoundException for a missing or unreadable file, and that
        // reaches the caller before validation runs.
        return getValidator().validate( new FileInputStream( file ) );
    }

}
