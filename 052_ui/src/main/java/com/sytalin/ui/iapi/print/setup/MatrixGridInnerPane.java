package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComponentPanel;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import javax.swing.Icon;

/**
 * Adds a panel of repeat-header checkboxes below the filtering panel.
 */
public abstract class MatrixGridInnerPane extends FilterableInnerPane{
	protected static final String cItemsComponent       = "Items"; //$NON-NLS-1$

	public MatrixGridInnerPane(QMatrixGridPageFormat format){
		// The superclass adds the filtering panel. The Items constraints below refer to it, so it
		// must already be in the layout.
		super(format);
		setName("TableInnerPane"); //$NON-NLS-1$

		SubxLayout layout         = (SubxLayout)getLayout();

		add(createItemsPanel(), cItemsComponent);
		// Items sits 5 units below the filtering panel and aligns with its left edge.
		layout.addConstraint(cItemsComponent, cTop, cFilteringComponent, cBottom, 5);
		layout.addConstraint(cItemsComponent, cLeft, cFilteringComponent, cLeft);
		// Ties the filtering panel's right edge to the Items panel, so both share one right edge.
		layout.addConstraint(cFilteringComponent, cRight, cItemsComponent, cRight);

		// Runs update again because the superclass update ran before the item actions were
		// registered.
		update();
	}

	private ComponentPanel createItemsPanel(){
		ComponentPanel panel = new ComponentPanel();
		SubxLayout layout = (SubxLayout)panel.getLayout();

		// Add the actions to the form
		addAction(columnItemsAction);
		addAction(rowItemsAction);

		// Now we do the items layout
		panel.add(new LabelLine(Messages.getString("SpreadsheetInnerPane2")), "items-line"); //$NON-NLS-1$
		layout.addConstraint("items-line", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("items-line", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("items-line", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		// Rows and columns are separate checkboxes, so both, either or neither can be on.
		panel.add(new CheckBox(columnItemsAction), "column-radio"); //$NON-NLS-1$
		columnItemsAction.setName(Messages.getString("SpreadsheetInnerPane8")); //$NON-NLS-1$
		layout.addConstraint("column-radio", cTop, "items-line", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("column-radio", cLeft, "items-line", cLeft, 5); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new CheckBox(rowItemsAction), "row-radio"); //$NON-NLS-1$
		rowItemsAction.setName(Messages.getString("SpreadsheetInnerPane14")); //$NON-NLS-1$
		layout.addConstraint("row-radio", cTop, "column-radio", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("row-radio", cLeft, "column-radio", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		
		return panel;
	}

	/**
	 * Returns the icon for this form
	 */
	@Override
	public Icon getIcon() {
		return Images.instance().getIcon("PageTable.png");
	}

	@Override
	public String getPrintComponentName(){
		return Messages.getString("SpreadsheetInnerPane20"); //$NON-NLS-1$
	}
	
	/**
	 * The working format must be a QSpreadsheetPageFormat, or every item action fails with a
	 * ClassCastException.
	 */
	protected QSpreadsheetPageFormat getWorkingFormat(){
		return (QSpreadsheetPageFormat) workingFormat;
	}

	/**
	 * Initialized only after super(format) returns, so these actions do not exist during the
	 * superclass constructor and are registered in createItemsPanel.
	 */
	private final AbstractWidgetAction<Boolean> rowItemsAction = new AbstractWidgetAction<Boolean>(this){

		/**
		 * Stores whether row headers are repeated.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			getWorkingFormat().setRepeatRowHeaders(widget.getValue());
		}

		/**
		 * Shows whether row headers are repeated; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			setCurrentValue(getWorkingFormat().isRepeatRowHeaders());
			// Both item checkboxes are disabled when the component is not printed.
			setEnabled(getWorkingFormat().isPrintComponent());
		}
	};

	private final AbstractWidgetAction<Boolean> columnItemsAction = new AbstractWidgetAction<Boolean>(this){

		/**
		 * Stores whether column headers are repeated.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			getWorkingFormat().setRepeatColumnHeaders(widget.getValue());
		}

		/**
		 * Shows whether column headers are repeated; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			setCurrentValue(getWorkingFormat().isRepeatColumnHeaders());
			setEnabled(getWorkingFormat().isPrintComponent());
		}
	};
}
