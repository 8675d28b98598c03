/*
 * Handles drops of spreadsheet views onto a canvas. acceptDrop reads the dragged view from the
 * transferable and asks the canvas whether that view's matrix may be added. If it may, acceptance
 * is left to the base handler; if not, an error dialog is queued and the drop is refused.
 * createCanvasObject turns the transfer data into a matrix-view canvas object holding a cloned
 * projection, but only when the view comes from the same model as the frame that hosts the target
 * canvas.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SpreadsheetViewDropTargetHandler extends
		AbstractCanvasComponentDropTargetHandler
{
	
	/**
	 * Returns true only when the view's matrix belongs to the very model object (identity, not
	 * equality) of the model frame found for the target's canvas UI. A null view, or no frame,
	 * gives false.
	 */
	protected boolean isSameModel(QMatrixView transferData)
	{
		// Restrict drops to the same model that we're dropping into.
		if (transferData != null)
		{
			QModelDocumentFrame mf = ActionUtilities.getModelFrame(target.getCanvasUI());
			if (mf != null && transferData.getProjection().getMatrix().getModel() == mf.getModel())
				return true;
		}
		return false;
	}

	public boolean supportsFlavor(DataFlavor flavor)
	{
	    return QMatrixView.cSpreadsheetViewFlavor.match(flavor);
	}

	public DataFlavor getPreferredDataFlavor()
	{
	    return QMatrixView.cSpreadsheetViewFlavor; 
	}
	
	public boolean acceptDrop(final XDropContext dropContext)
	{
		try
		{
			// Any exception while reading the transfer data, casting it or querying the canvas
			// ends in the catch below, so the drop is refused.
			QMatrixView view = ((QMatrixView)dropContext.getTransferable().getTransferData(QMatrixView.cSpreadsheetViewFlavor));
			QInternalCanvas canvas = ((QCanvasEnvironment)target.getCanvas().getCanvasEnvironment()).getSytalinCanvas();
			if(canvas.canAddMatrixToCanvas(view.getProjection().getMatrix()))
				return super.acceptDrop(dropContext);
			else 
			{
				// The dialog is posted with invokeLater, so it appears after this drop call has
				// returned false instead of blocking inside it.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						JOptionPane.showMessageDialog(target.getComponent(), Messages.getString("SpreadsheetViewDropTargetHandler_InvalidDropMessage"), Messages.getString("SpreadsheetViewDropTargetHandler_InvalidDropTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
			}
		}
		catch(Exception e)
		{}
		return false;
	}

	protected XCanvasObject createCanvasObject(Point dropLocation, Object transferData)
	{
		QMatrixView view = (QMatrixView)transferData;
		if(isSameModel(view))
		{
			QInternalMatrixViewCanvasObject model = QInternalMatrixViewCanvasObject.cFactory.create();
			// The projection is cloned, so the new canvas object does not share its projection
			// with the dragged view.
			model.setProjection(view.getProjection().clone(),true); 
			return model;
		} else {
			// Views from another model give no canvas object.
			return null;
		}
	}
	
	protected String getDropMessage()
	{
		return Messages.getString("SpreadsheetViewDropTargetHandler_DropUndoName"); //$NON-NLS-1$
	}
}
