/*
 * Setup panel for weighted-average summarizers: the user picks the weight field from the Double,
 * Integer and Date fields of the source field's table. setup collects those candidates and
 * preselects the aggregator's current weight field, and a combo box action reads and writes
 * selectedField. getAggregator returns the result of createCopy on the original aggregator with
 * the chosen weight field, and the setup counts as valid only while a field is chosen. The nested
 * Factory lets a registry match this panel to any IWeightedAverageSummarizer.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IWeightedAverageSummarizer;
import com.sytalin.aggregation.core.api.summarizer.AbstractWeightedAverageSummarizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WeightedAverageSummarizerSetupPanel extends
AbstractAggregatorSetupPanel<IWeightedAverageSummarizer> {
	/**
	 * Candidate weight fields, rebuilt on each call to setup and offered as the combo box options.
	 */
	List<IAggregationField> numericFields;
	IAggregationField selectedField;

	public static class Factory implements IAggregatorSetupPanel.Factory {
		@Override
		public boolean isSetupFor(Object quantizer, boolean initialDrop) {
			// The initialDrop flag is ignored; any IWeightedAverageSummarizer matches.
			return quantizer instanceof IWeightedAverageSummarizer;
		}

		@Override
		public IAggregatorSetupPanel create() {
			return new WeightedAverageSummarizerSetupPanel();
		}

		@Override
		public boolean created(Object object) {
			// Matches only the exact panel class, not subclasses.
			if (object.getClass() == WeightedAverageSummarizerSetupPanel.class)
				return true;
			return false;
		}

		@Override
		public String getLabel() {
			return Messages.getString("WeightedAverageSummarizerSetupPanel_FactoryLabel"); //$NON-NLS-1$
		}

		@Override
		public Class<? extends IAggregatorSetupPanel> getProducedType() {
			return WeightedAverageSummarizerSetupPanel.class;
		}
	}

	@Override
	protected JPanel createComponent() {
		JPanel panel = new JPanel(new MigLayout("insets 0, gapy 6")); //$NON-NLS-1$
		panel.add(new JLabel(Messages.getString("WeightedAverageSummarizerSetupPanel_Message")), "spanx, wrap"); //$NON-NLS-1$
		panel.add(new JLabel(Messages.getString("WeightedAverageSummarizerSetupPanel_ComboLabel"))); //$NON-NLS-1$

		AbstractWidgetAction<IAggregationField> action = new AbstractWidgetAction<IAggregationField>(this) {
			@Override
			protected void performAction(IWidget<IAggregationField> widget) {
				selectedField = widget.getValue();
			}

			@Override
			protected void updateAction() {
				// Pushes selectedField into the widget on each update so the combo shows the field
				// chosen in setup.
				super.updateAction();
				setCurrentValue(selectedField);
			}

			@Override
			public Collection<? extends IAggregationField> getCurrentOptions() {
				return numericFields;
			}
		};
		// Registered so that update() refreshes this action and, through it, the combo's options
		// and selection.
		addUpdatable(action);
		ComboBox<IAggregationField> combo = new ComboBox<IAggregationField>(action, false, false) {
			@Override
			protected String getValueString(IAggregationField value) {
				return value != null ? value.getLabel() : null;
			}
		};
		panel.add(combo, "pushx, growx"); //$NON-NLS-1$
		update();
		return panel;
	}

	@Override
	public void setup(IAggregationField field, Object aggregator) {
		super.setup(field, aggregator);
		// Only AbstractWeightedAverageSummarizer instances are initialized from the field, and
		// that happens before their weight field is read below.
		if (originalAggregator instanceof AbstractWeightedAverageSummarizer)
			((AbstractWeightedAverageSummarizer)originalAggregator).initializeFromField(field);

		numericFields = new ArrayList<IAggregationField>();
		for (IAggregationField f : field.getTable().getAvailableFields()) {
			// Date fields count as valid weight fields here alongside Double and Integer.
			if (f.getType() == DataType.Double ||
				f.getType() == DataType.Integer ||
				f.getType() == DataType.Date)
				numericFields.add(f);
		}
		// default to the aggregator's current weight field
		selectedField = originalAggregator.getWeightField();
		// Refreshes registered updatables so an existing combo picks up the new options and
		// selection.
		update();
	}

	@Override
	public boolean isValidSetup() {
		// No weight field chosen means the setup is invalid, which keeps OK disabled in the
		// quantizer dialog.
		if (selectedField != null)
			return true;
		return false;
	}

	@Override
	public Object getAggregator() {
		// Calls createCopy with the current selection on every call.
		return originalAggregator.createCopy(selectedField);
	}
}
