package com.dornelix.general.core.api.xml;

/**
 * What a data writer writes its content through.
 */
public interface XXMLWriter
{
	/**
	 * Gives the text to write for a character, or null to write it as usual.
	 */
	public interface Replacer
	{
		public String replace( char character );
	}

	public void writeEscapedString( String string );

	public void writeEscapedString( String string, Replacer replacer );

	public void write( int value );

	public void write( double value );

	/**
	 * Writes the value as a child element through the tag's data writer.
	 */
	public void writeTag( XMLTag tag, Object value );
}
