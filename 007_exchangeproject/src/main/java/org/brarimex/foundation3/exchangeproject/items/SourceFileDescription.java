/*
 * Describes one source file by its id and by one way to reach its content: a location with a
 * StorableFile, a location with a file name, or, deprecated, a URL. Every constructor sets the id.
 * Each constructor fills only its own other fields and leaves the rest null or false. There are no
 * setters, so values are fixed after construction.
 */
package org.brarimex.foundation3.exchangeproject.items;

public class SourceFileDescription {

    private boolean _accessibleByUser;

    private String _fileName;

    private LocationType _location;

    private String _sourceFileId;

    private String _sourceFileUrl;

    private StorableFile _storable;

    public SourceFileDescription(String sourceFileId, LocationType location, boolean accessibleByUser,
            StorableFile storable) {
        _sourceFileId = sourceFileId;
        _location = location;
        _accessibleByUser = accessibleByUser;
        _storable = storable;
    }

    /**
     * Only the id and URL are set here, so getLocation returns null and isAccessibleByUser returns
     * false.
     */
    @Deprecated
    public SourceFileDescription(String sourceFileId, String sourceFileUrl) {
        _sourceFileId = sourceFileId;
        _sourceFileUrl = sourceFileUrl;
    }

    /**
     * Same as the StorableFile variant, except the content is named by a plain file name and
     * getStorable returns null.
     */
    public SourceFileDescription(String sourceFileId, LocationType location, boolean accessibleByUser,
            String fileName) {
        _sourceFileId = sourceFileId;
        _location = location;
        _accessibleByUser = accessibleByUser;
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }

    public LocationType getLocation() {
        return _location;
    }

    public String getSourceFileId() {
        return _sourceFileId;
    }

    public String getSourceFileUrl() {
        return _sourceFileUrl;
    }

    public StorableFile getStorable() {
        return _storable;
    }

    public boolean isAccessibleByUser() {
        return _accessibleByUser;
    }
}
