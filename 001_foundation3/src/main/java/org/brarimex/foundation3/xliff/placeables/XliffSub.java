package org.brarimex.foundation3.xliff.placeables;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.Sub;
import org.brarimex.foundation3.xliff.XliffDatatypeEnum;

/**
 * Sub which holds XLIFF specific attributes.
 */
public class XliffSub extends Sub {

    /**
     * The data type of the stored extracted textual information.
     */
    private String _datatype;

    /**
     * The paragraph which this substitution entry refers to.
     */
    private String _paragraphId;

    /**
     * The type of content stored in a {@code <sub/>}.
     */
    private String _type;

    /**
     * <p>
     * Creates a new instance of {@link XliffSub}.
     * </p>
     */
    public XliffSub() {
        super();
    }

    /**
     * <p>
     * Creates a new instance of {@link XliffSub}.
     * </p>
     * 
     * @param subId
     *            the sub id passed to {@link Sub}
     */
    public XliffSub(final String subId) {
        super(subId);
    }

    public String getDatatype() {
        return _datatype;
    }

    public String getParagraphId() {
        return _paragraphId;
    }

    public String getType() {
        return _type;
    }

    public void setDatatype(String datatype) {
        // Null or blank input is ignored and the previous datatype stays, so this setter can never
        // clear the field. Other values are stored normalized.
        if (StringUtils.isNotBlank(datatype)) {
            datatype = XliffDatatypeEnum.normalizeDatatype(datatype);

            _datatype = datatype;
        }
    }

    public void setParagraphId(final String paragraphId) {
        _paragraphId = paragraphId;
    }

    public void setType(final String type) {
        // A blank type, or one DefaultPlaceableTypes rejects, is dropped and the previous value
        // kept, so getType returns only accepted types or null.
        if (StringUtils.isNotBlank(type) && DefaultPlaceableTypes.isValidType(type)) {
            _type = type;
        }
    }
}
