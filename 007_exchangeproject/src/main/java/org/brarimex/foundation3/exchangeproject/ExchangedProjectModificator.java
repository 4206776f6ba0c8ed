package org.brarimex.foundation3.exchangeproject;

import java.util.Map;

import org.brarimex.foundation3.exchangeproject.items.StorableFile;

/**
 * The interface to define method which has to be implemented in order to be able to modify an {@link ExchangedProject}
 * together with its extracted files.
 * 
 */
public interface ExchangedProjectModificator
{
    /**
     * Modifies the given {@link ExchangedProject} and its extracted files.
     * 
     * @param exchangedProject
     *            The object which is imported and which can be modified.
     * @param extractedFilesMap
     *            The Map of extracted files which can be modified.
     */
    void modify( ExchangedProject exchangedProject, Map<String, StorableFile> extractedFilesMap );
}
