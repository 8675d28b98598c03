/*
 * Handles dragging custom views onto a canvas. updateDrag accepts a drag only when the canvas can
 * lay out, the transferable offers the custom-view flavor and the view provides a converter.
 * createCanvasObject then turns a view from the same model document into a custom-component canvas
 * object; a view from another document yields null.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.IViewToCanvasViewConverter;
import com.sytalin.core.api.view.QCustomView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

public class CustomViewCanvasDropTargetHandler extends AbstractCanvasComponentDropTargetHandler {

	/**
	 * Compares the documents by identity with the frame found from the canvas UI; null data or no
	 * frame gives false.
	 */
	protected boolean isSameModel(QCustomView transferData) {
		if (transferData != null) {
			QModelDocumentFrame mf = ActionUtilities.getModelFrame(target.getCanvasUI());
			if (mf != null && transferData.getModelDocument() == mf.getModelDocument()) {
				return true;
			}
			else
				return false;
		}
		return false;
	}
	
	@Override
	protected XCanvasObject createCanvasObject(Point dropLocation, Object transferData) {
		// The cast relies on the data arriving in the custom-view flavor accepted by updateDrag.
		// The converter is checked again, and a missing one throws a message that includes the
		// view's full name.
		QCustomView view = (QCustomView)transferData;
		if (isSameModel(view)) {
			IViewToCanvasViewConverter converter = view.getInterface(IViewToCanvasViewConverter.class);
			if (converter == null)
				throw new OperationFailedException(Printf.format(Messages.getString("CustomViewCanvasDropTargetHandler_ErrorMsg"), view.getFullName())); //$NON-NLS-1$
			ICustomCanvasComponent cv = converter.convertView(view.getView());
			return QCustomComponentCanvasObject.cFactory.create(cv);
		}
		return null;
	}

	@Override
	protected String getDropMessage() {
		return Messages.getString("CustomViewCanvasDropTargetHandler_DropMsg"); //$NON-NLS-1$
	}
	
	@Override
	public boolean updateDrag(XDropContext dropContext) {
		if (!target.getCanvas().canLayout())
			return false;
		if (!dropContext.getTransferable().isDataFlavorSupported(QCustomView.cCustomViewFlavor)) return false;

		// Any exception while fetching or casting the transfer data rejects the drag instead of
		// propagating.
		try {
			QCustomView transferData = (QCustomView)getTransferData(dropContext.getTransferable());
			if (transferData.getInterface(IViewToCanvasViewConverter.class) == null)
				return false;
			// The drop is offered as a copy.
			dropContext.setDropAction(DropAction.Copy);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}


	
	@Override
	public boolean supportsFlavor(DataFlavor flavor) {
		return QCustomView.cCustomViewFlavor.match(flavor);
	}
	
	public DataFlavor getPreferredDataFlavor() {
		return QCustomView.cCustomViewFlavor;
	}
	
	
}
