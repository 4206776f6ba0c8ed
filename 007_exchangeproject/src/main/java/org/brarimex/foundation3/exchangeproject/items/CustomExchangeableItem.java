/*
 * Exchangeable item holding a list of files and one string. Both are null until set, both are
 * stored and returned as given, and the two are not linked.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

/**
 * Custom exchangeable item holding files and string content
 */
public class CustomExchangeableItem 
    implements ExchangeableItem
{    
    /**
     * Constant string values; nothing in this class reads them.
     */
    @Deprecated
    public static final String REF_FILES = "reference files";
    
    public static final String INSTRUCTIONS = "instructions";
    
    public static final String BACKGROUND_INSTRUCTIONS = "backgroundInstructions";
    
    private List<StorableFile> _files;
    
    private String _stringContent;

    /**
     * Returns the stored list itself, so changes to it change this item.
     */
    public List<StorableFile> getFileContent()
    {
        return _files;
    }

    public String getStringContent()
    {
        return _stringContent;
    }

    public void setFileContent( List<StorableFile> files )
    {
        _files = files;
    }

    public void setStringContent( String stringContent )
    {
        _stringContent = stringContent;
    }
}
