package org.brarimex.foundation3.reader;

import org.brarimex.foundation3.callback.ImportImagesCallback;

/**
 * Read interface for multimedia file.
 */
public interface TbxImageReader
{
    /**
     * Read the images.
     * 
     * @param callback
     *            an object for tracking whether to terminate import, and
     *            to notify images for further processing on the client side.
     */
    public void readImages(ImportImagesCallback callback);

}
