/*
 * Describes one reference file. It is found either by a location plus a StorableFile, by a
 * location plus a file name, or, through the deprecated constructor, by a URL alone. Each
 * constructor fills only its own fields, and no setters exist, so callers must check which getters
 * return non-null.
 */
package org.brarimex.foundation3.exchangeproject.items;

public class ReferenceFileDescription {

    private boolean _accessibleByUser;

    private String _fileName;

    private String _fileUrl;

    private LocationType _location;

    private StorableFile _storable;

    public ReferenceFileDescription(LocationType location, boolean accessibleByUser, StorableFile storable) {
        _location = location;
        _accessibleByUser = accessibleByUser;
        _storable = storable;
    }

    public ReferenceFileDescription(LocationType location, boolean accessibleByUser, String fileName) {
        _location = location;
        _accessibleByUser = accessibleByUser;
        _fileName = fileName;
    }

    /**
     * Sets only the URL, so location stays null and accessibleByUser stays false.
     */
    @Deprecated
    public ReferenceFileDescription(String fileUrl) {
        _fileUrl = fileUrl;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getFileUrl() {
        return _fileUrl;
    }

    public LocationType getLocation() {
        return _location;
    }

    public StorableFile getStorable() {
        return _storable;
    }

    public boolean isAccessibleByUser() {
        return _accessibleByUser;
    }
}
