/*
 * Receives import progress percentages and each parsed term entry, and supplies a total term
 * count.
 */
package org.brarimex.foundation3.tbx.io;

import org.brarimex.foundation3.tbx.TbxTermEntry;

public interface TbxImportCallback {
    public void handlePercentage(int percentage);

    public void handleTbxTermEntry(TbxTermEntry entry);

    public int getTotalTerms();
}
