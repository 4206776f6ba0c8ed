package org.brarimex.foundation3.callback;

/**
 * This for notify percentage and to cancel the import.
 */
public interface ImportCallback
{
    /**
     * Get the total terms in import
     * 
     * @return the total terms in import
     */
    public int getTotalTerms();
    
    /**
     * Notify about the percentage imported.
     * 
     * @param percentage
     *            the percentage imported
     */
    public void handlePercentage(int percentage);
    
    /**
     * Notify with the termEntry after validation
     * 
     * @param termEntry
     *            the termEntry
     */
    public void handleTermEntry(Object termEntry);
    
    /**
     * Check if the import process is flagged for cancelation.
     * 
     * @return whether the import process should terminate
     */
    public default boolean isImportCanceled()
    {
        // The default answers false, so an import runs to completion unless an implementation
        // overrides this to report cancellation.
        return false;
    }
    
}
