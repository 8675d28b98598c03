/*
 * Shows a dialog where the user picks one of a field's available quantizers and configures it, and
 * returns a QuantizedField built from the result when the dialog ends with OK. The constructor
 * builds one setup panel per quantizer factory, and only the panel whose factory created the
 * caller's quantizer is set up with that quantizer. A list widget, driven by an inspector action,
 * swaps the chosen panel's component into a shared contents panel. The currently chosen panel
 * lives in the quantizerSetup field, which the list action, OK validation and OK handling all
 * read. performOKAction writes the result and the chosen aggregator into the dialog state, and
 * configureQuantizer reads that state after setVisible returns.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class QuantizedFieldSetupPane extends DialogContentPane {
	private AbstractSimpleInspectorAction<IAggregatorSetupPanel> listAction;
	private IAggregationField field;
	/**
	 * Panel currently chosen in the list; assigned by the constructor loop and by the list
	 * action's setValue.
	 */
	IAggregatorSetupPanel quantizerSetup;
	private List<IAggregatorSetupPanel> quantizerPanels;
	private JComponent contents;

	public static QuantizedField configureQuantizer(Component parent, IAggregationField field, IQuantizer quantizer) {
		SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("QuantizedFieldSetupPane_Title"), true); //$NON-NLS-1$
		QuantizedFieldSetupPane pane = new QuantizedFieldSetupPane(dialog, field, quantizer);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		// The contents panel's preferred size already covers the largest setup panel, so fixing
		// the minimum at the packed size keeps any panel from being squeezed after a switch.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);

		// performOKAction reports Cancel when the chosen setup is invalid, so an invalid setup
		// also makes this method return null.
		if (dialog.getDialogState().result == ReturnState.State.OK) {
			quantizer = (IQuantizer)dialog.getDialogState().value;
			return new QuantizedField(field, quantizer);
		} else
			return null;
	}

	public QuantizedFieldSetupPane(SubxDialog dialog, IAggregationField aField, IQuantizer quantizer) {
		super(dialog, new MigLayout("insets dialog, gapy 6", "[grow 0][]")); //$NON-NLS-1$ //$NON-NLS-2$
		// A fresh state is installed so that a result left from an earlier use of the dialog is
		// not read back as OK.
		dialog.setDialogState(new DialogState(null));

		field = aField;
		quantizerPanels = CollectionUtilities.createArrayList(field.getAvailableQuantizers().size());
		for (IQuantizer.Factory<?> factory : field.getAvailableQuantizers()) {
			// True only for the factory that created the caller's quantizer; that panel edits the
			// caller's instance, and every other panel edits a new instance from factory.create().
			boolean useArg = quantizer != null && factory.created(quantizer);
			IQuantizer q = useArg ? quantizer : factory.create();
			IAggregatorSetupPanel quantizerSetup =
				AggregatorSetupPanelRegistry.instance().getQuantizerSetupPanel(q, false);
			// The fallback panel shows nothing, is always valid, and hands back the quantizer it
			// was given.
			if (quantizerSetup == null)
				quantizerSetup = new EmptySetupPanel();
			quantizerSetup.setup(field, q);
			quantizerPanels.add(quantizerSetup);

			// The initial selection is the argument's factory or the field's default. The
			// argument's factory takes precedence over the default.
			if (useArg || (this.quantizerSetup == null && factory.equals(field.getDefaultQuantizer())))
				this.quantizerSetup = quantizerSetup;
		}

		Converter<IAggregatorSetupPanel, String> converter = new Converter<IAggregatorSetupPanel, String>() {
			@Override
			public String convert(IAggregatorSetupPanel value) {
				// Labels come from the factory that created the panel's aggregator, found by
				// getFactory; if no factory matches, the entry shows the text "null".
				IQuantizer.Factory<?> f = getFactory((IQuantizer)value.getAggregator());
				return f != null ? f.getLabel() : "null";
			}
		};

		listAction = new AbstractSimpleInspectorAction<IAggregatorSetupPanel>() {
			@Override
			public Collection<? extends IAggregatorSetupPanel> getOptions() {
				return quantizerPanels;
			}

			@Override
			public IAggregatorSetupPanel getValue() {
				return quantizerSetup;
			}

			@Override
			public void setValue(IAggregatorSetupPanel value) {
				quantizerSetup = value;
				// The old component is removed and the new one added; revalidate and repaint are
				// needed for Swing to lay out and draw the new child, and update refreshes the OK
				// action's enabled state.
				contents.removeAll();
				contents.add(quantizerSetup.getComponent(this), "push, grow"); //$NON-NLS-1$
				contents.revalidate();
				contents.repaint();
				update();
			}
		};

		SingleListWidget<IAggregatorSetupPanel> listWidget = new SingleListWidget<IAggregatorSetupPanel>(
																									listAction, false, converter);
		add(listWidget, "pushy, growy, gapright 4"); //$NON-NLS-1$

		contents = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		// The size is computed before any panel is added: the largest width and largest height
		// over all panels plus the insets, e.g. panels of 200x80 and 150x120 with zero insets give
		// 200x120.
		contents.setPreferredSize(calculatePreferredSize(contents.getInsets()));
		// Requires that the loop picked a panel, i.e. the caller's quantizer or the field's
		// default factory is among the available quantizers.
		contents.add(quantizerSetup.getComponent(this), "push, grow"); //$NON-NLS-1$

		add(contents, "push, grow, wrap"); //$NON-NLS-1$

		AbstractSubxAction[] actionArr = new AbstractSubxAction[] {	createOKAction(), createCancelAction() };
		add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel"), //$NON-NLS-1$
			"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

		// Sets the initial enabled state of the OK action from the starting panel's validity.
		update();
	}

	private Dimension calculatePreferredSize(Insets insets) {
		Dimension size = new Dimension();
		for (IAggregatorSetupPanel panel : quantizerPanels) {
			Dimension d = panel.getComponent(this).getPreferredSize();
			size.width = Math.max(size.width, d.width);
			size.height = Math.max(size.height, d.height);
		}
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}

	/**
	 * Linear search returning the first available factory that reports having created the value,
	 * or null when none does.
	 */
	public IQuantizer.Factory<?> getFactory(IQuantizer value) {
		for (IQuantizer.Factory<?> factory : field.getAvailableQuantizers())
			if (factory.created(value))
				return factory;
		return null;
	}

	@Override
	public void performOKAction() {
		// The aggregator is stored even when the result is Cancel, but configureQuantizer only
		// reads it after OK.
		dialog.getDialogState().result = quantizerSetup.isValidSetup() ? ReturnState.State.OK : ReturnState.State.Cancel;
		dialog.getDialogState().value = quantizerSetup.getAggregator();
		dialog.setVisible(false);
		dialog.dispose();
	}

	@Override
	public boolean canPerformOKAction() {
		return quantizerSetup.isValidSetup();
	}

	private class EmptySetupPanel extends JPanel implements IAggregatorSetupPanel {
		Object aggregator;

		@Override
		public Object getAggregator() {
			return aggregator;
		}

		@Override
		public JComponent getComponent(IUpdatable parent) {
			return this;
		}

		@Override
		public boolean isValidSetup() {
			return true;
		}

		@Override
		public void setup(IAggregationField field, Object aggregator) {
			this.aggregator = aggregator;
		}
	}
}
