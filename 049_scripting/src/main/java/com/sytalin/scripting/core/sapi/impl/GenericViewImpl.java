/*
 * Wraps any document view for scripts without selection support.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.view.QDocumentView;

public class GenericViewImpl extends ViewImpl {

	private final QDocumentView view;

	public GenericViewImpl(QDocumentView view) {
		this.view = view;
	}


	@Override
	public QDocumentView getView() {
		return view;
	}

	/**
	 * Every selection string yields null; nothing is parsed.
	 */
	public Object getSelection(String selectionString) {
		return null;
	}

	
	
}
