/*
 * Declares the internal matrix document view and its factory. The factory registers
 * MatrixDocumentView as the implementation. It creates views by initializing from another matrix
 * view or from a full projection, and it reads a matrix's modeling view through the modelingMatrix
 * property. Listeners gain a page-format callback, and the adapter ignores it.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalMatrixView extends QInternalProjectedView, QMatrixView
	{
	/**
	 * Anonymous property, keyed by name and typed to ModelingMatrixDocumentView, under which a
	 * matrix holds its modeling view.
	 */
	XAnonymousProperty<ModelingMatrixDocumentView> modelingMatrix = 
		XAnonymousProperty.cFactory.get("modelingMatrix", null, ModelingMatrixDocumentView.class, false, false);
	static Factory cFactory = new Factory();

	public static class Factory extends GenericFactory<QMatrixView> implements QMatrixView.Factory 
		{
		public Factory() 
		    {
		    // Registers MatrixDocumentView as the implementation class with the generic factory.
		    super(MatrixDocumentView.class);
		    }

		public QInternalModelingMatrixView getModelingMatrix(QMatrix in_table)
			{
			// The cast passes a null property value through but throws ClassCastException for a
			// value of any other type.
			return (QInternalModelingMatrixView) in_table.get(modelingMatrix);
			}

		public QInternalMatrixView create(QMatrixView in_view)
			{
			MatrixDocumentView result = new MatrixDocumentView();
			// The argument must be a QInternalMatrixView; any other QMatrixView fails here with
			// ClassCastException.
			result.initFromDocumentView((QInternalMatrixView) in_view);
			return result;
			}
		
		public QInternalMatrixView create(QFullProjection in_proj)
            {
            MatrixDocumentView result = new MatrixDocumentView();
            // Same pattern as the view overload, but initialized from the projection.
            result.initFromView(in_proj);
            return result;
            }
		}

	interface Listener extends QDocumentView.Listener
		{
		void spreadsheetPageFormatChanged(QInternalMatrixView in_sender);
		}

	class ListenerAdapter extends QDocumentView.ListenerAdapter implements Listener
		{
		/**
		 * The body is empty, so subclasses override only the callbacks they need.
		 */
		public void spreadsheetPageFormatChanged(QInternalMatrixView in_sender)
			{
			}
		}

	boolean canCreateMatrixView();
	QMatrixView createMatrixView();
	QSpreadsheetPageFormat getSpreadsheetPageFormat();
	void setSpreadsheetPageFormat(QSpreadsheetPageFormat in_pageFormat);
	void initFromDocumentView(QInternalProjectedView in_view);
	void initFromView(QFullProjection in_proj);


    }
