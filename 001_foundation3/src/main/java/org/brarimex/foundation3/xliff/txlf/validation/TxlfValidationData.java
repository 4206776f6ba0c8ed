/*
 * Holds one file to check, its identifier and the error text that TxlfValidatorImpl writes back:
 * null after a passing check, otherwise a fixed message or the serialized error XML.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.io.File;

public class TxlfValidationData
{

    private File txlfFile;

    /**
     * Carried through validation unchanged; the validator never reads it.
     */
    private String fileId;

    /**
     * Overwritten by every validation run, so any value passed to the constructor is replaced.
     */
    private String validationError;

    public TxlfValidationData( File txlfFile, String fileId, String validationError )
    {
        this.txlfFile = txlfFile;
        this.fileId = fileId;
        this.validationError = validationError;
    }

    public File getTxlfFile()
    {
        return txlfFile;
    }

    public void setTxlfFile( File txlfFile )
    {
        this.txlfFile = txlfFile;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId( String fileId )
    {
        this.fileId = fileId;
    }

    public String getValidationError()
    {
        return validationError;
    }

    public void setValidationError( String validationError )
    {
        this.validationError = validationError;
    }
}
