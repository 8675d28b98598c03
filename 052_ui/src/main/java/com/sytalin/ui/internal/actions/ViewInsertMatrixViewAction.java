/*
 * Creates a new matrix view from the matrix view in the action context. When the context also
 * holds a document frame, it selects the new view's node in the model browser and copies the
 * source view's page selection to it. The class passed to the base constructor fixes the target
 * type that isEnabled and performAction receive.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QModelBrowser;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class ViewInsertMatrixViewAction extends AbstractTypedContextAction<QInternalMatrixView> {

	public ViewInsertMatrixViewAction() {
		super(QInternalMatrixView.class);
	}

	@Override
	protected boolean isEnabled(QInternalMatrixView target) {
		return target.canCreateMatrixView();
	}

	@Override
	protected void performAction(QInternalMatrixView target,
			IActionContext context, XActionEvent event) {
		// The view is created before the frame check, so it exists even when the context has no
		// document frame. Only the browser selection and the page-selection copy depend on the
		// frame.
		QMatrixView view = target.createMatrixView();
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		if( frame != null ){
			QModelBrowser browser = frame.getModelBrowser();
			if( browser != null ){
				// Finds the node for the new view in the frame's document, so the browser can show
				// it selected.
				QModelDocumentNode node = frame.getModelDocument().findDocumentViewNode(view);
				browser.setSelectedDocumentNode(node);
			}
			// the new view gets the same page selection as the source view
			view.getProjection().getPageAxis().getCategorySlicer().setSelectedItems(target.getProjection().getPageAxis().getCategorySlicer().getSelectedItems()) ;
		}
	}

	public boolean runSynchronously() {
		return true;
	}



}
