package com.lanratia.helper.ui.api.lookup;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that sends inserts, removals and attribute changes alike to changed.
 */
public abstract class AnyChangeDocumentListener implements DocumentListener
{
	public abstract void changed( DocumentEvent e );

	@Override
	public void insertUpdate( final DocumentEvent e )
	{
		changed( e );
	}

	@Override
	public void removeUpdate( final DocumentEvent e )
	{
		changed( e );
	}

	@Override
	public void changedUpdate( final DocumentEvent e )
	{
		changed( e );
	}
}
