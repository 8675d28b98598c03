package com.sytalin.presentation.core.api;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.permission.IInteractable;

/**
 * Interface for presentation document views.
 */
public interface QPresentationView extends QDocumentView, IInteractable {

	/**
	 * The factory which creates QPresentationViews
	 */
	public static final IFactory<? extends QPresentationView> cFactory = 
			QInternalPresentationView.cFactory;	
	
	/**
	 * Returns the QCanvas owned by this view
	 * @return the QCanvas owned by this view
	 */
	public QCanvas getSytalinCanvas();
	
	/**
	 * Creates a copy of this view which contains a copy of the presentation canvas data but no
	 * references to the parent model.
	 * @return a copy of this view which may be safely used to copy data from.
	 */
	public QPresentationView createCopy();
}
