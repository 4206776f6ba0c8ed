/*
 * Holds two lists that TxlfValidatorImpl appends to through the getters: entries that passed and
 * entries that failed.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import java.util.ArrayList;
import java.util.List;

public class TxlfsValidationResult
{

    /**
     * The getters return these live lists, so a caller that adds or removes entries changes the
     * result itself.
     */
    List<TxlfValidationData> validTxlfs = new ArrayList<TxlfValidationData>();

    List<TxlfValidationData> invalidTxlfs = new ArrayList<TxlfValidationData>();

    public List<TxlfValidationData> getValidTxlfs()
    {
        return validTxlfs;
    }

    public void setValidTxlfs( List<TxlfValidationData> validTxlfs )
    {
        this.validTxlfs = validTxlfs;
    }

    public List<TxlfValidationData> getInvalidTxlfs()
    {
        return invalidTxlfs;
    }

    public void setInvalidTxlfs( List<TxlfValidationData> invalidTxlfs )
    {
        this.invalidTxlfs = invalidTxlfs;
    }
}
