package com.sytalin.core.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.SubxPublicCloneable;

public interface QInternalDocumentView extends QDocumentView, SubxPublicCloneable {

	public void setModelDocument(QModelDocument document);
	
	public String getDescription();
	
	public boolean canExport(int exportFormat);

	/**
	 * Returns a new view, not a copy; clone() is the copy.
	 */
	public QInternalDocumentView createNewView();
	
	// We have to override this and use the covariant return to get the whole chain of cloning subclasses correct
	public QInternalDocumentView clone();

	/**
	 * Implementations call super first, as AbstractModelDocumentView does, then add their own
	 * grant checks.
	 */
	public void ensureGrants();
}
