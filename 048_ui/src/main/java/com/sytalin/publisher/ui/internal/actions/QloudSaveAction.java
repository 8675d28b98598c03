/*
 * One save action that picks its mode on each call by whether the context's model is checked out.
 * Checked-out models get a checkpoint save through an owned CheckpointSaveAction, and others get a
 * plain document save. setup must run before update, because it records the original save name,
 * tooltip and icons. update restores these when the model is not checked out and shows the Qloud
 * label and icon when it is.
 */
package com.sytalin.publisher.ui.internal.actions;

import java.io.IOException;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.framework.Framework;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class QloudSaveAction extends AbstractPublishAction {

	/**
	 * Delegate whose locked-state checks and checkpoint save are reused for checked-out models.
	 */
	private final CheckpointSaveAction checkpointSaveAction = new CheckpointSaveAction();
	private String saveDocName;
	private String qloudSaveName;
	private String saveDocTooltip;
	private String qloudSaveTooltip;
	private Icon saveDoclIcon;
	private Icon saveDocSmallIcon;
	private Icon qloudSaveIcon;
	private Icon qloudSaveSmallIcon;

	private boolean isModelCheckedOut(IActionContext context) {
		QModelDocumentFrame modelFrame = getModelFrame(context);
		return modelFrame != null && modelFrame.getModelDocument() != null && PublisherModelManager.getModelManager().isCheckedOut(modelFrame.getModelDocument());
	}

	@Override
	protected void performAction(IActionContext context) {
		QModelDocumentFrame modelFrame = getModelFrame(context);
		if (modelFrame != null) {
			if (isModelCheckedOut(context))
			{
				if (checkpointSaveAction.isEnabled(context)) {
					// The one-argument overload is called, so edits are not ended a second time,
					// since the final performAction that led here already ended them. A disabled
					// delegate, such as a checked-out model that is not locked, means nothing is
					// saved.
					checkpointSaveAction.performAction(context);
				}
			}
			else {
				modelFrame.save(null);
			}
		}
	}

	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);
		saveDocName = action.getName();
		saveDocTooltip = action.getTooltip();
		qloudSaveName = Messages.getString("QloudSave_name");
		qloudSaveTooltip = Messages.getString("QloudSave_tooltip");
		saveDoclIcon = action.getIcon();
		// On macOS the small icon stays null, so update never sets a small icon there.
		if (!Platform.isOSX()) {
			saveDocSmallIcon = action.getSmallIcon();
		}

		initQloudIcon();
	}

	@Override
	public void update(XAction action, IActionContext context) {
		if (isModelCheckedOut(context)) {
			action.setName(qloudSaveName);
			action.setTooltip(qloudSaveTooltip);
			// Without the cloud image the current icon stays as it is, and this branch never
			// changes the small icon.
			if (qloudSaveIcon != null) {
				action.setIcon(qloudSaveIcon);
			}
		}
		else {
			action.setName(saveDocName);
			action.setTooltip(saveDocTooltip);
			action.setIcon(saveDoclIcon);
			if (saveDocSmallIcon != null) {
				action.setSmallIcon(saveDocSmallIcon);
			}
		}

		super.update(action, context);
	}

	void initQloudIcon() {
		List<URL> urls;
		try {
			urls = Framework.instance().getResources("images/QloudSave.png");
		} catch (IOException e) {
			// An unreadable class path leaves the action without its icon.
			return;
		}
		if (urls != null && !urls.isEmpty()) {
			// The first matching resource URL is used; no match leaves the Qloud icon null.
			this.qloudSaveIcon = ActionRegistry.createIconFromURLProvider("images/QloudSave.png", () -> urls.get(0));
		}
	}

	@Override
	protected boolean isEnabled(QModelDocumentFrame modelFrame) {
		boolean enabled = super.isEnabled(modelFrame);
		if (enabled && PublisherModelManager.getModelManager().isCheckedOut(modelFrame.getModelDocument())) {
			// A checked-out model must also pass the delegate's check, which adds the locked
			// requirement; a model that is not checked out needs only the base conditions.
			enabled = checkpointSaveAction.isEnabled(modelFrame);
		}
		return enabled;
	}

}
