package com.lanratia.helper.ui.api.lookup;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that holds at most a given number of characters; an insert is cut short at
 * the limit.
 */
public class TextFieldLimiter extends PlainDocument
{
	private final int limit;

	public TextFieldLimiter( final int limit )
	{
		this.limit = limit;
	}

	@Override
	public void insertString( final int offset, final String str, final AttributeSet attr ) throws BadLocationException
	{
		if( str == null )
			return;
		final int room = limit - getLength();
		if( room > 0 )
			super.insertString( offset, str.length() > room ? str.substring( 0, room ) : str, attr );
	}
}
