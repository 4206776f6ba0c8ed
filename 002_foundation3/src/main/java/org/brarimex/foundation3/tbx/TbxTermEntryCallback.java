/*
 * Receives notice of each change that TbxTermEntry makes through its marker-based add, remove and
 * update methods, after the XML has changed, with the same arguments as the call.
 */
package org.brarimex.foundation3.tbx;

public interface TbxTermEntryCallback {

    public void addDescription(String parentID, String markerID, String tbxDescriptionType, String value);

    public void addLanguage(String markerID, String language);

    /**
     * comment reaches the callback here although TbxTermEntry does not store it in the XML.
     */
    public void addTerm(String languageID, String markerID, String value, String comment);

    public void addTermNote(String languageID, String markerID, String type, String value);

    public void createTermEntry();

    public void removeDescription(String markerID);

    public void removeLanguage(String markerID);

    public void removeTerm(String markerID);

    public void removeTermNote(String markerID);

    public void updateDescription(String markerID, String newValue, String tbxDescriptionTypes);

    public void updateLanguage(String markerID, String newValue);

    /**
     * Called by TbxTermEntry.updateTermNote.
     */
    public void updateNote(String markerID, String newValue);

    public void updateTerm(String markerID, String newValue, String comment);
}
