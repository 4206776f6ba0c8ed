/*
 * Holds a token string and its lifespan. The token loader adds the lifespan to an epoch-seconds
 * timestamp, so the lifespan is read as a count of seconds.
 */
package org.brarimex.foundation3.translationservice;

public class AuthToken
{
    private int _lifeSpan;

    private String _value;

    public AuthToken( String value, int lifeSpan )
    {
        _value = value;
        _lifeSpan = lifeSpan;
    }

    public int getLifeSpan()
    {
        return _lifeSpan;
    }

    public String getValue()
    {
        return _value;
    }

    public void setLifeSpan( int lifeSpan )
    {
        _lifeSpan = lifeSpan;
    }

    public void setValue( String value )
    {
        _value = value;
    }
}
