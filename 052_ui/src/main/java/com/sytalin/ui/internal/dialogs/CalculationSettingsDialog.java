/*
 * Shows a dialog that edits a model's calculation settings: the calculation strategy, the maximum
 * cycle iterations, the minimum cycle delta and whether empty values count as missing. The
 * constructor lists each strategy from CalculationStrategyManager and builds the widgets. It then
 * copies the model's current settings into fields and calls update() so the widgets show them.
 * Widgets write back only into those fields, and the model stays untouched until OK. On OK all
 * four settings are applied as one undoable step that stops and restarts the calculation, and OK
 * is offered only while the iteration count and delta are valid.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.calculation.CalculationStrategyManager;
import com.sytalin.engine.iapi.calculation.ICalculationStrategy;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;
import com.dornelix.general.ui.iapi.widgets.HelpTextArea;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class CalculationSettingsDialog extends DialogContentPane {
	/**
	 * Builds the dialog around a new pane for the frame, centres it on its owner and shows it.
	 */
	public static void showCalculationSettingsDialog(ModelFrame frame) {
		SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages
				.getString("CalculationSettingsDialog0"), true); //$NON-NLS-1$
		dialog.setContentPane(new CalculationSettingsDialog(frame));
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		// Packs a second time after setResizable(false) so the size is recomputed with the
		// dialog's final resizable setting.
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Model whose settings are read in the constructor and written in performOKAction.
	 */
	QInternalModel model;

	/**
	 * Document whose undo manager records the settings change.
	 */
	QModelDocument document;

	/**
	 * Maps strategy titles to strategy names.
	 */
	private final Map<String, String> sStrategies = new HashMap<String, String>();

	/**
	 * One description per strategy in getAllStrategies order, even when titles repeat; wrapped
	 * read-only once built.
	 */
	private final List<String> sStrategyDescriptions;

	/**
	 * Title of the chosen strategy, a key of sStrategies, not its class name; stays null if the
	 * model's strategy matches no entry.
	 */
	String strategy;

	/**
	 * Minimum cycle delta; -1.0 marks an empty field so canPerformOKAction rejects it.
	 */
	double delta;

	/**
	 * Null while the iteration field is empty, which also blocks OK.
	 */
	Integer iterations;

	boolean skipEmpties;

	/**
	 * Creates a new <code>CalculationSettingsDialog</code>.
	 * 
	 * @param frame The dialog's parent frame.
	 */
	public CalculationSettingsDialog(ModelFrame frame) {
		super(new MigLayout(MigLayoutConstants.extendContentPaneConstraints(
				"wrap 2, gapy 8"))); //$NON-NLS-1$

		List<String> descriptions = CollectionUtilities.createArrayList();
		for (String strategyClass : CalculationStrategyManager.instance()
				.getAllStrategies()) {
			ICalculationStrategy strategy = CalculationStrategyManager.instance()
					.getStrategy(strategyClass);
			// Titles key the map, so if two strategies share a title the later one replaces the
			// earlier; the combo box lists only the map's keys.
			sStrategies.put(strategy.getTitle(), strategyClass);
			descriptions.add(strategy.getDescription());
		}
		sStrategyDescriptions = Collections.unmodifiableList(descriptions);

		this.document = frame.getModelDocument();

		add(new LabelLine(Messages.getString("CalculationSettingsDialog_StrategyHeading")), "growx, span 2"); //$NON-NLS-1$ //$NON-NLS-2$

		AbstractInspectorAction<String> strategyAction = new AbstractSimpleInspectorAction<String>() {
			public Collection<String> getOptions() {
				return sStrategies.keySet();
			}

			public String getValue() {
				return strategy;
			}

			public void setValue(String value) {
				strategy = value;
			}
		};
		addAction(strategyAction);

		add(new ComboBox(strategyAction), "span 2, gap indent"); //$NON-NLS-1$

		// Read-only text that follows the selected title: getValue turns the title into a class
		// name through sStrategies and asks the manager for that strategy's description.
		AbstractInspectorAction<String> descriptionAction = new AbstractSimpleUpdater<String>() {
			public String getValue() {
				return CalculationStrategyManager
						.instance()
						.getStrategy(sStrategies.get(strategy))
						.getDescription();
			}

			public Collection<? extends String> getOptions() {
				return sStrategyDescriptions;
			}
		};

		HelpTextArea strategyDescription = new HelpTextArea(descriptionAction);
		add(strategyDescription, "growx, span 2, gap indent"); //$NON-NLS-1$

		add(new LabelLine(Messages.getString("CalculationSettingsDialog1")), "growx, spanx 2"); //$NON-NLS-1$ //$NON-NLS-2$

		add(
				new Label(Messages.getString("CalculationSettingsDialog3")), //$NON-NLS-1$
				"gap indent, spanx 2"); //$NON-NLS-1$
		add(new Label(Messages.getString("CalculationSettingsDialog5")), "gap (2 * indent)"); //$NON-NLS-1$ //$NON-NLS-2$

		// The name "SetIterations" matches actionDoSetIterations and actionUpdateSetIterations
		// below, which copy between this field and iterations.
		AbstractInspectorAction<Integer> iterationAction = new SimpleWidgetAction<Integer>(
				"SetIterations", this); //$NON-NLS-1$
		TextField<Integer> iterationField = new IntegerTextField(null, iterationAction, 3, false);
		iterationField.setHorizontalAlignment(SwingConstants.RIGHT);
		add(iterationField, "width 50!"); //$NON-NLS-1$

		add(new Label(Messages.getString("CalculationSettingsDialog9")), "gap (2 * indent)"); //$NON-NLS-1$ //$NON-NLS-2$
		AbstractInspectorAction<Double> deltaAction = new SimpleWidgetAction<Double>(
				"SetDelta", this); //$NON-NLS-1$
		TextField<Double> deltaField = new DoubleTextField(null, deltaAction, 5, false);
		deltaField.setHorizontalAlignment(SwingConstants.RIGHT);
		add(deltaField, "width 50!"); //$NON-NLS-1$

		add(new LabelLine(Messages.getString("CalculationSettingsDialog13")), "spanx 2, growx"); //$NON-NLS-1$ //$NON-NLS-2$

		// "SetSkipEmpties" likewise pairs with actionDoSetSkipEmpties and
		// actionUpdateSetSkipEmpties.
		AbstractInspectorAction<Boolean> skipAction = new SimpleWidgetAction<Boolean>(Messages
				.getString("CalculationSettingsDialog15"), "SetSkipEmpties", this); //$NON-NLS-1$
		add(new CheckBox(skipAction), "spanx 2, gap indent"); //$NON-NLS-1$

		MigButtonPanel buttonPanel = createButtonPanel();
		add(
				buttonPanel,
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

		// Set values
		this.model = frame.getModel();

		// Turns the model's stored class name back into its title by scanning the map.
		for (Map.Entry<String, String> entry : sStrategies.entrySet()) {
			if (model.getCalculationStrategy().equals(entry.getValue())) {
				strategy = entry.getKey();
			}
		}
		iterations = model.getMaximumCycleIterations();
		delta = model.getMinimumCycleDelta();
		skipEmpties = model.getTreatEmptiesAsMissing();
		// Runs after the fields are set so each widget starts from the model's current values.
		update();
	}

	public void actionDoSetSkipEmpties(IWidget<Boolean> widget) {
		skipEmpties = widget.getValue();
	}

	public void actionUpdateSetSkipEmpties(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(skipEmpties);
	}

	public void actionDoSetIterations(IWidget<Integer> widget) {
		iterations = widget.getValue();
	}

	public void actionUpdateSetIterations(SimpleWidgetAction<Integer> action) {
		action.setCurrentValue(iterations);
	}

	/**
	 * An empty field yields null, stored as -1.0, which canPerformOKAction rejects because it
	 * requires delta >= 0.0.
	 */
	public void actionDoSetDelta(IWidget<Double> widget) {
		Double d = widget.getValue();
		if (d != null) {
			delta = d.doubleValue();
		} else {
			delta = -1.0;
		}
	}

	public void actionUpdateSetDelta(SimpleWidgetAction<Double> action) {
		action.setCurrentValue(delta);
	}

	/**
	 * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#performOKAction()
	 */
	@Override
	public void performOKAction() {
		// All four settings change inside one undo step. Calculation is stopped first and
		// restarted only after the strategy, cycle settings and empties flag are all set, so the
		// new run sees every new value together; strategy is turned back into a class name through
		// sStrategies.
		document.getUndoManager().perform(
				Messages.getString("CalculationSettingsDialog2"), new VoidOperation() { //$NON-NLS-1$
					public void execute() {
						model.stopCalculation();
						model.setCalculationStrategy(sStrategies.get(strategy));
						model.setCycleSettings(iterations, delta);
						model.setTreatEmptiesAsMissing(skipEmpties);
						model.startCalculation();
					}
				});
		dismiss();
	}

	/**
	 * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#canPerformOKAction()
	 */
	@Override
	public boolean canPerformOKAction() {
		// Example: iterations 100 with delta 0.001 passes; iterations 0, an empty iteration field
		// (null) or an empty delta field (-1.0) each make this false.
		if (iterations != null && iterations.intValue() > 0 && delta >= 0.0) {
			return true;
		}

		return false;
	}
}
