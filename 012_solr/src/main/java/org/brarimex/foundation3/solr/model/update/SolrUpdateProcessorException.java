package org.brarimex.foundation3.solr.model.update;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The SolrUpdateProcessorException class is inner update processor exception.
 */
@Deprecated
public class SolrUpdateProcessorException extends IOException
{

    /**
     * A date format used in the exception message.
     */
    private static final DateFormat DATE_FORAMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * A serial version UID.
     */
    private static final long serialVersionUID = -5473924168667116979L;

    /**
     * Get serial version UID.
     * 
     * @return serial version UID
     */
    public static long getSerialversionuid()
    {
        return SolrUpdateProcessorException.serialVersionUID;
    }

    /**
     * A collection name.
     */
    private String _collectionName;

    /**
     * A count of documents.
     */
    private long _count;

    /**
     * A timestamp of the operation.
     */
    private long _timestamp;

    /**
     * Creates a new instance.
     */
    public SolrUpdateProcessorException(String collectionName, long timestamp, long count, Exception cause)
    {
        // The cause is required: getMessage dereferences getCause() and throws
        // NullPointerException when it is null.
        super(cause);
        _collectionName = collectionName;
        _timestamp = timestamp;
        _count = count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality and hash use only collection name, count and timestamp. Two exceptions with
        // different causes or stack traces compare equal.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        SolrUpdateProcessorException other = (SolrUpdateProcessorException) obj;
        if (_collectionName == null)
        {
            if (other._collectionName != null)
            {
                return false;
            }
        }
        else if (!_collectionName.equals(other._collectionName))
        {
            return false;
        }
        if (_count != other._count)
        {
            return false;
        }
        if (_timestamp != other._timestamp)
        {
            return false;
        }
        return true;
    }

    /**
     * Gets the collection name.
     * 
     * @return The collection name.
     */
    public String getCollectionName()
    {
        return _collectionName;
    }

    /**
     * @return the count
     */
    public long getCount()
    {
        return _count;
    }

    /**
     * Gets the message of exception.
     * 
     * @return The exception message.
     */
    @Override
    public String getMessage()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getName()).append(":");
        // The timestamp is read as milliseconds since the epoch and formatted in the JVM's default
        // time zone.
        Date date = new Date(this.getTimestamp());
        String formattedDate;
        synchronized (SolrUpdateProcessorException.DATE_FORAMT)
        {
            formattedDate = SolrUpdateProcessorException.DATE_FORAMT.format(date);
        }
        builder.append("date=").append(formattedDate).append(", ");
        builder.append("count=").append(this.getCount()).append(", ");
        builder.append("name=").append(this.getCollectionName()).append(", ");
        // Produces, for example, "<class>:date=<date>, count=3, name=docs,
        // reason=java.io.IOException:<cause message>".
        builder.append("reason=").append(this.getCause().getClass().getName()).append(":").append(this.getCause().getMessage());
        return builder.toString();
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp()
    {
        return _timestamp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_collectionName == null) ? 0 : _collectionName.hashCode());
        // Each long's high 32 bits are folded into its low ones, the same way Long.hashCode does
        // it.
        result = prime * result + (int) (_count ^ (_count >>> 32));
        result = prime * result + (int) (_timestamp ^ (_timestamp >>> 32));
        return result;
    }

    /**
     * Sets a collection name.
     * 
     * @param collectionName
     *            A collection name.
     */
    public void setCollectionName(String collectionName)
    {
        this._collectionName = collectionName;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(long count)
    {
        this._count = count;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(long timestamp)
    {
        this._timestamp = timestamp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString()
    {
        // Overrides Throwable.toString, so it shows the three fields but neither the message nor
        // the cause.
        return "SolrUpdateProcessorException [_count=" + _count + ", _collectionName=" + _collectionName + ", _timestamp=" + _timestamp + "]";
    }

}
