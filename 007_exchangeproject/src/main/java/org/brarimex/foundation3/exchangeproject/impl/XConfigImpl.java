/*
 * Exposes a fixed set of XStream configuration calls through the XConfig interface. Each call is
 * forwarded, with the same arguments, to the single XStream instance given at construction.
 * getXStream returns that same instance, so settings made through this object and through the
 * returned XStream are shared. They affect every later read or write done with it.
 */
package org.brarimex.foundation3.exchangeproject.impl;

import com.thoughtworks.xstream.XStream;

import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Implementation of {@link XConfig}
 */
public class XConfigImpl
    implements XConfig
{
    /**
     * Set once in the constructor; no method outside the class can replace it.
     */
    private XStream _xsteam;

    public XConfigImpl( XStream xstream )
    {
        // A null XStream is rejected at once, so every forwarding method can use the field without
        // a check. The message text comes from Messages under key XConfigImpl.0.
        if ( xstream == null )
        {
            throw new RuntimeException( Messages.getString( "XConfigImpl.0" ) ); //$NON-NLS-1$
        }

        setXsteamInternal( xstream );
    }

    public void addImplicitCollection( Class<?> ownerType, String fieldName )
    {
        getXsteamInternal().addImplicitCollection( ownerType, fieldName );
    }

    public void addImplicitCollection( Class<?> ownerType, String fieldName, Class<?> itemType )
    {
        getXsteamInternal().addImplicitCollection( ownerType, fieldName, itemType );
    }

    public void addImplicitCollection( Class<?> ownerType, String fieldName, String itemFieldName, Class<?> itemType )
    {
        getXsteamInternal().addImplicitCollection( ownerType, fieldName, itemFieldName, itemType );
    }

    public void addImplicitMap( Class<?> ownerType, String fieldName, Class<?> itemType, String keyFieldName )
    {
        getXsteamInternal().addImplicitMap( ownerType, fieldName, itemType, keyFieldName );
    }

    public void addImplicitMap( Class<?> ownerType, String fieldName, String itemFieldName, Class<?> itemType,
            String keyFieldName )
    {
        getXsteamInternal().addImplicitMap( ownerType, fieldName, itemFieldName, itemType, keyFieldName );
    }

    public void alias( String name, Class<?> type )
    {
        getXsteamInternal().alias( name, type );

    }

    public void aliasField( String alias, Class<?> definedIn, String fieldName )
    {
        getXsteamInternal().aliasField( alias, definedIn, fieldName );
    }

    public void aliasType( String name, Class<?> type )
    {
        getXsteamInternal().aliasType( name, type );
    }
    
    /**
     * Returns the field itself, so callers configure and use the same object this class forwards
     * to.
     */
    public XStream getXStream()
    {
        return getXsteamInternal();
    }

    public void omitField( Class<?> definedIn, String fieldName )
    {
        getXsteamInternal().omitField( definedIn, fieldName );
    }

    public void useAttributeFor( Class<?> type )
    {
        getXsteamInternal().useAttributeFor( type );
    }

    public void useAttributeFor( Class<?> definedIn, String fieldName )
    {
        getXsteamInternal().useAttributeFor( definedIn, fieldName );
    }

    public void useAttributeFor( String fieldName, Class<?> type )
    {
        getXsteamInternal().useAttributeFor( fieldName, type );
    }

    private XStream getXsteamInternal()
    {
        return _xsteam;
    }

    private void setXsteamInternal( XStream xsteam )
    {
        _xsteam = xsteam;
    }
}
