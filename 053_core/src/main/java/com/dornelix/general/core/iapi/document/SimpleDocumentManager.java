package com.dornelix.general.core.iapi.document;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.iapi.SimpleStringProvider;

/**
 * A document manager whose displayed document is a copy of the source document, made each time a
 * source is set (text objects replace their document rather than edit it). Subclasses that work
 * out the displayed document listen to the source themselves and call the listener methods here,
 * which tell the listeners of the manager.
 */
public class SimpleDocumentManager extends AbstractNotifier implements XDocumentManager, DocumentListener
{
	private SubxStyledDocument sourceDocument = new SubxStyledDocument();
	protected SubxStyledDocument displayDocument = new SubxStyledDocument();

	public SubxStyledDocument getEditorDocument()
	{
		return sourceDocument;
	}

	public SubxStyledDocument getDisplayDocument()
	{
		return displayDocument;
	}

	public void setSourceDocument( final SubxStyledDocument document )
	{
		sourceDocument = document;
		displayDocument.copyFrom( document );
		fireChanged();
	}

	public void invalidate()
	{
		displayDocument.copyFrom( sourceDocument );
	}

	/**
	 * @return a text shown as it is
	 */
	public IStringProvider createStringProvider( final String source )
	{
		return new SimpleStringProvider( source );
	}

	/**
	 * Returns to empty documents.
	 */
	public void reset()
	{
		sourceDocument = new SubxStyledDocument();
		displayDocument.copyFrom( sourceDocument );
		fireChanged();
	}

	public void insertUpdate( final DocumentEvent e )
	{
		fireChanged();
	}

	public void removeUpdate( final DocumentEvent e )
	{
		fireChanged();
	}

	public void changedUpdate( final DocumentEvent e )
	{
		fireChanged();
	}

	protected void fireChanged()
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.documentChanged( this, getEditorDocument() );
	}
}
