/*
 * Static entry points for the publisher workflows: checking a model out, checking in, checkpoint
 * saving, discarding a checkout and opening a locally cached model. Each workflow starts with a UI
 * step, such as a login, a comment dialog or a confirmation, and then calls the shared
 * PublisherModelManager singleton. Each call passes a new PublisherAuthInfoDialog so the manager
 * has a dialog for credentials. Check-in and checkpoint save run the server call as a titled
 * AsyncUtilities task with success and error callbacks. Discard runs inline and reports failure by
 * throwing OperationCanceledException.
 */
package com.sytalin.publisher.ui.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.PublishException;
import com.sytalin.publisher.core.iapi.PublishRedirectException;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.internal.wizard.PublisherAuthInfoDialog;
import com.sytalin.publisher.ui.internal.workflow.CheckinCommentDialog;
import com.sytalin.publisher.ui.internal.workflow.CheckoutEntityBrowser;
import com.sytalin.publisher.ui.internal.workflow.LocalModelCacheDialog;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PublisherWorkflow {
	public static void checkoutModel(JFrame frame) {
		// The checkout browser opens only when the preemptive login returns true; otherwise the
		// method does nothing.
		if (PublisherUIUtil.preemptiveLogin(frame,
				new PublisherAuthInfoDialog(frame))) {
			SubxDialog dialog = SubxDialog.createDialog(frame,
					Messages.getString("PublisherWorkflow_CheckoutDialogTitle"), //$NON-NLS-1$
					true);
			CheckoutEntityBrowser pane = new CheckoutEntityBrowser();
			pane.setDialog(dialog);
			dialog.setContentPane(pane);
			dialog.pack();
			dialog.centerToOwner();
			dialog.setVisible(true);
		}
	}

	public static void checkin(QModelDocumentFrame frame) {
		// A null state means the comment dialog was dismissed, and nothing is sent. The last flag
		// is true here and false in checkPointSave, and only check-in reads isClose from the
		// result.
		CheckinCommentDialog.CheckInState state = CheckinCommentDialog.showCheckinDialog(frame.getFrame(),
				frame.getModelDocument().getName(), false, true);
		if (state != null) {
			AsyncUtilities.run(frame.getFrame(), Messages.getString("PublisherWorkflow.CheckIn"), new IAsyncTask<String>() { //$NON-NLS-1$

				@Override
				public void success(String result) {
					// The server's reply is shown only when it is non-empty, so null and "" are
					// skipped.
					if (result != null && result.length() > 0) {
						SOptionPane.showMessageDialog(frame.getFrame(), result);
					}
					// After a successful check-in, the document is either closed or kept open.
					// When kept open, it is renamed to the next untitled name and an OTHER
					// action-context change is fired for listeners.
					if(state.isClose()) {
						frame.closeDocument(true, null);
					} else {
						// Assumes the factory instance is a QModelDocumentApplication and the
						// frame is a QInternalModelDocumentFrame; otherwise the casts throw
						// ClassCastException.
						frame.getModelDocument().setName(((QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).getNextUntitledDocumentName());
						((QInternalModelDocumentFrame) frame).fireActionContextChanged(IActionContext.ContextChangeType.OTHER);
					}
				}

				@Override
				public String run() throws Exception {
					// The returned message string becomes the argument of success.
					return PublisherModelManager.getModelManager().checkIn(frame.getModelDocument(), state.getComment(), 
							new PublisherAuthInfoDialog(frame.getFrame()));
				}

				public void exception(Exception e) {
					PublisherUIUtil.handleError(e, frame, false);
				}
				
			});
		}
	}
	
	/**
	 * Used by checkPointSave; shows a titled information dialog, unlike the untitled message that
	 * check-in shows.
	 */
	private static void showResult(JFrame frame, String result) {
		if (result != null && result.length() > 0) {
			SOptionPane.showMessageDialog(frame, result, Messages.getString("PublisherWorkflow.MessageTitle"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public static void checkPointSave(QModelDocumentFrame frame) {
		CheckinCommentDialog.CheckInState state = CheckinCommentDialog.showCheckinDialog(frame.getFrame(),
				frame.getModelDocument().getName(), false, false);

		if (state != null) {
			// Same flow as check-in, built from lambdas, but the document is neither closed nor
			// renamed afterwards.
			AsyncUtilities.run(frame.getFrame(),
		    	Messages.getString("PublisherWorkflow.Saving"),
		    	IAsyncTask.<String>create(
		    		() -> {return PublisherModelManager.getModelManager().checkPointSave(frame.getModelDocument(), state.getComment(),
		    				new PublisherAuthInfoDialog(frame.getFrame()));},
		    		(r) -> showResult(frame.getFrame(), r)
		    		)
						.handle((e) -> {
							PublisherUIUtil.handleError(e, frame, false);
						})
		    	);
		}
	}

	public static void discardCheckout(QModelDocumentFrame frame) {
		int option = SOptionPane.showConfirmDialog(frame.getFrame(), 
				Messages.getString("PublisherWorkflow_DiscardCheckoutConfirmation")); //$NON-NLS-1$
		// Only YES continues; any other answer returns without contacting the server.
		if (option == JOptionPane.YES_OPTION) {
			try {
				PublisherModelManager.getModelManager().discardCheckout(frame.getModelDocument(), 
						true, new PublisherAuthInfoDialog(frame.getFrame()));
			}
			catch (PublishException e) {
				// The root cause is checked because a PublishException can wrap a redirect or a
				// user cancellation.
				Throwable rootCause = ExceptionUtilities.getRootCause(e);
				if (rootCause instanceof PublishRedirectException) {
					PublisherUIUtil.handlePublishRedirectError((PublishRedirectException)rootCause, frame.getFrame());
				}
				else if (rootCause instanceof OperationCanceledException) {
					// We're done.
				}
				else {
					SOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("PublisherWorkflow_ErrorMessage"), //$NON-NLS-1$
							Messages.getString("PublisherWorkflow_DiscardErrorTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
				}
				// Every failure, including a handled redirect or a cancellation, ends in
				// OperationCanceledException so the caller stops.
				throw new OperationCanceledException(); 
			}
		}
	}

	public static void openLocalModel(JFrame frame) {
		// The login result is ignored; the cache dialog opens either way.
		PublisherUIUtil.preemptiveLogin(frame, new PublisherAuthInfoDialog(frame));
		LocalModelCacheDialog.showLocalModelCacheDialog(frame);
	}
}
