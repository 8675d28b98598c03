package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.property.IHasLine;

/**
 * {@see XGroup}
 */
public interface XInternalGroup extends XGroup, XInternalCanvasParent, IHasLine.Single {

	/** The height of the title bar... things can't cross behind it */
	public final static int cTitleBarHeight = 18;

	
	/**
	 * Sets the document manager
	 * @param newValue the document manager this object should use
	 */
	public void setDocumentManager( XDocumentManager newValue );
}
