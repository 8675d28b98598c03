package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.iapi.print.QPageFormat;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.ComponentPanel;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

/**
 * This panel is the special case to handle either printing all
 * rows for a view or only printing the current.
 */
public abstract class FilterableInnerPane extends PageSetupInnerPane{
	/**
	 * Layout key of the filtering panel. Subclasses anchor their own panels to it.
	 */
	protected static final String cFilteringComponent   = "Filtering"; //$NON-NLS-1$

	/**
	 * Construct a Filterable printable pane for the given
	 * page format. This should only be invoked by subclasses because
	 * it cannot have a real value if instantiated generically.
	 * @param target QPageFormat
	 */
	protected FilterableInnerPane(QPageFormat target){
		// The action fields are initialized after super(target) returns, so they are null during
		// the superclass constructor but exist by the time createFilteringPanel registers them.
		super(target);
		// Placed top-aligned with the component keyed "Orientation", 10 units to the right of its
		// right edge.
		add(createFilteringPanel(), cFilteringComponent);

		SubxLayout layout = (SubxLayout)getLayout();
		layout.addConstraint(cFilteringComponent, cTop,  "Orientation", cTop); //$NON-NLS-1$
		layout.addConstraint(cFilteringComponent, cLeft, "Orientation", cRight, 10); //$NON-NLS-1$

		// Sets the radio buttons from the working format now that their actions are registered.
		update();
	}

	/**
	 * Create the panel that contains the filtering configuration.
	 * This panel has two radio boxes, All and Current.
	 * @return ComponentPanel
	 */
	protected ComponentPanel createFilteringPanel(){
		ComponentPanel panel         = new ComponentPanel();
		panel.setName("Panel1"); //$NON-NLS-1$
		SubxLayout layout        = (SubxLayout)panel.getLayout();

		// Add the actions to the form
		addAction(filterCurrentAction);
		addAction(filterAllAction);

		// Now we do the filtering
		panel.add(new LabelLine(Messages.getString("FilterableInnerPane2")), "filtering-line"); //$NON-NLS-1$
		layout.addConstraint("filtering-line", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("filtering-line", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("filtering-line", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new RadioButton(filterCurrentAction), "filter-current-radio"); //$NON-NLS-1$
		filterCurrentAction.setName("Print current result");
		layout.addConstraint("filter-current-radio", cTop, "filtering-line", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("filter-current-radio", cLeft, "filtering-line", cLeft, 5); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new RadioButton(filterAllAction), "filter-all-radio"); //$NON-NLS-1$
		filterAllAction.setName("Print all results");
		layout.addConstraint("filter-all-radio", cTop, "filter-current-radio", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("filter-all-radio", cLeft, "filter-current-radio", cLeft); //$NON-NLS-1$ //$NON-NLS-2$

		return panel;
	}
	/**
	 * This action is applied when the filter current 
	 * button is chosen. 
	 */
	AbstractWidgetAction<Boolean> filterCurrentAction = new AbstractWidgetAction<Boolean>(this){
		/**
		 * Switches the working format to printing only the current result.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			// Both radios drive the single printAllPages flag, so choosing one deselects the other
			// on the next update.
			workingFormat.setPrintAllPages(false);
		}

		/**
		 * Selected when not all pages are printed; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			// Exactly one of the two radios is selected at any time. Both are disabled when the
			// component is not printed.
			setCurrentValue(!workingFormat.isPrintAllPages());
			setEnabled(workingFormat.isPrintComponent());
		}
	};

	/**
	 * This action is applied when the filter all button is chosen. 
	 */
	AbstractWidgetAction<Boolean> filterAllAction = new AbstractWidgetAction<Boolean>(this){
		/**
		 * Switches the working format to printing all results.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			workingFormat.setPrintAllPages(true);
		}

		/**
		 * Selected when all pages are printed; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			setCurrentValue(workingFormat.isPrintAllPages());
			setEnabled(workingFormat.isPrintComponent());
		}
	};
}
