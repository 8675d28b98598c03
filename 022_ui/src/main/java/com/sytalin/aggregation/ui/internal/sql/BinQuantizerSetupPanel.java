/*
 * Edits a bin quantizer's width, offset, sort order and number format, and builds a new quantizer
 * from the edited values. setup copies the four settings from the original aggregator, after an
 * AbstractBinQuantizer has initialized itself from the field. createComponent builds text fields,
 * a sort combo box and a number-format inspector whose actions read and write those same fields,
 * and update() pushes the fields back into the widgets. getAggregator reads the text fields
 * directly, so createComponent must have run before it is called.
 */
package com.sytalin.aggregation.ui.internal.sql;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IBinQuantizer;
import com.sytalin.aggregation.core.api.quantizer.AbstractBinQuantizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.aggregation.ui.internal.AbstractAggregatorSetupPanel;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.data.core.api.Sort;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;

import java.util.Arrays;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Provide a means of changing the setup of an {@link IBinQuantizer}: bin
 * width, bin offset, sort order and number format. Quantizers based on
 * {@link AbstractBinQuantizer} are first initialized from the field.
 */
public class BinQuantizerSetupPanel extends
		AbstractAggregatorSetupPanel<IBinQuantizer> {

	/**
	 * The {@link IAggregatorSetupPanel.Factory} for {@link BinQuantizerSetupPanel}
	 * objects.
	 * 
	 */
	public static class Factory implements IAggregatorSetupPanel.Factory {

		/**
		 * Accepts any IBinQuantizer and ignores the calculated flag.
		 */
		public boolean isSetupFor(Object aggregator, boolean calculated) {
			return aggregator instanceof IBinQuantizer;
		}

		public IAggregatorSetupPanel create() {
			return new BinQuantizerSetupPanel();
		}

		/**
		 * Compares exact classes, so an instance of a subclass of this panel is not reported as
		 * created by this factory.
		 */
		public boolean created(Object object) {
			if (object.getClass() == BinQuantizerSetupPanel.class)
				return true;
			else
				return false;
		}

		public String getLabel() {
			return Messages.getString("BinQuantizerSetupPanel_FactoryLabel");
		}

		public Class<? extends IAggregatorSetupPanel> getProducedType() {
			return BinQuantizerSetupPanel.class;
		}

	}

	/**
	 * Exposes the panel's format field to the property inspector, so a format chosen there is
	 * stored on the panel and refreshes every registered updatable. Listener registration is not
	 * supported: add and remove both return false.
	 */
	private class Wrapper implements IHasNumberFormat.SingleMutable {
		public INumberFormat.Single getNumberFormat() {
			return format;
		}

		public boolean canSetNumberFormat() {
			return true;
		}

		public void setNumberFormat(INumberFormat format) {
			// The incoming format must be an INumberFormat.Single; any other kind fails this cast
			// with a ClassCastException.
			BinQuantizerSetupPanel.this.format = (INumberFormat.Single) format;
			BinQuantizerSetupPanel.this.update();
		}

		public boolean addListener(IListener listener) {
			return false;
		}

		public boolean removeListener(IListener listener) {
			return false;
		}
	}

	/**
	 * Holds only until setup replaces it with the aggregator's own format.
	 */
	private INumberFormat.Single format = XStandardNumberFormat.cFactory
			.getDefaultFormat(Locale.getDefault());
	private double offset;
	private double width;
	private Sort sort;
	private DoubleTextField offsetTextField;
	private DoubleTextField widthTextField;
	protected XPropertyInspectorWidget widget;

	@Override
	public void setup(IAggregationField field, Object aggregator) {
		super.setup(field, aggregator);
		// Runs before the getters below, so offset and width come from the field-initialized state
		// of the quantizer.
		if (originalAggregator instanceof AbstractBinQuantizer) {
			((AbstractBinQuantizer) originalAggregator)
					.initializeFromField(field);
		}
		offset = originalAggregator.getOffset();
		width = originalAggregator.getWidth();
		format = originalAggregator.getNumberFormat();
		sort = originalAggregator.getSort();
	}

	@Override
	public Object getAggregator() {
		// A value typed in a text field overrides what the actions stored; a null value keeps the
		// previously stored offset or width.
		Double val = offsetTextField.getValue();
		if (val != null)
			offset = val;
		val = widthTextField.getValue();
		if (val != null)
			width = val;

		// Returns a copy built from the edited values instead of changing the original aggregator.
		return originalAggregator.createCopy(offset, width, format, sort);
	}

	@Override
	protected JPanel createComponent() {
		JPanel panel = new JPanel(new MigLayout(MigLayoutConstants
				.extendZeroInsetConstraints("nocache")));
		JTextArea area = UIUtilities.createNonInteractiveTextArea(panel,
				Messages.getString("BinQuantizerSetupPanel_Message"));
		area.setSize(300, 10000);
		panel.add(area, "spanx, growx, wrap");

		JPanel fieldsPanel = new JPanel(new MigLayout(MigLayoutConstants
				.extendZeroInsetConstraints("wrap 2")));
		fieldsPanel.add(new JLabel(Messages
				.getString("BinQuantizerSetupPanel_BinWidthLabel")));
		// performAction stores only non-null widths, and updateAction writes the current width
		// back into the text field whenever update() runs.
		AbstractWidgetAction<Double> widthAction = new AbstractWidgetAction<Double>(
				this) {

			@Override
			protected void performAction(IWidget<Double> widget) {
				if (widget.getValue() != null) {
					width = widget.getValue();
				}
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				setCurrentValue(width);
			}

		};
		// Registering the action lets update() refresh the widget after the width or format
		// changes.
		addUpdatable(widthAction);
		widthTextField = new DoubleTextField(width, widthAction, 2, false);
		fieldsPanel.add(widthTextField, "w 40");

		AbstractWidgetAction<Double> offsetAction = new AbstractWidgetAction<Double>(
				this) {

			@Override
			protected void performAction(IWidget<Double> widget) {
				if (widget.getValue() != null) {
					offset = widget.getValue();
				}
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				setCurrentValue(offset);
			}

		};
		addUpdatable(offsetAction);
		fieldsPanel.add(new JLabel(Messages
				.getString("BinQuantizerSetupPanel_BinOffsetLabel")));
		offsetTextField = new DoubleTextField(offset, offsetAction, 2, false);
		fieldsPanel.add(offsetTextField, "growx");

		AbstractWidgetAction<Sort> sortAction = new AbstractWidgetAction<Sort>(
				this) {

			@Override
			protected void performAction(IWidget<Sort> widget) {
				// Unlike width and offset, a null selection is stored as well.
				sort = widget.getValue();
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				setCurrentValue(sort);
				// Rebuilds the options from all Sort constants on every refresh.
				setCurrentOptions(Arrays.asList(Sort.values()));
			}
		};
		addUpdatable(sortAction);
		fieldsPanel.add(
				new JLabel(Messages.getString("BinQuantizerSetupPanel_SortLabel")));
		fieldsPanel.add(new ComboBox<Sort>(sortAction));
		panel.add(fieldsPanel, "aligny top, gapafter 4");

		// The inspector edits the Wrapper held in this context, so changing the number format
		// there writes into this panel's format field.
		widget = XPropertyInspectorWidget.cFactory
				.create(createContext(), true, false);
		widget.expandFirstHeading();
		addUpdatable(widget);
		panel.add(new JScrollPane(widget.getComponent(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "push, grow");
		// Pushes the values copied by setup into the newly built widgets.
		update();

		return panel;
	}

	@Override
	public boolean isValidSetup() {
		// Only width is checked, and offset may take any value; for example, a width of 0.5 is
		// valid, while 0 or -1 is not.
		if (width > 0) {
			return true;
		} else {
			return false;
		}
	}

	private XSimpleActionContext<IHasNumberFormat.SingleMutable> createContext() {
		XSimpleActionContext<IHasNumberFormat.SingleMutable> context = XSimpleActionContext.cFactory
				.create();
		context.setValue(new Wrapper());
		return context;
	}
}
