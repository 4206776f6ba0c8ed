/*
 * Keeps the creation tool's name and version, a string-to-string property map and a modification
 * date. The date is held only as text in DATE_FORMAT. setModificationDate formats a Date into that
 * text and getModificationDate parses it back, both through createDateFormat, so the two always
 * share the pattern.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Miscellaneous items for exchange
 */
public class MiscItem
    implements ExchangeableItem
{
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    private static final Log LOG = LogFactory.getLog( MiscItem.class );

    private String _modificationDate;

    /**
     * Starts as an empty HashMap; setProperties can replace it, including with null.
     */
    private Map<String, String> _properties;

    private String _toolName;

    private String _toolVersion;

    public MiscItem()
    {
        setProperties( new HashMap<String, String>() );
    }

    public String getCreationToolName()
    {
        return _toolName;
    }

    public String getCreationToolVersion()
    {
        return _toolVersion;
    }

    public Date getModificationDate()
    {
        Date date = null;

        String storedDate = getModificationDateInternal();

        if ( storedDate != null )
        {
            try
            {
                // Seconds are the finest unit in the pattern, so a date set with 750 milliseconds
                // reads back without them. The Z offset keeps the instant the same across time
                // zones.
                date = createDateFormat().parse( getModificationDateInternal() );
            }
            catch ( ParseException e )
            {
                // Text that cannot be parsed is logged, and null is returned, the same result as
                // when no date was ever set.
                LOG.error( e, e );
            }
        }

        return date;
    }

    public Map<String, String> getProperties()
    {
        return _properties;
    }

    public void setCreationToolName( String creationToolName )
    {
        _toolName = creationToolName;
    }

    public void setCreationToolVersion( String creationToolVersion )
    {
        _toolVersion = creationToolVersion;
    }

    /**
     * @param date
     *            - can not be null, otherwise an IllegalArgumentException will be thrown
     */
    public void setModificationDate( Date date )
    {
        if ( date == null )
        {
            throw new IllegalArgumentException( "Null value not allowed" ); //$NON-NLS-1$
        }

        String convertedDate = createDateFormat().format( date );
        setModificationDateInternal( convertedDate );
    }

    public void setProperties( Map<String, String> properties )
    {
        _properties = properties;
    }

    private SimpleDateFormat createDateFormat()
    {
        // A new formatter is made for each call because SimpleDateFormat keeps mutable state
        // during format and parse. Locale.US keeps the output independent of the JVM's default
        // locale.
        return new SimpleDateFormat( DATE_FORMAT, Locale.US );
    }

    private String getModificationDateInternal()
    {
        return _modificationDate;
    }

    private void setModificationDateInternal( String date )
    {
        _modificationDate = date;
    }
}
