package com.dornelix.general.core.iapi.xml;

/**
 * Writes a string as the text of its element.
 */
public class XMLStringWriter extends XMLValueWriter
{
}
