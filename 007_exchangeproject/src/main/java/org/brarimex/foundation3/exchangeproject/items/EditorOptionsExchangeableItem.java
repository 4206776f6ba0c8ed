/*
 * Carries a set of editor options as plain boolean flags plus one integer configuration id. Each
 * boolean starts false, so a new item has every flag off. The id starts at
 * NEXT_GEN_CONFIG_ID_DEFAULT_NOT_SET_VALUE. The setters store what they receive without checks.
 */
package org.brarimex.foundation3.exchangeproject.items;

public class EditorOptionsExchangeableItem
    implements ExchangeableItem
{
    /**
     * Sentinel -1 marking that no configuration id has been chosen; a stored id of -1 cannot be
     * told apart from "not set".
     */
    public static final int NEXT_GEN_CONFIG_ID_DEFAULT_NOT_SET_VALUE = -1;
    
    private boolean _disableFilePreview;
    
    private boolean _disableLockSegment;
    
    private boolean _disableMachineTransation;
    
    private boolean _disableTranslationPreview;
    
    private boolean _enableQueryManagement;
    
    private boolean _hideMtScore;
    
    private boolean _hideSegmentHistory;
    
    private boolean _hideTranslationNotes;
    
    /**
     * The field initialiser runs before any constructor body, so the id is -1 for any item on
     * which setNextGenConfigId was never called.
     */
    private int _nextGenConfigId = NEXT_GEN_CONFIG_ID_DEFAULT_NOT_SET_VALUE;

    /**
     * Callers should compare the result with NEXT_GEN_CONFIG_ID_DEFAULT_NOT_SET_VALUE before using
     * it as an id.
     */
    public int getNextGenConfigId()
    {
        return _nextGenConfigId;
    }

    public boolean isDisableFilePreview()
    {
        return _disableFilePreview;
    }

    public boolean isDisableLockSegment()
    {
        return _disableLockSegment;
    }

    public boolean isDisableMachineTransation()
    {
        return _disableMachineTransation;
    }

    public boolean isDisableTranslationPreview()
    {
        return _disableTranslationPreview;
    }

    public boolean isEnableQueryManagement()
    {
        return _enableQueryManagement;
    }

    public boolean isHideMtScore()
    {
        return _hideMtScore;
    }

    public boolean isHideSegmentHistory()
    {
        return _hideSegmentHistory;
    }

    public boolean isHideTranslationNotes()
    {
        return _hideTranslationNotes;
    }

    public void setDisableFilePreview( boolean disableFilePreview )
    {
        _disableFilePreview = disableFilePreview;
    }

    public void setDisableLockSegment( boolean disableLockSegment )
    {
        _disableLockSegment = disableLockSegment;
    }

    public void setDisableMachineTransation( boolean disableMachineTransation )
    {
        _disableMachineTransation = disableMachineTransation;
    }

    public void setDisableTranslationPreview( boolean disableTranslationPreview )
    {
        _disableTranslationPreview = disableTranslationPreview;
    }

    public void setEnableQueryManagement( boolean enableQueryManagement )
    {
        _enableQueryManagement = enableQueryManagement;
    }

    public void setHideMtScore( boolean hideMtScore )
    {
        _hideMtScore = hideMtScore;
    }

    public void setHideSegmentHistory( boolean hideSegmentHistory )
    {
        _hideSegmentHistory = hideSegmentHistory;
    }

    public void setHideTranslationNotes( boolean hideTranslationNotes )
    {
        _hideTranslationNotes = hideTranslationNotes;
    }
    
    /**
     * Passing -1 puts the item back into the not-set state.
     */
    public void setNextGenConfigId( int nextGenConfigId )
    {
        _nextGenConfigId = nextGenConfigId;
    }
}
