package org.brarimex.foundation3.xliff.txlf.validation;

import java.util.List;

/**
 * Each entry ends up in exactly one of the result's two lists.
 */
public interface TxlfValidator
{
    /**
     * Validates the TXLF files.
     *
     * @param txlfsValidationData
     *            TXLF files to validate
     * @return {@link TxlfsValidationResult} containing the valid and invalid lists
     */
    public TxlfsValidationResult validate( List<TxlfValidationData> txlfsValidationData );

}
