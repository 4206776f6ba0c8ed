package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class TerminologyDescription {
    /**
     * Each constant carries a fixed camel-case string that getName returns. Callers that need a
     * text form of the type can use that string instead of the enum constant's own name.
     */
    public static enum TerminologyType {
        LAN_TERMINOLOGY("lanTerminology"),
        LOCAL_TERMINOLOGY("localTerminology"),
        TRM_HTTP_TERMINOLOGY("trmHttpTerminology"),
        TRM_SYNCHRONIZED_TERMINOLOGY("trmSynchronizedTerminology"),
        WFA_TERMINOLOGY("wfaTerminology"),
        WF_TERMINOLOGY("wfTerminology");

        /**
         * Set once by the enum constructor, for example "lanTerminology" for LAN_TERMINOLOGY, and
         * never changed.
         */
        private String _name;

        private TerminologyType(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }

    /**
     * Read-only value used when none has been set.
     */
    private static final boolean READONLY_DEFAULT_VALUE = true;

    private StorableFile _directory;

    private Boolean _obfuscateUrl;

    private String _password;

    private Boolean _primary;

    private String _projectShortCode;

    /**
     * A Boolean so that isReadOnly can tell "never set" from false. Both constructors call
     * setReadOnly with a primitive, so in practice it is set right away.
     */
    private Boolean _readOnly;

    private Locale _sourceLanguage;

    private Locale _targetLanguage;

    private String _terminologyName;

    private TerminologyType _terminologyType;

    private String _url;

    private String _username;

    @Deprecated
    public TerminologyDescription(Locale sourceLanguage, Locale targetLanguage, String terminologyName,
            TerminologyType terminologyType) {
        // Delegates with READONLY_DEFAULT_VALUE, so a terminology built this way is read-only.
        this(sourceLanguage, targetLanguage, terminologyName, terminologyType, READONLY_DEFAULT_VALUE);
    }

    public TerminologyDescription(Locale sourceLanguage, Locale targetLanguage, String terminologyName,
            TerminologyType terminologyType, boolean readonly) {
        // Source language, target language and type can only be set here, because their setters
        // are private. Later changes are limited to name, flags and connection fields.
        setSourceLanguage(sourceLanguage);
        setTargetLanguage(targetLanguage);
        setTerminologyName(terminologyName);
        setTerminologyType(terminologyType);
        setReadOnly(readonly);
    }

    /**
     * @return StorableFile pointing to a directory of a terminology or null if not present
     */
    public StorableFile getDirectory() {
        return _directory;
    }

    public Boolean getObfuscateUrl() {
        return _obfuscateUrl;
    }

    public String getPassword() {
        return _password;
    }

    public Boolean getPrimary() {
        return _primary;
    }

    public String getProjectShortCode() {
        return _projectShortCode;
    }

    public Locale getSourceLanguage() {
        return _sourceLanguage;
    }

    public Locale getTargetLanguage() {
        return _targetLanguage;
    }

    public String getTerminologyName() {
        return _terminologyName;
    }

    public TerminologyType getTerminologyType() {
        return _terminologyType;
    }

    public String getUrl() {
        return _url;
    }

    public String getUsername() {
        return _username;
    }

    public boolean isReadOnly() {
        // Unboxes the stored flag. The true fallback applies only while _readOnly is null, and
        // setReadOnly takes a primitive, so it can never clear the flag back to null.
        return _readOnly != null ? _readOnly : READONLY_DEFAULT_VALUE;
    }

    public void setDirectory(StorableFile directory) {
        _directory = directory;
    }

    public void setObfuscateUrl(Boolean obfuscateUrl) {
        _obfuscateUrl = obfuscateUrl;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setPrimary(Boolean primary) {
        _primary = primary;
    }

    public void setProjectShortCode(String projectShortCode) {
        _projectShortCode = projectShortCode;
    }

    /**
     * Autoboxes the primitive, so after any call isReadOnly returns exactly this value and never
     * the default.
     */
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setTerminologyName(String terminologyName) {
        _terminologyName = terminologyName;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public void setUsername(String username) {
        _username = username;
    }

    private void setSourceLanguage(Locale sourceLanguage) {
        _sourceLanguage = sourceLanguage;
    }

    private void setTargetLanguage(Locale targetLanguage) {
        _targetLanguage = targetLanguage;
    }

    private void setTerminologyType(TerminologyType terminologyType) {
        _terminologyType = terminologyType;
    }
}
