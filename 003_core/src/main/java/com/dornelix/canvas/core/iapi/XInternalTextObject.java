package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.document.XDocumentManager;

/**
 * Internal text object that exposes the styled document used to display its text.
 */
public interface XInternalTextObject extends XTextObject, XInternalCanvasObject {
	public SubxStyledDocument getDisplayDocument();
	

	/**
	 * Sets the document manager
	 * @param newValue the document manager this object should use
	 */
	public void setDocumentManager( XDocumentManager newValue );
}
