/*
 * Maps a strategy to a new validator instance: STRICT gives StrictTxlfValidator and LOOSE gives
 * LooseTxlfValidator.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

class TxlfFileValidatorFactory
{
    static TxlfFileValidator createInstance( TxlfFileValidationStrategy txlfFileValidationStrategy )
    {
        // A null strategy throws NullPointerException at the switch; the default branch returns
        // null only for a constant other than these two.
        switch ( txlfFileValidationStrategy )
        {
            case STRICT:
                return new StrictTxlfValidator();
            case LOOSE:
                return new LooseTxlfValidator();
            default:
                return null;
        }
    }
}
