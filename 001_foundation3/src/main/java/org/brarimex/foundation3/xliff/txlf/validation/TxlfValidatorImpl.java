/*
 * Validates a batch of files and sorts each entry into the valid or invalid list of a new
 * TxlfsValidationResult. The file validator is built once in the constructor from the strategy
 * field, so later changes to that field do not change the validator. Each entry's validationError
 * is overwritten: null when the file passes, a fixed message when the file is missing or checking
 * fails, and the serialized error XML otherwise. The caller's own entry objects go into the lists,
 * so the caller sees the updated errors.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class TxlfValidatorImpl implements TxlfValidator
{
    private static final String FILE_NOT_EXIST_ERROR = "File does not exist.";

    private static final String VALIDATION_ERROR = "File cannot be validated.";

    private TxlfFileValidator txlfFileValidator;

    /**
     * Field initializers run before the constructor body, so the factory call in the constructor
     * always receives STRICT.
     */
    private TxlfFileValidationStrategy txlfFileValidationStrategy = TxlfFileValidationStrategy.STRICT;

    public TxlfValidatorImpl()
    {
        this.txlfFileValidator = TxlfFileValidatorFactory.createInstance( getTxlfFileValidationStrategy() );
    }

    @Override
    public TxlfsValidationResult validate( List<TxlfValidationData> txlfsValidationData )
    {
        // A null list gives null rather than an empty result, while an empty list gives an empty
        // result with both lists empty.
        if ( txlfsValidationData == null )
        {
            return null;
        }

        TxlfsValidationResult txlfsValidationResult = new TxlfsValidationResult();

        if ( txlfsValidationData.isEmpty() )
        {
            return txlfsValidationResult;
        }

        for ( TxlfValidationData txlfValidationData : txlfsValidationData )
        {
            File file = txlfValidationData.getTxlfFile();
            // Checking existence first gives a missing file FILE_NOT_EXIST_ERROR without opening a
            // stream; a null file reference throws NullPointerException here, outside the try.
            if ( !file.exists() )
            {
                txlfValidationData.setValidationError( FILE_NOT_EXIST_ERROR );
                txlfsValidationResult.getInvalidTxlfs().add( txlfValidationData );
            }
            else
            {
                try
                {
                    // Null means the file passed, so this one value both clears the stored error
                    // for valid files and decides which list the entry joins.
                    String validationResult = getTxlfFileValidator().validateTxlfFile( file );
                    txlfValidationData.setValidationError( validationResult );
                    if ( validationResult == null )
                    {
                        txlfsValidationResult.getValidTxlfs().add( txlfValidationData );
                    }
                    else
                    {
                        txlfsValidationResult.getInvalidTxlfs().add( txlfValidationData );
                    }
                }
                catch ( IOException | RuntimeException e )
                {
                    if ( e instanceof FileNotFoundException )
                    {
                        txlfValidationData.setValidationError( FILE_NOT_EXIST_ERROR );
                    }
                    else
                    {
                        txlfValidationData.setValidationError( VALIDATION_ERROR );
                    }

                    txlfsValidationResult.getInvalidTxlfs().add( txlfValidationData );
                }
            }
        }

        return txlfsValidationResult;
    }

    private TxlfFileValidator getTxlfFileValidator()
    {
        return txlfFileValidator;
    }

    private void setTxlfFileValidator( TxlfFileValidator txlfFileValidator )
    {
        this.txlfFileValidator = txlfFileValidator;
    }

    private TxlfFileValidationStrategy getTxlfFileValidationStrategy()
    {
        return txlfFileValidationStrategy;
    }

    @SuppressWarnings( "unused" )
    private void setTxlfFileValidationStrategy( TxlfFileValidationStrategy txlfFileValidationStrategy )
    {
        this.txlfFileValidationStrategy = txlfFileValidationStrategy;
    }
}
