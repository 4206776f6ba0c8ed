package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class TmDescription {
    /**
     * String values a caller can pass as tmType. The constructor stores whatever string it
     * receives and does not compare it with these constants.
     */
    public static final String GLTM_DESCRIPTOR_TYPE = "gltm";
    public static final String HTTP_DESCRIPTOR_TYPE = "http";
    public static final String LAN_DESCRIPTOR_TYPE = "lan";
    public static final String LOCAL_DESCRIPTOR_TYPE = "local";
    public static final String WFA_TYPE = "wfa";

    /**
     * A primitive, so it is false until setEncryptedConnection is called.
     */
    private boolean _encryptedConnection;

    private Boolean _obfuscateUrl;

    private Boolean _primary;

    /**
     * Always assigned by the constructor, so there is no unset state to default.
     */
    private boolean _readOnly;

    private Locale _sourceLanguage;

    private Locale _targetLanguage;

    private StorableFile _tmDirectory;

    private String _tmName;

    /**
     * Free-form string rather than an enum, so any value, including null, is kept as given.
     */
    private String _tmType;

    private String _url;

    public TmDescription(Locale sourceLanguage, Locale targetLanguage, String tmName, String tmType,
            boolean readOnly) {
        // Languages, name and type have private setters, so they can only be set here.
        setSourceLanguage(sourceLanguage);
        setTargetLanguage(targetLanguage);
        setTmName(tmName);
        setTmType(tmType);
        setReadOnly(readOnly);
    }

    public Boolean getObfuscateUrl() {
        return _obfuscateUrl;
    }

    public Boolean getPrimary() {
        return _primary;
    }

    public Locale getSourceLanguage() {
        return _sourceLanguage;
    }

    public Locale getTargetLanguage() {
        return _targetLanguage;
    }

    public StorableFile getTmDirectory() {
        return _tmDirectory;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getTmType() {
        return _tmType;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isEncryptedConnection() {
        return _encryptedConnection;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setEncryptedConnection(boolean encryptConnection) {
        _encryptedConnection = encryptConnection;
    }

    public void setObfuscateUrl(Boolean obfuscateUrl) {
        _obfuscateUrl = obfuscateUrl;
    }

    public void setPrimary(Boolean primary) {
        _primary = primary;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setTmDirectory(StorableFile tmDir) {
        _tmDirectory = tmDir;
    }

    public void setUrl(String url) {
        _url = url;
    }

    private void setSourceLanguage(Locale sourceLanguage) {
        _sourceLanguage = sourceLanguage;
    }

    private void setTargetLanguage(Locale targetLanguage) {
        _targetLanguage = targetLanguage;
    }

    private void setTmName(String tmName) {
        _tmName = tmName;
    }

    private void setTmType(String tmType) {
        _tmType = tmType;
    }
}
