package com.sytalin.ui.internal.dialogs;

import com.sytalin.core.iapi.ModelStatistics;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Displays some useful information about the model.
 */
public class ModelStatisticsPane extends DialogContentPane {

	public ModelStatisticsPane(SubxDialog dialog, ModelStatistics stats) {
		super(dialog, new MigLayout(MigLayoutConstants
				.extendContentPaneConstraints("fillx, wrap 2")));

		// A zero-height panel with a fixed 200-pixel width spans the whole row, so the two-column
		// grid is never narrower than that and no vertical space is used.
		add(new JPanel(), "height 0!, width 200!, spanx, wrap");
		add(new LabelLine(Messages.getString("ModelStatisticsPane0")),  //$NON-NLS-1$
				"pushx, growx, spanx, wrap");
		// Labels are added in pairs, a name and then its count, and "wrap 2" turns each pair into
		// one row. Adding or removing only one label shifts every later row.
		addLabel(Messages.getString("ModelStatisticsPane5"), false); //$NON-NLS-1$
		addLabel(getString(stats.getMatrixCount()), true);
		addLabel(Messages.getString("ModelStatisticsPane15"), false); //$NON-NLS-1$
		addLabel(getString(stats.getCategoryCount()), true);
		addLabel(Messages.getString("ModelStatisticsPane20"), false); //$NON-NLS-1$
		addLabel(getString(stats.getItemCount()), true);
		addLabel(Messages.getString("ModelStatisticsPane25"), false); //$NON-NLS-1$
		addLabel(getString(stats.getFormulaCount()), true);

		// The heading spans both columns and wraps by itself, so the indented name and count pairs
		// below it stay aligned.
		addLabel(Messages.getString("ModelStatisticsPane30"), false, "spanx 2, wrap"); //$NON-NLS-1$
		addIndentedLabel(Messages.getString("ModelStatisticsPane33")); //$NON-NLS-1$
		addLabel(getString(stats.getCellCount()), true);
		addIndentedLabel(Messages.getString("ModelStatisticsPane38")); //$NON-NLS-1$
		addLabel(getString(stats.getCalculatedCellCount()), true);
		addIndentedLabel(Messages.getString("ModelStatisticsPane43")); //$NON-NLS-1$
		addLabel(getString(stats.getInputCellCount()), true);

		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, " //$NON-NLS-1$
				+ "gaptop 10");
	}

	//
	// Count formatting
	//

	private final DecimalFormat format = new DecimalFormat("#,###"); //$NON-NLS-1$

	/**
	 * Groups thousands using the default locale's separator, e.g. 1234567 becomes "1,234,567" in
	 * an English locale.
	 */
	private String getString(int number) {
		return this.format.format(number);
	}

	//
	// Layout helpers
	//

	/**
	 * Adds the given label with the given text to the dialog pane.
	 * @param text the text to display in the label.
	 * @param isCount <code>true</code> if the text is the printed representation of a count.
	 * @param constraints additional constraints for the placement of the label. The first element
	 * in the String array will be used.
	 */
	private void addLabel(String text, boolean isCount, String... constraints) {
		// Counts are right-aligned so their digits line up in the second column. Only the first
		// extra constraint is used, and any others are ignored.
		String allConstraints = isCount ? "alignx right" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (constraints.length > 0) {
			allConstraints += ", " + constraints[0]; //$NON-NLS-1$
		}
		add(new JLabel(text), allConstraints);
	}

	/**
	 * Adds an indented label with the given text to the dialog pane.
	 * @param text the text to display in the label.
	 */
	private void addIndentedLabel(String text) {

		// The left gap sets the cell count labels in from the heading above them.
		addLabel(text, false, "gapleft indent"); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public MigButtonPanel createButtonPanel() {

		return createButtonPanel(new AbstractSubxAction[] { createOKAction() }, "ok"); //$NON-NLS-1$
	}
}
