package org.brarimex.foundation3.solr.model.update;

/**
 * The RevisionCommand enum
 *
 */
public enum RevisionCommand
{

    /**
     * State document, add, update and etc.
     */
    ADD(0, "add"),

    /**
     * Delete document, used to revert addition.
     */
    DELETE(1, "del"),

    /**
     * Remove document, only setting delete flag and visibility.
     */
    REMOVE(2, "rmv"),
    
    /**
     * Set visibility and flag using session from revision document.
     */
    ROLLBACK(3, "rlb");
    
    /**
     * Get revision command by code.
     * 
     * @param code
     *            the command code
     * 
     * @return command enum or null
     */
    public static final RevisionCommand fromCode(int code)
    {
        // Linear scan over the constants. An unknown code returns null rather than throwing.
        for (RevisionCommand cmd : RevisionCommand.values())
        {
            if (cmd.code() == code)
            {
                return cmd;
            }
        }
        return null;
    }
    
    /**
     * Get revision command by param.
     * 
     * @param param
     *            the param value from request
     * 
     * @return command enum or null
     */
    public static final RevisionCommand fromParam(String param)
    {
        if (null != param)
        {
            // Exact, case-sensitive match on the short param such as "del". Null or unknown input
            // returns null.
            for (RevisionCommand cmd : RevisionCommand.values())
            {
                if (cmd.param().equals(param))
                {
                    return cmd;
                }
            }
        }        
        return null;
    }

    /**
     * Command code.
     */
    private final byte _code;
    
    /**
     * Command parameter.
     */
    private final String _param;

    /**
     * Creates a new instance.
     * 
     * @param code
     *            Command code.
     * @param param
     *            Command request parameter.
     */
    RevisionCommand(int code, String param)
    {
        // Codes are stored as a byte, so only values from -128 to 127 survive. code() widens them
        // back to int.
        this._code = (byte) code;
        this._param = param;
    }

    /**
     * @return the _code
     */
    public int code()
    {
        return _code;
    }

    /**
     * @return the _param
     */
    public String param()
    {
        return _param;
    }

}
