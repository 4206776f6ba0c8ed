/*
 * A narrow view of XStream's mapping setup, covering aliases, implicit collections and maps,
 * omitted fields and attribute mapping, used by each per-type XConfig class. ReaderWriterCommon
 * passes an XConfigImpl wrapping its XStream.
 */
package org.brarimex.foundation3.exchangeproject;

public interface XConfig
{
	public void addImplicitCollection( Class< ? > ownerType, String fieldName );

	public void addImplicitCollection( Class< ? > ownerType, String fieldName, Class< ? > itemType );

	public void addImplicitCollection( Class< ? > ownerType, String fieldName, String itemFieldName, Class< ? > itemType );

	public void alias( String alias, Class< ? > type );

	public void aliasField( String alias, Class< ? > definedIn, String fieldName );

	public void aliasType( String alias, Class< ? > type );

	public void omitField( Class< ? > definedIn, String fieldName );

	public void useAttributeFor( Class< ? > type );

	public void useAttributeFor( Class< ? > definedIn, String fieldName );

	public void useAttributeFor( String alias, Class< ? > type );

	/**
	 * Parameters mirror XStream's addImplicitMap, where keyFieldName names the item field that
	 * supplies each entry's key.
	 */
	public void addImplicitMap( Class< ? > ownerType, String fieldName, Class< ? > itemType, String keyFieldName );

	public void addImplicitMap( Class< ? > ownerType, String fieldName, String itemFieldName, Class< ? > itemType, String keyFieldName );
}
