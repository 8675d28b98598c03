/*
 * Keeps one string that setText changes only inside an undoable transaction, and adds that string
 * to the document's XML tags for saving and loading.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.core.iapi.DocumentModel;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/**
 * A document holding one text, changed through undoable transactions.
 */
public class NoteDocument extends DocumentModel
{
	private static final XMLTag cTextTag = new XMLStringTag( "text" );

	/**
	 * Starts empty, so undoing the first edit returns the text to "".
	 */
	private String text = "";

	public NoteDocument( final XDocumentApplication<?> application )
	{
		super( application );
	}

	public String getText()
	{
		return text;
	}

	public void setText( final String value )
	{
		getUndoManager().perform( "Typing", () ->
		{
			// Records the old and new value together with a setter, which is how undo and redo
			// write the text back.
			ValueChange.post( text, value, v -> text = v );
			return null;
		} );
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = super.getXMLTags();
		tags.add( cTextTag );
		return tags;
	}

	@Override
	public Object getXMLTagValue( final XMLTag tag )
	{
		// Tags compare by identity, which holds because each is a single static instance.
		return tag == cTextTag ? text : super.getXMLTagValue( tag );
	}

	@Override
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag == cTextTag )
			text = (String) value;
		else
			super.setXMLTagValue( tag, value );
	}
}
