/*
 * Holds the author, date and kind of a tracked revision, and stores the kind as an int code from 0
 * to 4 with a string name for each code. getRevisionTypeValue and setRevisionTypeFromValue
 * translate between code and name, so the two switches must keep the same pairs: 0 INSERTION, 1
 * DELETION, 2 FORMAT_CHANGE, 3 STYLE_DEFINITION_CHANGE, 4 MOVING.
 */
package org.brarimex.foundation3.placeables;

import java.util.Date;

public class RevisionInfo
{
    public static final String DELETION_REVISION_TYPE = "DELETION"; //$NON-NLS-1$

    public static final String FORMAT_CHANGE_REVISION_TYPE = "FORMAT_CHANGE"; //$NON-NLS-1$

    public static final String INSERTION_REVISION_TYPE = "INSERTION"; //$NON-NLS-1$

    public static final String MOVING_REVISION_TYPE = "MOVING"; //$NON-NLS-1$

    public static final String STYLE_DEFINITION_CHANGE_REVISION_TYPE =
            "STYLE_DEFINITION_CHANGE"; //$NON-NLS-1$
    private String _author;

    private int _revisionType;

    private Date _date;

    /**
     * Leaves author and date null and the code at 0, which reads back as INSERTION.
     */
    public RevisionInfo( )
    {
        super( );
    }

    /**
     * Accepts any int; codes outside 0 to 4 are stored as given.
     */
    public RevisionInfo( String author, int revisionType, Date date )
    {
        this._author = author;

        this._revisionType = revisionType;

        this._date = date;
    }

    public String getAuthor( )
    {
        return _author;
    }

    public Date getDate( )
    {
        return _date;
    }

    public int getRevisionType( )
    {
        return _revisionType;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public String getRevisionTypeValue( )
    {
        switch ( getRevisionType( ) )
        {
        case 0:
            return INSERTION_REVISION_TYPE;
        case 1:
            return DELETION_REVISION_TYPE;
        case 2:
            return FORMAT_CHANGE_REVISION_TYPE;
        case 3:
            return STYLE_DEFINITION_CHANGE_REVISION_TYPE;
        case 4:
            return MOVING_REVISION_TYPE;
        default:
            return null;
        }
    }

    public void setAuthor( String author )
    {
        _author = author;
    }

    public void setDate( Date date )
    {
        this._date = date;
    }

    /**
     * For example, "MOVING" stores 4 and then reads back as "MOVING". An unknown name leaves the
     * current code unchanged, and a null name throws NullPointerException from the string switch.
     */
    public void setRevisionTypeFromValue( String revisionType )
    {
        switch ( revisionType )
        {
        case INSERTION_REVISION_TYPE:
            setRevisionType( 0 );
            break;
        case DELETION_REVISION_TYPE:
            setRevisionType( 1 );
            break;
        case FORMAT_CHANGE_REVISION_TYPE:
            setRevisionType( 2 );
            break;
        case STYLE_DEFINITION_CHANGE_REVISION_TYPE:
            setRevisionType( 3 );
            break;
        case MOVING_REVISION_TYPE:
            setRevisionType( 4 );
            break;
        default:
            break;
        }
    }

    /**
     * Prints the numeric code, not its name.
     */
    @Override
    public String toString( )
    {
        return "RevisionInfo [_author=" + _author + ", _revisionType=" //$NON-NLS-1$//$NON-NLS-2$
                + _revisionType + ", _date=" + _date + "]"; //$NON-NLS-1$//$NON-NLS-2$
    }

    private void setRevisionType( int revisionType )
    {
        this._revisionType = revisionType;
    }
}
