/*
 * Handles Copy drops of a dragged view into the model browser tree. A drop is considered only when
 * the view belongs to the same model as the target's document. updateDrag also asks the document
 * whether another view may be added. acceptDrop runs an undoable operation on the document's undo
 * manager that clones the view and inserts the clone under the drop parent at the drop index.
 * setTarget must be called before either method is used.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.ui.iapi.browser.QBrowserTreeModel;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTreeModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class BrowserViewDropHandler implements IDropTargetHandler<QBrowserTreeModel> {
	QBrowserTreeModel target;

	public BrowserViewDropHandler() {
		super();
	}

	public boolean acceptDrop(final XDropContext dropContext) {
		Transferable bt = dropContext.getTransferable();
		if (bt.isDataFlavorSupported(QInternalProjectedView.cViewFlavor)) {
			if (dropContext.getDropAction() == DropAction.Copy) {
				SubxDraggableTreeModel.XTreeDropContext treeDropContext = (SubxDraggableTreeModel.XTreeDropContext) dropContext;
				final Object parent = treeDropContext.getParent();
				// Parent and index are used as the insertion point and are passed unchanged to
				// addDocumentView.
				final int index = treeDropContext.getIndex();
				try {
					final QProjectedView view = (QProjectedView) bt.getTransferData(QInternalProjectedView.cViewFlavor);
					// Models are compared by identity, so a view from any other model is refused.
					if (view.getProjection().getMatrix().getModel() != target.getModelDocument().getModel())
						return false;
					target.getModelDocument().getUndoManager()
							.perform(Messages.getString("BrowserViewDropHandler_DropUndoName"), new VoidOperation() { //$NON-NLS-1$
								public void execute() {
									// A clone is inserted; the dragged view itself is not added to
									// the document.
									QInternalProjectedView addedView = ((QInternalProjectedView) view).clone();
									target.getModelDocument().addDocumentView(addedView, (QModelDocumentNode) parent,
											index, null);
								}
							});
					return true;
				} catch (Exception ex) {
					// The failure is printed and the drop is reported as refused.
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	public boolean updateDrag(XDropContext dropContext) {
		Transferable bt = dropContext.getTransferable();
		if (bt.isDataFlavorSupported(QInternalProjectedView.cViewFlavor)) {
			if (dropContext.getDropAction() == DropAction.Copy) {
				try {
					final QProjectedView view = (QProjectedView) bt.getTransferData(QInternalProjectedView.cViewFlavor);
					if (view.getProjection().getMatrix().getModel() != target.getModelDocument().getModel())
						return false;
					// A view from the same model can still be refused when the document cannot
					// take another view.
					if (!target.getModelDocument().canAddDocumentView())
						return false;
					return true;

				} catch (Exception ex) {
				}
			}
		}
		return false;
	}

	public void dragExit(XDropContext dropContext) {
	}

	public void setTarget(QBrowserTreeModel target) {
		this.target = target;
	}

	public boolean supportsFlavor(DataFlavor df) {
		return QInternalProjectedView.cViewFlavor.match(df);
	}

	public DataFlavor getPreferredDataFlavor() {
		return QInternalProjectedView.cViewFlavor;
	}
}
