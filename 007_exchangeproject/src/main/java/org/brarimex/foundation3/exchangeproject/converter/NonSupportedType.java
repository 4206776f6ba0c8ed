package org.brarimex.foundation3.exchangeproject.converter;

/**
 * Non supported types go here
 */
public class NonSupportedType
{
}
