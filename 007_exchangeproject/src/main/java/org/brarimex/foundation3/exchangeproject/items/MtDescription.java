/*
 * Holds machine translation settings. Every value is passed to the single twelve-argument
 * constructor and copied into its field by a private setter, so afterwards the fields can only be
 * read through the public getters. For each of three engines it holds an enabled flag and a
 * primary flag. It also keeps credential strings for two of the engines and three general flags.
 */
package org.brarimex.foundation3.exchangeproject.items;

public class MtDescription
{
    private boolean _alwaysPerformMt;

    /**
     * Credential text is kept as given and returned unchanged by its getter.
     */
    private String _apiKeyGoogle;

    private boolean _enabledGoogle;

    private boolean _enabledInTranslateAllActions;

    private boolean _enabledMicrosoft;

    private boolean _enabledWorldLingo;

    private boolean _isGooglePrimary;

    private boolean _isMicrosoftPrimary;

    private boolean _isWorldLingoPrimary;

    private String _msClientID;

    private String _msClientSecret;

    private boolean _removeMtScore;

    /**
     * Parameter order differs from field order. First come the translate-all and always-perform
     * flags, then three enabled flags, then three primary flags, then three strings, then
     * removeMtScore. Many neighbouring parameters share the boolean type, so swapped arguments
     * still compile.
     */
    public MtDescription( boolean enabledInTranslateAllActions, boolean alwaysPerformMt, boolean enabledGoogle,
            boolean enabledMicrosoft, boolean enabledWorldLingo, boolean isGooglePrimary, boolean isMicrosoftPrimary,
            boolean isWorldLingoPrimary, String apiKeyGoogle, String msClientID, String msClientSecret,
            boolean removeMtScore )
    {
        // Values are stored as given. No check ties a primary flag to its enabled flag or limits
        // how many primary flags are true, and the credential strings may be null.
        setEnabledInTranslateAllActions( enabledInTranslateAllActions );
        setAlwaysPerformMt( alwaysPerformMt );
        setEnabledGoogle( enabledGoogle );
        setEnabledMicrosoft( enabledMicrosoft );
        setEnabledWorldLingo( enabledWorldLingo );

        setGooglePrimary( isGooglePrimary );
        setMicrosoftPrimary( isMicrosoftPrimary );
        setWorldLingoPrimary( isWorldLingoPrimary );
        setApiKeyGoogle( apiKeyGoogle );
        setMsClientID( msClientID );
        setMsClientSecret( msClientSecret );
        setRemoveMtScore( removeMtScore );
    }

    public String getApiKeyGoogle()
    {
        return _apiKeyGoogle;
    }

    public String getMsClientID()
    {
        return _msClientID;
    }

    public String getMsClientSecret()
    {
        return _msClientSecret;
    }

    public boolean isAlwaysPerformMt()
    {
        return _alwaysPerformMt;
    }

    public boolean isEnabledGoogle()
    {
        return _enabledGoogle;
    }

    public boolean isEnabledInTranslateAllActions()
    {
        return _enabledInTranslateAllActions;
    }

    public boolean isEnabledMicrosoft()
    {
        return _enabledMicrosoft;
    }

    public boolean isEnabledWorldLingo()
    {
        return _enabledWorldLingo;
    }

    public boolean isGooglePrimary()
    {
        return _isGooglePrimary;
    }

    public boolean isMicrosoftPrimary()
    {
        return _isMicrosoftPrimary;
    }

    public boolean isRemoveMtScore()
    {
        return _removeMtScore;
    }

    public boolean isWorldLingoPrimary()
    {
        return _isWorldLingoPrimary;
    }

    private void setAlwaysPerformMt( boolean alwaysPerformMt )
    {
        _alwaysPerformMt = alwaysPerformMt;
    }

    private void setApiKeyGoogle( String apiKeyGoogle )
    {
        _apiKeyGoogle = apiKeyGoogle;
    }

    private void setEnabledGoogle( boolean enabledGoogle )
    {
        _enabledGoogle = enabledGoogle;
    }

    private void setEnabledInTranslateAllActions( boolean enabledInTranslateAllActions )
    {
        _enabledInTranslateAllActions = enabledInTranslateAllActions;
    }

    private void setEnabledMicrosoft( boolean enableMicrosoft )
    {
        _enabledMicrosoft = enableMicrosoft;
    }

    private void setEnabledWorldLingo( boolean enabledWorldLingo )
    {
        _enabledWorldLingo = enabledWorldLingo;
    }

    private void setGooglePrimary( boolean isGooglePrimary )
    {
        _isGooglePrimary = isGooglePrimary;
    }

    private void setMicrosoftPrimary( boolean isMicrosoftPrimary )
    {
        _isMicrosoftPrimary = isMicrosoftPrimary;
    }

    private void setMsClientID( String msClientID )
    {
        _msClientID = msClientID;
    }

    private void setMsClientSecret( String msClientSecret )
    {
        _msClientSecret = msClientSecret;
    }

    private void setRemoveMtScore( boolean removeMtScore )
    {
        _removeMtScore = removeMtScore;
    }

    private void setWorldLingoPrimary( boolean isWorldLingoPrimary )
    {
        _isWorldLingoPrimary = isWorldLingoPrimary;
    }
}
