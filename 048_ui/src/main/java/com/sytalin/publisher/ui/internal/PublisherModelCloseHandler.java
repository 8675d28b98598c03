/*
 * Runs when a publisher-managed document is about to close and settles its server checkout. For a
 * locked model with a frame, a modal choice dialog offers check-in, discard or storing locally.
 * The chosen ActionState is read back from the dialog's DialogState and dispatched by doAction.
 * Without a frame, the checkout is discarded unless the model is cached locally. A cancel or any
 * failed action is turned into OperationCanceledException, which leaves handleDocumentWillClose as
 * its declared signal.
 */
package com.sytalin.publisher.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.publisher.core.iapi.EntityInfo;
import com.sytalin.publisher.core.iapi.PublishException;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherUIUtil;
import com.sytalin.publisher.ui.internal.wizard.PublisherAuthInfoDialog;
import com.sytalin.publisher.ui.internal.workflow.CheckinCommentDialog;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;

public class PublisherModelCloseHandler implements PublisherModelManager.IModelCloseHandler {

	private static final Logger logger = StaticLoggerFactory.getLogger(PublisherModelCloseHandler.class);

	/**
	 * The choices the close dialog can return; Cancel is preset, so closing the dialog without
	 * pressing a button yields Cancel.
	 */
	private enum ActionState {
		CheckIn, Discard, SaveLocal, Cancel
	}
	
	@Override
	public void handleDocumentWillClose(PublisherModelManager manager, QModelDocument document)
			throws OperationCanceledException {
		// Only locked models are handled; any other document closes with no prompt.
		if (PublisherModelManager.getModelManager().isModelLocked(document)) {
			Optional<QModelDocumentFrame> maybeFrame = QApplicationUI.getInstance().getUIForDocument(document);
			if(maybeFrame.isPresent()) {
				QModelDocumentFrame frame = maybeFrame.get();
				QInternalModelDocument modelDocument = (QInternalModelDocument) document;
				SubxDialog dialog = SubxDialog.createDialog(frame != null ? frame.getFrame() : null,
						Messages.getString("PublisherModelCloseHandler.HandleCloseTitle"), true); //$NON-NLS-1$
				ConfirmDialog contents = new ConfirmDialog(dialog, modelDocument);
				dialog.setContentPane(contents);
				dialog.pack();
				dialog.pack();

				dialog.centerToOwner();
				dialog.setVisible(true);

				// The cast holds because ConfirmDialog stores only ActionState values in this
				// state.
				ActionState value = (ActionState) dialog.getDialogState().value;
				doAction(value, frame, document);
			} else {
				// No frame to ask with: discard the checkout unless the model is cached locally

				try {
					// With no frame, there is no user to ask, so a cached model keeps its checkout
					// and any other model's checkout is discarded.
					if (!manager.isCachedModel(document)) {
						discardCheckout(document, QApplicationUI.getInstance().getActiveDocument());
					}
				} catch (Exception e) {
					// Failures are only logged on this path, so the close is not stopped.
					logger.error("Error discarding checkout. ", e);
				}
			}
		}
	}

	private void doAction(ActionState value, QModelDocumentFrame frame, QModelDocument modelDocument) {
		String result = null;
		PublisherModelManager manager = PublisherModelManager.getModelManager();
		// When the frame is null, the parent is null and the later dialogs have no owner.
		Component parent = (frame != null) ? frame.getFrame() : null;
		switch (value) {
		case CheckIn:
			try {
				result = checkIn(manager, parent, modelDocument);
				if (result != null && result.length() > 0) {
					// The reply is anchored to the current keyboard focus owner, not to the
					// closing frame.
					SOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), result);
				}
			} catch (Exception e) {
				handleError(e, frame, Messages.getString("PublisherModelCloseHandler_ErrorTitle")); //$NON-NLS-1$
			}
			break;

		case Discard:
			try {
				discardCheckout(modelDocument, parent);
			} catch (Exception e) {
				handleError(e, frame, Messages.getString("PublisherModelCloseHandler.DiscardErrorMsg")); //$NON-NLS-1$
			}
			break;

		case SaveLocal:
			try {
				// The cache id comes from the checkout info; if that property is missing, nothing
				// is saved and no error is raised.
				EntityInfo entityInfo = modelDocument.get(PublisherModelManager.CHECKED_OUT_PROPERTY);
				if (entityInfo != null) {
					String cacheId = PublisherModelManager.getCacheId(entityInfo);
					manager.saveToLocalCache(cacheId, (QInternalModelDocument) modelDocument);
				}

			} catch (Exception e) {
				handleError(e, frame, Messages.getString("PublisherModelCloseHandler.StoreLocallyErrorTitle")); //$NON-NLS-1$
			}
			break;

		// Cancel lands here; the exception stops handleDocumentWillClose.
		default:
			throw new OperationCanceledException();
		}
	}

	/**
	 * Shows the error and then always throws, so a failed action ends the same way as Cancel.
	 */
	private void handleError(Exception e, QModelDocumentFrame frame, String title) {
		PublisherUIUtil.handleError(e, frame, title);
		throw new OperationCanceledException();
	}

	private void discardCheckout(QModelDocument modelDocument, Component parent) {
		PublisherModelManager.getModelManager().discardCheckout(modelDocument, true, getAuthInfoContext(parent));
	}

	private String checkIn(PublisherModelManager manager, Component parent, QModelDocument modelDocument)
			throws PublishException {
		// If the comment dialog is dismissed, state is null and the cancel below is thrown instead
		// of checking in.
		CheckinCommentDialog.CheckInState state = CheckinCommentDialog.showCheckinDialog(parent, modelDocument.getName(), false, true);
		if (state != null) {
			return manager.checkIn(modelDocument, state.getComment(), getAuthInfoContext(parent));
		}
		throw new OperationCanceledException();
	}

	/**
	 * A new auth dialog is created on each call, parented to the given component.
	 */
	private PublisherAuthInfoDialog getAuthInfoContext(Component parent) {
		return new PublisherAuthInfoDialog(parent);
	}

	@SuppressWarnings("serial")
	class ConfirmDialog extends DialogContentPane {

		public ConfirmDialog(final SubxDialog dialog, QInternalModelDocument modelDocument) {
			super(dialog);
			setBorder(new EmptyBorder(10, 10, 5, 10));
			// Presets the dialog state to OK with the value Cancel before any button is pressed.
			dialog.setDialogState(new DialogState(ReturnState.State.OK, ActionState.Cancel));
			// update runs again on every activation of the dialog, so the enabled checks below are
			// re-evaluated.
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowActivated(WindowEvent e) {
					update();
				}
			});

			// Message
			String message = MessageFormat.format(Messages.getString("PublisherModelCloseHandler.CheckedOutMessage"), //$NON-NLS-1$
					modelDocument.getName());
			add(UIUtilities.createNonInteractiveTextArea(message), BorderLayout.CENTER);

			List<AbstractSubxAction> actions = new ArrayList<>();
			actions.add(new AbstractSimpleAction(Messages.getString("PublisherModelCloseHandler.CheckInOption")) { //$NON-NLS-1$
						{
							setTooltip(Messages.getString("PublisherModelCloseHandler.CheckInTooltip")); //$NON-NLS-1$
						}

						@Override
						protected void perform() {
							dialog.getDialogState().value = ActionState.CheckIn;
							// The choice must be stored before the OK action, because
							// handleDocumentWillClose reads it after setVisible returns.
							ConfirmDialog.this.performOKAction();
						}

						@Override
						protected boolean getIsEnabled() {
							// Check-in needs publish permission on the model and a lock that is
							// still held.
							return Publisher.cPublishPermission.checkPermission(modelDocument.getModel(), null)
									&& PublisherModelManager.getModelManager().isModelLocked(modelDocument);
						}
					});
			// Discard has no getIsEnabled override, unlike the other two choices.
			actions.add(new AbstractSimpleAction(Messages.getString("PublisherModelCloseHandler.DiscardOption")) { //$NON-NLS-1$
						{
							setTooltip(Messages.getString("PublisherModelCloseHandler.DiscardTooltip")); //$NON-NLS-1$
						}

						@Override
						protected void perform() {
							dialog.getDialogState().value = ActionState.Discard;
							ConfirmDialog.this.performOKAction();
						}
					});
			actions.add(new AbstractSimpleAction(
					Messages.getString("PublisherModelCloseHandler.StoreLocallyOption")) { //$NON-NLS-1$

						{
							setTooltip(Messages.getString("PublisherModelCloseHandler.LocalCacheTooltip")); //$NON-NLS-1$
						}

						@Override
						protected void perform() {
							dialog.getDialogState().value = ActionState.SaveLocal;
							ConfirmDialog.this.performOKAction();
						}

						@Override
						protected boolean getIsEnabled() {
							// Store-locally adds a third condition to the check-in rules: the
							// checkout info must exist with a permitted role.
							return Publisher.cPublishPermission.checkPermission(modelDocument.getModel(), null)
									&& PublisherModelManager.getModelManager().isModelLocked(modelDocument)
									&& isPermitted(modelDocument.get(PublisherModelManager.CHECKED_OUT_PROPERTY));
						}

						private boolean isPermitted(EntityInfo entityInfo) {
							// A null role or "modeler" in any case passes; a missing EntityInfo or
							// another role such as "Reviewer" fails.
							return entityInfo != null && (entityInfo.getRole() == null
									|| entityInfo.getRole().equalsIgnoreCase("Modeler")); //$NON-NLS-1$
						}
					});

			// Buttons
			MigButtonPanel buttons = createButtonPanel(actions.toArray(new AbstractSubxAction[0]),
					"next,back,finish"); //$NON-NLS-1$
			add(buttons, BorderLayout.SOUTH);
			// The first update runs after the buttons are added, so their initial enabled state is
			// set.
			update();
		}
	}
}
