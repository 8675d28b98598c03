/*
 * Preferences page for lookup matching, backed by its own LookupPreferences built from the user
 * preferences. The panel is created on the first getPane call and then reused, and both getPane
 * and reset call update so the radio buttons re-read the current choice. A radio selection changes
 * only the in-memory group: commit writes it through, and cancel and reset roll it back. When a
 * system property forces an algorithm, the page shows only a message naming it instead of the
 * choices.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class LookupPreferencesPane implements IPreferencesPane {

	/**
	 * Null until getPane runs; reset checks it so it can be called before the page is ever shown.
	 */
	protected UpdatablePanel pane = null;

	protected LookupPreferences lookupPreferences;

	public LookupPreferencesPane() {
		lookupPreferences = new LookupPreferences(PreferencesProvider.instance().getUserPreferences());
	}

	@Override
	public void reset() {
		lookupPreferences.rollBack();
        if(pane != null) {
            pane.update();
        }
	}

	/**
	 * MigLayout constraints for help text that spans all columns, is at least 20 wide, grows both
	 * ways and ends its row.
	 */
	protected final String cHelpAreaConstraint = "spanx,wmin 20,growx,pushx,growy,wrap";

	@Override
	public JComponent getPane() {

		if (pane == null) {
			pane = new UpdatablePanel(new MigLayout());

			final JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(pane);

			if (LookupPreferences.FORCE_MATCHING == null) {
				messageArea.setText(Messages.getString("LookupPreferencesPane.SelectionInstructions"));
				pane.add(messageArea, cHelpAreaConstraint);

				// Each button's state comes from the group's current algorithm, and selecting it
				// sets that algorithm; the checked flag is ignored.
				pane.add(new RadioButton(new ValueAction<>(
						Messages.getString("LookupPreferencesPane.ContainsSelection"),
						() -> (lookupPreferences.getMatchingAlgorithm() == LookupPreferences.MatchingAlgorithm.CONTAINS),
						(checked) -> lookupPreferences.setMatchingAlgorithm(LookupPreferences.MatchingAlgorithm.CONTAINS))), //$NON-NLS-1$
						"wrap"); //$NON-NLS-1$

				pane.add(new RadioButton(new ValueAction<>(Messages.getString("LookupPreferencesPane.PrefixSelection"), //$NON-NLS-1$
						() -> (lookupPreferences.getMatchingAlgorithm() == LookupPreferences.MatchingAlgorithm.PREFIX),
						(checked) -> lookupPreferences.setMatchingAlgorithm(LookupPreferences.MatchingAlgorithm.PREFIX))), //$NON-NLS-1$
						"wrap"); //$NON-NLS-1$
			} else {
				// For example, a forced PREFIX inserts "prefix" into the override message.
				messageArea.setText(MessageFormat.format(Messages.getString("LookupPreferencesPane.OverrideMessage"), LookupPreferences.FORCE_MATCHING.name().toLowerCase()));
				pane.add(messageArea, cHelpAreaConstraint);
			}
		}

		// Runs on every call, not only the first, so a reused panel shows values changed since it
		// was built.
		pane.update();

		return pane;
	}

	@Override
	public void commit() {
		lookupPreferences.commit();
	}

	@Override
	public void cancel() {
		lookupPreferences.rollBack();
	}
}
