package org.brarimex.foundation3.solr.model.update;

import java.util.HashMap;
import java.util.Map;

/**
 * Atomic commands enumeration.
 *
 */
public enum CommandEnum {

    /**
     * Atomic set command.
     */
    SET("set"), 
    /**
     * Atomic add command.
     */
    ADD("add"), 
    /**
     * Atomic inc command.
     */
    INC("inc"),
    /**
     * Atomic remove command.
     */
    REM("rem"),
    /**
     * Atomic default command.
     */
    DEF("def");
    
    private String _command;
    
    /**
     * Private constructor.
     * 
     * @param command atomic command as string
     */
    private CommandEnum(String command) {
        this._command = command;
    }

    /**
     * Get atomic field.
     * 
     * @param value object to be set atomically
     * 
     * @return atomic field map
     */
    public Map<String, Object> getAtomicField(Object value) {
        // Returns a new single-entry map such as {"set": value}, the form Solr atomic updates
        // expect for a field. The value is stored as given, null included.
        Map<String, Object> result = new HashMap<String, Object>(1);
        result.put(this._command, value);
        return result;
    }

}
