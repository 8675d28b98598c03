/*
 * Factory that claims modeling matrix views and builds a fresh ModelingMatrixViewUI for each one,
 * ignoring the view passed in.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.ui.api.view.IViewUIFactory;

/*
 * 
 * This class facilitates the creation of a ModelingMatrixViewUI.  
 */
public class ModelingMatrixViewUIFactory implements IViewUIFactory<ModelingMatrixViewUI> {

	public boolean created(Object comp) {
		// Compares exact classes, so an instance of a subclass of ModelingMatrixViewUI is not
		// counted as created here.
		if (comp.getClass() == ModelingMatrixViewUI.class) {
			return true;
		}
		return false;
	}

	public String getLabel() {
		return "Modeling Matrix View Factory";
	}

	@Override
	public boolean isFactoryForView(QDocumentView view) {
		return view instanceof QModelingMatrixView;
	}

	@Override
	public ModelingMatrixViewUI createUIForView(QDocumentView context) {
		return create();
	}

	@Override
	public ModelingMatrixViewUI create() {
		return new ModelingMatrixViewUI();
	}

	public Class<ModelingMatrixViewUI> getProducedType() {
		return ModelingMatrixViewUI.class;
	}
}
