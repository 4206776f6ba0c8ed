package org.brarimex.foundation3.callback;

public interface ImportImagesCallback
{
    /**
     * Notify with an image read during the import
     * 
     * @param image
     *            the image
     */
    public abstract void handleImage(Object image);
    
    /**
     * Check if the import process is flagged for cancelation.
     * 
     * @return whether the import process should terminate
     */
    public default boolean isImportCanceled()
    {
        // The default never cancels. Override it to let an image import stop early.
        return false;
    }
}
