/*
 * Shows a modal-style dialog listing updates with a check box each and returns the ones left
 * checked. The selection set starts with every update and is changed only by the check box
 * listeners and the Cancel action. Each check box change calls the panel's update(), and the
 * Update button's enabled state comes from whether that set is empty. Update closes the window and
 * keeps the selection. Cancel empties it first, so run then returns an empty list.
 */
package com.dornelix.update.ui.internal.wizard;

import com.dornelix.framework.Version;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.HyperlinkHandler;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractVoidAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.update.core.api.XUpdate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class SelectFeaturesPanel extends WidgetPanel {

	/**
	 * Reads the selection after setVisible returns and copies it into a new list built from the
	 * HashSet, so its order need not match the input list.
	 */
	public static List<? extends XUpdate> run(Component parent, String title, List<? extends XUpdate> updates) {
		SelectFeaturesPanel pane = new SelectFeaturesPanel(updates);

		SubxDialog dialog = SubxDialog.createDialog(parent, title, true);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.pack();
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);

		return CollectionUtilities.createArrayList(pane.selectedUpdates);
	}

	protected JTextArea	messages;
	protected JPanel	contents;

	protected List<? extends XUpdate> availableUpdates;

	protected Set<XUpdate> selectedUpdates;

	protected Font font;

	/**
	 * A null list is treated as empty. Every update starts selected to match the check boxes,
	 * which are created checked.
	 */
	private SelectFeaturesPanel(List<? extends XUpdate> updates) {
		super(new MigLayout("insets dialog, gapy 6"));
		availableUpdates = updates;
		if (availableUpdates == null) {
			availableUpdates = Collections.emptyList();
		}
		selectedUpdates = new HashSet<>(availableUpdates);

		contents = new JPanel(new MigLayout("insets 0, gapy 0"));
		contents.setBackground(Color.WHITE);
		messages = UIUtilities.createNonInteractiveTextArea(this, Messages.getString("ListFeaturesPane3"));
		font = FontPreferences.getDefaultFont();
		messages.setFont(font);

		JScrollPane scrollPane = new JScrollPane(contents, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		add(messages, "wmin 400, growx, pushx, wrap");
		add(scrollPane, "hmax 600, grow, push, wrap");

		AbstractVoidAction updateAction = new AbstractVoidAction(Messages.getString("SelectFeaturesPanel_UpdateButtonLabel")) {
			@Override
			protected void action() {
				SwingUtilities.getWindowAncestor(SelectFeaturesPanel.this).dispose();
			}

			@Override
			protected boolean getEnabled() {
				// Update is offered only while at least one update is still checked. Unchecking
				// everything disables it.
				if (selectedUpdates.size() > 0) {
					return true;
				}
				return false;
			}
		};

		AbstractVoidAction cancelAction = new AbstractVoidAction(Messages.getString("SelectFeaturesPanel_CancelButtonLabel")) {

			@Override
			protected void action() {
				// Clearing before dispose is what makes run return an empty list on Cancel.
				// Closing through Update keeps the set as the user left it.
				selectedUpdates.clear();
				SwingUtilities.getWindowAncestor(SelectFeaturesPanel.this).dispose();
			}
		};
		
		AbstractVoidAction[] actionArr = { updateAction, cancelAction };
		add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel"),
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		setupFeatures();

		update();
	}

	/**
	 * Rebuilds the rows from scratch, so calling it again does not duplicate them. With no
	 * updates, only the message changes and no rows are added.
	 */
	protected void setupFeatures() {
		contents.removeAll();
		if (availableUpdates.size() == 0) {
			messages.setText(Messages.getString("ListFeaturesPane4"));
		} else {
			messages.setText(Messages.getString("ListFeaturesPane5"));
			contents.add(new JLabel(), "growx, wrap 8"); //$NON-NLS-1$
			boolean first = true;
			for (XUpdate update : availableUpdates) {
				// Separators go between rows only. For three updates, that gives row, line, row,
				// line, row.
				if (!first) {
					contents.add(new LabelLine(""), "pushx, growx, gapright 4, wrap 7");
				}

				JPanel panel = new FeaturePanel(update);
				contents.add(panel, "w 100:500:, pushx, growx, wrap 8");
				first = false;
			}
		}
		contents.revalidate();
	}

	protected class FeaturePanel extends JPanel implements IUpdatable {

		XUpdate	update;
		public FeaturePanel(XUpdate feature) {
			super(new MigLayout("insets 0 2 0 2"));
			update = feature;
			setBackground(Color.WHITE);
			// Falls back to the module name when the label is null or empty.
			String name = update.getLabel() != null && update.getLabel().length() > 0 ? update.getLabel() : update.getModule().getName();
			// A check box per update: clearing it leaves the update out of the selection.
			JCheckBox featureNameLabel = new JCheckBox(name, true);
			featureNameLabel.setBackground(Color.WHITE);
			featureNameLabel.addItemListener(e -> {
				// Keeps the shared set in step with this box. Because it is a set, re-adding an
				// update already present has no effect.
				if (featureNameLabel.isSelected()) selectedUpdates.add(update); else selectedUpdates.remove(update);
				update();
			});

			featureNameLabel.setFont(SelectFeaturesPanel.this.font.deriveFont(Font.BOLD, 12.0f));
			add(featureNameLabel, "wrap 0");

			// Renders the version line and description as HTML. The pane is read-only, and any
			// links in it go to HyperlinkHandler.
			JEditorPane label = new JEditorPane("text/html", buildDisplayString());
			label.setBorder(null);
			label.setEditable(false);
			label.addHyperlinkListener(new HyperlinkHandler());
			// Indents the description to line up with the name text rather than the check box.
			int gap = UIManager.getIcon("CheckBox.icon").getIconWidth() + featureNameLabel.getIconTextGap() + featureNameLabel.getInsets().left;
			add(label, "gapx " + gap);

			update();
		}

		private String buildDisplayString() {
			// The body text is two points below the default font size, so a 12-point default
			// renders at 10px.
			StringBuffer buffer = new StringBuffer("<html><head><style type=\"text/css\">body {font: "
					+ SelectFeaturesPanel.this.font.getFamily() + " " + (SelectFeaturesPanel.this.font.getSize() - 2) + "px}</style><body>");
			Version version = update.getAvailableVersion();
			// The version line appears only when an available version exists and shows the
			// installed version, then an arrow, then the new one. The version strings are
			// HTML-encoded, but the message prefix is not.
			if (version != null) {
				buffer.append(Messages.getString("ListFeaturesPane16")); //$NON-NLS-1$
				buffer.append(HTMLUtilities.HTMLEncode(update.getModule().getVersion().toString().trim()));
				buffer.append(HTMLUtilities.HTMLEncode(" -> "));
				buffer.append(HTMLUtilities.HTMLEncode(version.toString().trim()));//$NON-NLS-1$
				buffer.append("<br>");
			}
			String description = update.getAvailableDescription();
			// The description is encoded, so any markup in it shows as literal text.
			if (description != null) {
				buffer.append(HTMLUtilities.HTMLEncode(description.trim())); //$NON-NLS-1$
			}
			buffer.append("</body></html>");
			return buffer.toString();
		}

		@Override
		public void update() {
			SelectFeaturesPanel.this.update();
		}

	}

}
