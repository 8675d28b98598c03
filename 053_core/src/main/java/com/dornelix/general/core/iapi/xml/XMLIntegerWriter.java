package com.dornelix.general.core.iapi.xml;

/**
 * Writes an Integer as text.
 */
public class XMLIntegerWriter extends XMLValueWriter
{
}
