package com.sytalin.publisher.ui.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.iapi.DataspaceSizeException;
import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.ModelAccessException;
import com.sytalin.publisher.core.iapi.PublishRedirectException;
import com.sytalin.publisher.core.iapi.PublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.DataspaceSizeMismatchHandler;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JOptionPane;

/**
 * Utility methods to support UI interactions with Publisher.
 */
public class PublisherUIUtil {

	private PublisherUIUtil() {
	}

	/**
	 * Present options to the user for an {@link PublishRedirectException}
	 */
	public static void handlePublishRedirectError(PublishRedirectException error, Component parent) {
		// HTML puts the server message and the question in separate paragraphs.
		StringBuilder b = new StringBuilder();
		b.append("<html><p>"); //$NON-NLS-N$
		b.append(error.getMessage());
		b.append("</p><p>"); //$NON-NLS-N$
		b.append(Messages.getString("PublisherUIUtil.RedirectQuestion")); //$NON-NLS-N$
		b.append("</p></html>"); //$NON-NLS-N$
		int option = SOptionPane.showConfirmDialog(parent, b.toString(),
				Messages.getString("PublisherUIUtil.RedirectTitle"), //$NON-NLS-N$
				JOptionPane.YES_NO_OPTION);
		// Yes saves the redirect location as the Publisher URL. No, or closing the dialog, leaves
		// preferences unchanged.
		if (option == JOptionPane.YES_OPTION) {
			PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
			prefs.setPublisherURL(error.getLocation());
			prefs.commit();
		}
	}

	/**
	 * Handle the given exception on the specified frame, presenting a user-friendly error message.
	 *
	 * @param onPublish true for a publish operation; false for a check-in operation
	 */
	public static void handleError(Exception e, final QModelDocumentFrame frame, boolean onPublish) {
		handleError(e, frame, onPublish ? Messages.getString("PublisherWorkflow_PublishErrorTitle") : //$NON-NLS-N$
				Messages.getString("PublisherWorkflow_CheckinErrorTitle")); //$NON-NLS-N$
	}

	/**
	 * Handle the given exception on the specified frame, presenting a user-friendly error message.
	 */
	public static void handleError(Exception e, final QModelDocumentFrame frame, String title) {
		// Every path, cancellation included, ends in OperationCanceledException, so callers always
		// stop.
		Throwable rootCause = ExceptionUtilities.getRootCause(e);
		if (rootCause instanceof PublishRedirectException) {
			handlePublishRedirectError((PublishRedirectException) rootCause, frame.getFrame());
		} else if (rootCause instanceof ModelAccessException) {
			handleModelAccessException(frame, (ModelAccessException) rootCause);
		} else if (rootCause instanceof DataspaceSizeException) {
			DataspaceSizeMismatchHandler.handleDataspaceSizeMismatch(frame, (DataspaceSizeException) rootCause);
		} else if (!(rootCause instanceof OperationCanceledException)) {
			SOptionPane.showMessageDialog(frame.getFrame(), rootCause.getMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
		// always cancel the operation so that callers stop processing
		throw new OperationCanceledException();
	}

	/**
	 * Handle a {@link ModelAccessException}
	 *
	 * @param frame the frame
	 * @param accessError the exception
	 */
	public static void handleModelAccessException(final QModelDocumentFrame frame, final ModelAccessException accessError) {
		final QModelDocument document = frame.getDocument();
		Runnable action;
		// Return-or-discard is offered only when the model is gone, the user owns it, and the
		// document is open in the session's role.
		if (accessError.getReason() == ModelAccessException.Reason.MODEL_GONE && accessError.isOwner()
				&& document.getModelerRole().equals(frame.getSession().getRole())) {
			action = () -> {
				String message = Messages.getString("PublisherUIUtil.ModelRemovedMsg"); //$NON-NLS-N$
				String option1 = Messages.getString("PublisherUIUtil.ReturnOption"); //$NON-NLS-N$
				String option2 = Messages.getString("PublisherUIUtil.DiscardOption"); //$NON-NLS-N$
				int option = SOptionPane.showOptionDialog(
						frame.getFrame(), message,
						Messages.getString("PublisherUIUtil.ModelGoneTitle"), JOptionPane.YES_NO_OPTION, //$NON-NLS-N$
						JOptionPane.ERROR_MESSAGE, null, new Object[] {option1, option2}, option2);
				// Both choices discard the checkout. The first keeps the document open and
				// refreshes its context. The second, or closing the dialog, closes the document.
				if (option == JOptionPane.YES_OPTION) {
					PublisherModelManager.getModelManager().discardCheckout(document, false, null);
					frame.forceContextChanged();
				} else {
					PublisherModelManager.getModelManager().discardCheckout(document, false, null);
					document.closeDocument();
				}
			};
		} else if (accessError.getReason() == ModelAccessException.Reason.LOCK_REVOKED) {
			action = () -> {
				String message = Messages.getString("PublisherUIUtil.ModelLockRemovedMsg"); //$NON-NLS-N$
				SOptionPane.showMessageDialog(frame.getFrame(), message,
						Messages.getString("PublisherUIUtil.LostAccessTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-N$
				frame.forceContextChanged();
			};
		} else {
			action = () -> {
				String message = Messages.getString("PublisherUIUtil.ModelGoneAndCloseMsg"); //$NON-NLS-N$
				SOptionPane.showMessageDialog(frame.getFrame(), message,
						Messages.getString("PublisherUIUtil.LostAccessTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-N$
				PublisherModelManager.getModelManager().discardCheckout(document, false, null);
				document.closeDocument();
			};
		}
		// The dialog runs later on the frame's event thread, so this method returns before the
		// user answers.
		XSwingUtilities.invokeLater(frame.getFrame(), action);
	}

	/**
	 * Establish a connection by doing a preemptive basic login, when not logged in, login is supported and OAuth is not used.
	 * This will prompt for authentication info, and raise an error dialog if that fails.  The dialogs will use the passed in parent component.
	 * 
	 * @return true if successful; false if the connection should be aborted
	 */
	public static boolean preemptiveLogin(Component parent, IAuthInfoContext authContext) {
		// These 2 may not be the same
		if (QPublisherLoginManager.getInstance().isLoggedIn() || !PublisherLoginManager.getInstance().isLoginSupported() || PublisherUtil.isUseOAuth()) {
			return true;
		}

		try {
			Optional<String> result = doBasicLogin(authContext);
			if (!result.isPresent()) {
				return true;
			}
			// At most one retry, and only if the context agrees for this URL and error.
			if (authContext.shouldRetry(PublisherUtil.getBaseURL(), result.get())) {
				result = doBasicLogin(authContext);
			}
			if (!result.isPresent()) {
				return true;
			}
			SOptionPane.showMessageDialog(parent,
					result.get(),
					Messages.getString("PublisherUIUtil.LoginErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (OperationCanceledException ex) {
			return false;
		}
	}

	protected static Optional<String> doBasicLogin(IAuthInfoContext authContext) {
		String baseURL = PublisherUtil.getBaseURL();
		AuthInfo info = authContext.getAuthenticationInfo(baseURL, null);
		if (info != null) {
			return QPublisherLoginManager.getInstance().login(info.getUsername(), info.getPassword(), info.getSave());
		}
		// No auth info means the prompt was cancelled.
		throw new OperationCanceledException();
	}
}
