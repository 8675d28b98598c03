package com.sytalin.core.iapi.view;

import com.sytalin.core.api.view.QDocumentView;

/**
 * A document view that manages itself rather than through a node of the model browser.
 */
public interface QSelfManagedView extends QDocumentView {

	/**
	 * The kind of icon shown for the view where it has no browser node: "action" or "function".
	 */
	String getIconType();
}
