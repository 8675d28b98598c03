/*
 * Lets the user choose the column that supplies a statistical summarizer's argument. setup
 * collects the Double, Integer and Date fields of the field's table and preselects the
 * summarizer's current argument field, and it must run before createComponent uses those values.
 * The panel shows a message naming the argument role and the summarizer, plus a combo over the
 * collected fields. The setup is valid only while a field is selected, and getAggregator returns a
 * copy bound to that field.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IStatisticalSummarizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.core.iapi.Printf;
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

public class ColumnStatisticalSummarizerSetupPanel extends AbstractAggregatorSetupPanel<IStatisticalSummarizer> {

	@Override
	protected JPanel createComponent() {
		JPanel panel = new JPanel(new MigLayout("insets 0, gapy 6"));
		// The message template is filled with the role text for the argument type, followed by the
		// summarizer's name.
		String message = Printf.format(Messages.getString("ColumnStatisticalSummarizerSetupPanel_Message"), getOtherFieldName(originalAggregator.getArgumentType()),
				originalAggregator.getName());
		panel.add(new JLabel(message), "spanx, wrap");
		panel.add(new JLabel(Messages.getString("ColumnStatisticalSummarizerSetupPanel_ComboLabel")));

		AbstractWidgetAction<IAggregationField> action = new AbstractWidgetAction<IAggregationField>(this) {

			@Override
			protected void performAction(IWidget<IAggregationField> widget) {
				selectedField = widget.getValue();
			}

			// Options are read from the field list on each update, so a later setup with a new
			// list is picked up on the next refresh.
			public Collection<? extends IAggregationField> getCurrentOptions() {
				return numericFields;
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				// Each refresh selects the current selectedField in the combo, including the
				// preselected argument field.
				setCurrentValue(selectedField);
			}

		};

		this.addUpdatable(action);

		ComboBox<IAggregationField> combo = new ComboBox<IAggregationField>(action, false, false) {
			@Override
			protected String getValueString(IAggregationField value) {
				// A null value maps to a null label instead of failing.
				return value != null ? value.getLabel() : null;
			}
		};

		panel.add(combo, "pushx, growx, wrap");
		update();
		return panel;
	}

	private String getOtherFieldName(IStatisticalSummarizer.ArgumentType argumentType) {
		// Independent and Dependent have their own text, and any other argument type falls back to
		// a general label.
		switch (argumentType) {
		case Independent:
			return Messages.getString("ColumnStatisticalSummarizerSetupPanel_Independent");
		case Dependent:
			return Messages.getString("ColumnStatisticalSummarizerSetupPanel_Dependent");
		default:
			return Messages.getString("ColumnStatisticalSummarizerSetupPanel_Other");
		}
	}

	@Override
	public void setup(IAggregationField field, Object aggregator) {
		super.setup(field, aggregator);
		numericFields = new ArrayList<IAggregationField>();
		List<IAggregationField> fields = field.getTable().getAvailableFields();
		// Date fields count as eligible together with the two numeric types, and fields of any
		// other type are left out.
		for (IAggregationField f : fields)
			if (f.getType() == DataType.Double ||
					f.getType() == DataType.Integer ||
					f.getType() == DataType.Date)
				numericFields.add(f);
		// When the summarizer has no argument field, selectedField stays null and isValidSetup is
		// false until the user picks one.
		selectedField = originalAggregator.getArgumentField();
	}

	public boolean isValidSetup() {
		if (selectedField != null)
			return true;
		else
			return false;
	}

	public Object getAggregator() {
		return originalAggregator.createCopy(selectedField);
	}

	public static class Factory implements IAggregatorSetupPanel.Factory{

		public boolean isSetupFor(Object quantizer, boolean initialDrop) {
			// Every statistical summarizer is accepted, whatever the drop flag.
			if (quantizer instanceof IStatisticalSummarizer)
				return true;
			else
				return false;
		}

		public IAggregatorSetupPanel create() {
			return new ColumnStatisticalSummarizerSetupPanel();
		}

		public boolean created(Object object) {
			// The match is by exact class, so subclasses are not counted as created here.
			if (object.getClass() == ColumnStatisticalSummarizerSetupPanel.class)
				return true;
			return false;
		}

		public String getLabel() {
			return Messages.getString("ColumnStatisticalSummarizerSetupPanel_FactoryLabel");
		}

		public Class<? extends IAggregatorSetupPanel> getProducedType() {
			return ColumnStatisticalSummarizerSetupPanel.class;
		}
	}

	List<IAggregationField> numericFields;
	IAggregationField selectedField;

}
