package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class BlacklistDescription
{    
    /**
     * Each constant carries a fixed name string, returned by getName, which is separate from the
     * constant's own name().
     */
    public enum BlacklistType
    {
        LOCAL_BLACKLIST( "localBlacklist" ),

        REMOTE_BLACKLIST( "remoteBlacklist" );

        private String _name;
        
        BlacklistType( String name )
        {
            _name = name;
        }

        public String getName()
        {
            return _name;
        }
    }

    /**
     * Used by the deprecated constructor and by isReadOnly and isReadonly when no read-only flag
     * is stored.
     */
    private static final boolean READONLY_DEFAULT_VALUE = true;

    private Boolean _primary;

    private StorableFile _directory;

    private Boolean _obfuscateUrl;

    private String _blacklistName;

    private String _url;

    private BlacklistType _blacklistType;

    /**
     * Both constructors assign this through setReadonly, so it is non-null after construction; it
     * is null only when never assigned.
     */
    private Boolean _readOnly;

    private Locale _targetLanguage;
    
    /**
     * Same as the four-argument constructor with readonly passed as true.
     */
    @Deprecated
    public BlacklistDescription( Locale targetLanguage, String blacklistName, BlacklistType blacklistType )
    {
        this( targetLanguage, blacklistName, blacklistType, READONLY_DEFAULT_VALUE );
    }

    public BlacklistDescription( Locale targetLanguage, String blacklistName, BlacklistType blacklistType, boolean readonly )
    {
        setTargetLanguage( targetLanguage );
        setBlacklistName( blacklistName );
        setBlacklistType( blacklistType );
        setReadonly( readonly );
    }

    public String getBlacklistName()
    {
        return _blacklistName;
    }

    public BlacklistType getBlacklistType()
    {
        return _blacklistType;
    }

    public StorableFile getDirectory()
    {
        return _directory;
    }

    public Boolean getObfuscateUrl()
    {
        return _obfuscateUrl;
    }

    public Boolean getPrimary()
    {
        return _primary;
    }
    
    public Locale getTargetLanguage()
    {
        return _targetLanguage;
    }

    public String getUrl()
    {
        return _url;
    }

    public boolean isReadonly()
    {
        return _readOnly != null ? _readOnly.booleanValue() : READONLY_DEFAULT_VALUE;
    }

    /**
     * Same result as isReadonly; both spellings read the same field.
     */
    public boolean isReadOnly()
    {
        return _readOnly != null ? _readOnly.booleanValue() : READONLY_DEFAULT_VALUE;
    }
    
    public void setDirectory( StorableFile directory )
    {
        _directory = directory;
    }

    public void setObfuscateUrl( Boolean obfuscateUrl )
    {
        _obfuscateUrl = obfuscateUrl;
    }

    public void setPrimary( Boolean primary )
    {
        _primary = primary;
    }

    /**
     * Autoboxes the primitive, so after this call the stored flag is never null and the default no
     * longer applies.
     */
    public void setReadonly( boolean readonly )
    {
        _readOnly = readonly;
    }

    public void setUrl( String url )
    {
        _url = url;
    }

    private void setBlacklistName( String blacklistName )
    {
        _blacklistName = blacklistName;
    }

    private void setBlacklistType( BlacklistType blacklistType )
    {
        _blacklistType = blacklistType;
    }

    private void setTargetLanguage( Locale targetLanguage )
    {
        _targetLanguage = targetLanguage;
    }
}
