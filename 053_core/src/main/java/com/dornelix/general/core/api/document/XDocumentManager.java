package com.dornelix.general.core.api.document;

import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * Holds the text of a text object: the document edited and the document shown, which may differ
 * when the text holds expressions to work out.
 */
public interface XDocumentManager extends INotifier
{
	public interface Listener extends IListener
	{
		void documentChanged( XDocumentManager sender, SubxStyledDocument document );
	}

	SubxStyledDocument getEditorDocument();

	SubxStyledDocument getDisplayDocument();

	void setSourceDocument( SubxStyledDocument document );

	/**
	 * Makes the displayed document again.
	 */
	void invalidate();

	/**
	 * @return a text whose display is worked out as this manager works out its documents
	 */
	IStringProvider createStringProvider( String source );
}
