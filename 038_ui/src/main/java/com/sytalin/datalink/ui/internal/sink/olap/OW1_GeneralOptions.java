/*
 * First page of the OLAP sink wizard, choosing between writing into a new matrix or into an
 * existing one picked from a combo box. The radio buttons and the combo read and write the sink's
 * existing-matrix flag and target matrix name through paired update and do methods. Combo options
 * are built lazily from the model's matrices, cached in targetMatrixOptions and dropped on every
 * page transition. The next page is always the category definition page, and advancing is blocked
 * while the existing-matrix choice has no target name.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.source.matrix.MatrixDataSource;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OW1_GeneralOptions extends OLAPWizletPane
{
	/**
	 * Built once and returned by both getNextPane and getAllNextPanes, so its state survives
	 * moving back and forward.
	 */
	OW2_CategoryDefinition multiCategoriesPane;
	/**
	 * Held so that choosing the existing-matrix option can enable the combo and push the chosen
	 * name into it directly.
	 */
	ComboBox<String> existingMatrixTargetCombo = null;
	public OW1_GeneralOptions() {
		multiCategoriesPane = new OW2_CategoryDefinition();
		SubxLayout layout = new SubxLayout();
		setLayout(layout);

		String helpMessage = com.sytalin.datalink.ui.internal.sink.olap.Messages.getString("OW1_GeneralOptions0"); //$NON-NLS-1$
		add(getHelpArea(helpMessage), sHelpArea);
		LabelLine actionLine = new LabelLine(Messages.getString("OW1_GeneralOptions1")); //$NON-NLS-1$
		add(actionLine, "actionLabel"); //$NON-NLS-1$

		SimpleWidgetAction<Boolean> action = new SimpleWidgetAction<Boolean>(Messages.getString("OW1_GeneralOptions3"), "SetNewMatrix", this); //$NON-NLS-1$ //$NON-NLS-2$
		RadioButton radioNew = new RadioButton(action);
		addAction(action);
		add(radioNew, "radioNew"); //$NON-NLS-1$

		action = new SimpleWidgetAction<Boolean>(Messages.getString("OW1_GeneralOptions6"), "SetExistingMatrix", this); //$NON-NLS-1$ //$NON-NLS-2$
		RadioButton radioExisting = new RadioButton(action);
		addAction(action);
		add(radioExisting, "radioExisting"); //$NON-NLS-1$

		SimpleWidgetAction<String> existingMatrixTargetAction = new SimpleWidgetAction<String>("SetTargetMatrix", this); //$NON-NLS-1$
		addAction(existingMatrixTargetAction);
		existingMatrixTargetCombo = new ComboBox<String>(existingMatrixTargetAction, true) {

			@Override
			public Dimension getPreferredSize() {
				Dimension dimension = super.getPreferredSize();
				// Keeps the combo at least 100 wide: a preferred width of 60 becomes 100, while
				// 150 stays 150.
				dimension.width = Math.max(dimension.width, 100);
				return dimension;
			}
		};
		add(existingMatrixTargetCombo, "targetCombo"); //$NON-NLS-1$

		layoutHelpArea(layout);
		layout.addConstraint("actionLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("actionLabel", cTop, sHelpArea, cBottom); //$NON-NLS-1$
		layout.addConstraint("actionLabel", cRight, sHelpArea, cRight); //$NON-NLS-1$
		layout.addConstraint("radioNew", cLeft, "actionLabel", cLeft, 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("radioNew", cTop, "actionLabel", cBottom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("radioExisting", cLeft, "radioNew", cRight, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("radioExisting", cTop, "radioNew", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("targetCombo", cLeft, "radioExisting", cRight, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("targetCombo", cVerticalCenter, "radioExisting", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	}

	public void actionDoSetTargetMatrix(IWidget<String> widget) {
		getSink().setTargetMatrixName(widget.getValue());
	}

	/**
	 * The combo is editable only in existing-matrix mode. In new-matrix mode it is disabled and
	 * its value is left as it was.
	 */
	public void actionUpdateSetTargetMatrix(SimpleWidgetAction<String> action) {
		if (getSink().isExistingMatrix()) {
			action.setEnabled(true);
			action.setCurrentValue(getSink().getTargetMatrixName());
		} else {
			action.setEnabled(false);
		}
	}

	/**
	 * Cache of eligible target names; null means the list has not been built since the last
	 * transition.
	 */
	List<String> targetMatrixOptions = null;

	public Collection<String> actionGetOptionsSetTargetMatrix() {
		return getTargetMatrixOptions();
	}

	private List<String> getTargetMatrixOptions() {
		if (targetMatrixOptions == null) {
			// all matrices except the exported one and any matrix sharing a category with it
			QInternalMatrix forbiddenTable = null;
			if (getWizardContext() != null) {
				ITwoDimensionalDataSource source = getWizardContext().getSource();
				if (source instanceof MatrixDataSource) {
					forbiddenTable = ((MatrixDataSource) source).getTable();
				}
			}
	
			// Example: exporting M1, with categories A and B, from matrices M1, M2 (B, C) and M3
			// (C) leaves only M3. When the source is not a MatrixDataSource, forbiddenTable stays
			// null and every matrix is listed.
			targetMatrixOptions = new ArrayList<String>();
			for (QInternalMatrix table : getSink().getModel().getMatrices(false)) {
				if (table != forbiddenTable && !hasSharedCategories(table, forbiddenTable)) {
					targetMatrixOptions.add(table.getName());
				}
			}
		}
		return targetMatrixOptions;
	}

	private boolean hasSharedCategories(QInternalMatrix table, QInternalMatrix forbiddenTable) {
		if (forbiddenTable != null) {
			List<? extends QInternalCategory> forbiddenCategories = forbiddenTable.getCategories();
			for (QInternalCategory category : table.getCategories()) {
				// Membership uses the list's contains, so categories match by equals. With no
				// forbidden matrix, nothing counts as shared.
				if (forbiddenCategories.contains(category))
					return true;
			}
		}
		return false;
	}

	public void actionDoSetNewMatrix() {
		getSink().setExistingMatrix(false);
	}

	public void actionUpdateSetNewMatrix(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(!getSink().isExistingMatrix());
	}

	public void actionDoSetExistingMatrix() {
		getSink().setExistingMatrix(true);
		String targetMatrixName = getSink().getTargetMatrixName();
		// Fills in a target only when none is set and at least one option exists. With an empty
		// option list the name stays null, and canAdvance then refuses to move on.
		if (targetMatrixName == null && !getTargetMatrixOptions().isEmpty()) {
			targetMatrixName = getTargetMatrixOptions().get(0);
			getSink().setTargetMatrixName(targetMatrixName);
		}
		if (existingMatrixTargetCombo != null) {
			existingMatrixTargetCombo.setEnabled(true);
			existingMatrixTargetCombo.setValue(targetMatrixName);
		}
	}

	public void actionUpdateSetExistingMatrix(SimpleWidgetAction<Boolean> action) {
		action.setEnabled(true);
		action.setCurrentValue(getSink().isExistingMatrix());
	}

	@Override
	public WizardPane getNextPane() {
		return multiCategoriesPane;
	}

	@Override
	public void willTransitionTo(boolean forward) {
		// Cleared before delegating, so the next options request rebuilds the list from the
		// current context and model.
		targetMatrixOptions = null;
		super.willTransitionTo(forward);
	}

	//allow user to move back
	public boolean canGoBack() {
		return true;
	}

	public WizardPane[] getAllNextPanes() {
		List<WizardPane> all = new ArrayList<WizardPane>();
		all.add(multiCategoriesPane);
		return all.toArray(new WizardPane[0]);
	}

	@Override
	public boolean canAdvance() {
		if (super.canAdvance()) {
			// A new matrix needs no target name; an existing one does.
			if (getSink().isExistingMatrix() && getSink().getTargetMatrixName() == null) {
					return false;
			}
			return true;
		}
		return false;
	}
}
