/*
 * Supplies a named generic factory that builds internal presentation views as
 * PresentationDocumentView instances.
 */
package com.sytalin.presentation.core.iapi;

import com.sytalin.presentation.core.internal.PresentationDocumentView;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class PresentationViewFactory 
	extends GenericFactory<QInternalPresentationView> {

	public PresentationViewFactory() {
		super("Presentation View Factory", PresentationDocumentView.class);
	}
}
