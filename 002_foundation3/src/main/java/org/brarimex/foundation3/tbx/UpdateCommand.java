package org.brarimex.foundation3.tbx;

/**
 * One edit of a term entry, applied by TbxTermEntry.update. The marker IDs name the element to
 * change and, for additions, the element that receives the new one.
 */
public class UpdateCommand {

    /**
     * What the command does.
     */
    public enum CommandEnum {
        ADD, UPDATE, REMOVE
    }

    /**
     * Which kind of element the command works on.
     */
    public enum TypeEnum {
        LANG, DESCRIP, TERM, NOTE
    }

    private CommandEnum _commandEnum;

    private TypeEnum _typeEnum;

    private String _markerId;

    private String _parentMarkerId;

    private String _value;

    private String _subType;

    private String _comment;

    /**
     * @param subType
     *            the description or note type, if any
     * @param comment
     *            passed on to the callback of term commands
     */
    public UpdateCommand(CommandEnum commandEnum, TypeEnum typeEnum, String markerId, String parentMarkerId,
            String value, String subType, String comment) {
        _commandEnum = commandEnum;
        _typeEnum = typeEnum;
        _markerId = markerId;
        _parentMarkerId = parentMarkerId;
        _value = value;
        _subType = subType;
        _comment = comment;
    }

    public CommandEnum getCommandEnum() {
        return _commandEnum;
    }

    public TypeEnum getTypeEnum() {
        return _typeEnum;
    }

    public String getMarkerId() {
        return _markerId;
    }

    public String getParentMarkerId() {
        return _parentMarkerId;
    }

    public String getValue() {
        return _value;
    }

    public String getSubType() {
        return _subType;
    }

    public String getComment() {
        return _comment;
    }
}
