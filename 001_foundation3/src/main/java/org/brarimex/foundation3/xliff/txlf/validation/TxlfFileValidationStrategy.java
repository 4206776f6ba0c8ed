/*
 * Chooses which file validator TxlfFileValidatorFactory builds: STRICT or LOOSE.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

public enum TxlfFileValidationStrategy
{
    STRICT,
    LOOSE
}
