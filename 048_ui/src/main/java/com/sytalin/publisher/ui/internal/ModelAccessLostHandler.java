/*
 * Reacts when the liveness checker reports that a model can no longer be accessed. If the document
 * has a frame, PublisherUIUtil handles the exception. Otherwise the user sees a parentless error
 * dialog built from the exception message plus an instruction, the checkout is discarded, and the
 * document is closed.
 */
package com.sytalin.publisher.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.publisher.core.iapi.ModelAccessException;
import com.sytalin.publisher.core.iapi.ModelLivenessChecker;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherUIUtil;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.ui.api.swing.SOptionPane;

import java.util.Optional;

import javax.swing.JOptionPane;

public class ModelAccessLostHandler implements ModelLivenessChecker.IModelAccessLostHandler {

	@Override
	public void modelAccessLost(final QModelDocument document, ModelAccessException accessException) {
		Optional<QModelDocumentFrame> frame = QApplicationUI.getInstance().getUIForDocument(document);
		if (frame.isPresent()) {
			PublisherUIUtil.handleModelAccessException(frame.get(), accessException);
		} else {
			String message = accessException.getMessage() + Messages.getString("ModelAccessLostHandler.Instruction"); //$NON-NLS-1$
			SOptionPane.showMessageDialog(null, message, Messages.getString("ModelAccessLostHandler.Title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			// No auth dialog is passed here, unlike the discard paths that have a frame.
			PublisherModelManager.getModelManager().discardCheckout(document, false, null);
			document.closeDocument();
		}
	}

}
