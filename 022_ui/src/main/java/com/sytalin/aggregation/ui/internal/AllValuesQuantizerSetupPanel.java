/*
 * Edits an identity quantizer's sort order and its optional number format. createComponent seeds
 * sort, format and useFormat from the quantizer and builds a sort combo, a use-format checkbox and
 * a property inspector bound to the format through Wrapper. Each widget is registered as an
 * updatable, so one update refreshes them all. getAggregator returns a copy of the quantizer with
 * the chosen sort, and with the format only when the checkbox is ticked.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IIdentityQuantizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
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
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.Arrays;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AllValuesQuantizerSetupPanel extends AbstractAggregatorSetupPanel<IIdentityQuantizer> {

	/**
	 * Exposes the panel's format field to the property inspector as a mutable number-format
	 * holder. Editing is allowed only while useFormat is true, and each change calls update so the
	 * widgets show it. Listener registration is not supported, and both methods report false.
	 */
	private class Wrapper implements IHasNumberFormat.SingleMutable {

		public INumberFormat.Single getNumberFormat() {
			return format;
		}

		public boolean canSetNumberFormat() {
			return useFormat;
		}

		public void setNumberFormat(INumberFormat numberFormat) {
			format = (INumberFormat.Single) numberFormat;
			update();
		}

		public boolean addListener(IListener listener) {
			return false;
		}

		public boolean removeListener(IListener listener) {
			return false;
		}
	}

	public static class Factory implements IAggregatorSetupPanel.Factory {

		public boolean isSetupFor(Object quantizer, boolean initialDrop) {
			// This panel is offered for identity quantizers except on the initial drop.
			if (quantizer instanceof IIdentityQuantizer && !initialDrop)
				return true;
			return false;
		}

		public IAggregatorSetupPanel create() {
			return new AllValuesQuantizerSetupPanel();
		}

		public boolean created(Object object) {
			// The match is by exact class, so subclasses of this panel are not counted as created
			// here.
			if (object.getClass() == AllValuesQuantizerSetupPanel.class)
				return true;
			return false;
		}

		public String getLabel() {
			return Messages.getString("AllValuesQuantizerSetupPanel_FactoryLabel");
		}

		public Class<? extends IAggregatorSetupPanel> getProducedType() {
			return AllValuesQuantizerSetupPanel.class;
		}
	}

	@Override
	public void setup(IAggregationField aggField, Object aggregator) {
		super.setup(aggField, aggregator);
		field = aggField;
	}

	protected JPanel createComponent() {
		MigLayout layout = new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1"));
		JPanel panel = new JPanel(layout);
		JTextArea descriptionText = UIUtilities.createNonInteractiveTextArea(panel, Messages.getString("AllValuesQuantizerSetupPanel_Message"));
		descriptionText.setSize(300, 10000);
		panel.add(descriptionText, "pushx, growx, gapbottom 4");

		// The "SetSort" name pairs with actionDoSetSort and actionUpdateSetSort on this panel,
		// which is passed as the target.
		SimpleWidgetAction<Sort> selectSortAction = new SimpleWidgetAction<Sort>("SetSort", this);
		addUpdatable(selectSortAction);

		ComboBox<Sort> sortCombo = new ComboBox<Sort>(selectSortAction);
		panel.add(new JLabel(Messages.getString("AllValuesQuantizerSetupPanel_SortLabel")), "gapbefore 2, split");
		panel.add(sortCombo, "wrap");
		// The working values must be seeded before update at the end refreshes the widgets.
		// useFormat is taken before the default is substituted, so a quantizer without a format
		// shows an unchecked box while the inspector still holds a default-locale format to edit.
		sort = originalAggregator.getSort();
		format = originalAggregator.getNumberFormat();
		useFormat = format != null;
		if (format == null) {
			format = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
		}
		AbstractWidgetAction<Boolean> formatCheckAction = new AbstractWidgetAction<Boolean>(this) {
			@Override
			protected void updateAction() {
				super.updateAction();
				// On every refresh the checkbox is pushed the current useFormat, and performAction
				// writes the user's choice back.
				setCurrentValue(useFormat);
			}

			@Override
			protected void performAction(IWidget<Boolean> widget) {
				useFormat = widget.getValue();
			}
		};
		addUpdatable(formatCheckAction);
		CheckBox useFormatCheckBox = new CheckBox(formatCheckAction);
		useFormatCheckBox.setText(Messages.getString("AllValuesQuantizerSetupPanel_UseNumberFormatCheckBox"));
		panel.add(useFormatCheckBox);
		// The inspector edits the Wrapper held in its context, so its changes land in the format
		// field.
		widget = XPropertyInspectorWidget.cFactory.create(createContext(), true, false);
		widget.expandFirstHeading();
		addUpdatable(widget);

		panel.add(new JScrollPane(widget.getComponent(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "push, grow, wmin 300");
		// Brings every registered widget in line with the seeded values before the panel is shown.
		update();
		return panel;
	}

	public void actionDoSetSort(IWidget<Sort> widget) {
		sort = widget.getValue();
		update();
	}

	public void actionUpdateSetSort(SimpleWidgetAction<Sort> action) {
		action.setCurrentValue(sort);
		// The combo always offers every Sort constant, with the current sort selected.
		action.setCurrentOptions(Arrays.asList(Sort.values()));
	}

	Sort sort;

	public Object getAggregator() {
		// With the box unticked the copy gets a null format, even if the user edited one in the
		// inspector.
		INumberFormat.Single f = useFormat ? format : null;
		return originalAggregator.createCopy(sort, f);
	}

	public boolean isValidSetup() {
		// Any sort and format combination is accepted, so OK is never blocked.
		return true;
	}

	private XSimpleActionContext<IHasNumberFormat.SingleMutable> createContext() {
		XSimpleActionContext<IHasNumberFormat.SingleMutable> c = XSimpleActionContext.cFactory.create();
		c.setValue(new Wrapper());
		return c;
	}

	boolean useFormat = false;
	INumberFormat.Single format;
	IAggregationField field;

	protected XPropertyInspectorWidget widget;

}
