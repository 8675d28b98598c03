/*
 * Matrix view for model editing whose formulas can be hidden. It has its own factory, a listener
 * callback for changes in formula visibility, and a no-op listener adapter.
 */
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactory;

public interface QModelingMatrixView extends QMatrixView
{
	//a modeling matrix view can hide its formulas.

	Factory cFactory = QInternalModelingMatrixView.cFactory;
	
	void setFormulaeHidden(boolean hidden);
	boolean getAreFormulaeHidden();
	
	QHasFormulaFormats getFormulaTableModelView();
	
	QModelingMatrixView createCopy();
	
	public static interface Factory extends IFactory<QModelingMatrixView>
	{
		QModelingMatrixView create();
		/**
		 * Builds a view over an existing matrix instead of creating a new one.
		 */
		QModelingMatrixView create(QMatrix matrix);
	}
	
	public static interface Listener extends QDocumentView.Listener
	{
		void formulaeHiddenChanged(QModelingMatrixView sender);
	}
	
	/**
	 * Extends the document-view adapter, so subclasses also inherit no-op name and hidden-status
	 * callbacks.
	 */
	public static class ListenerAdapter extends QDocumentView.ListenerAdapter implements Listener
	{
		public void formulaeHiddenChanged(QModelingMatrixView sender) {
		}
	}
}
