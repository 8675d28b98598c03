/*
 * Lets the user set a data type and an include flag for columns picked in a preview table of the
 * text source, and choose whether the first row holds headers. Columns are chosen by selecting
 * them in the table. Each selection change calls update(), and the actionUpdate methods then
 * refresh each widget's enabled state and current value from getSource(). The actionDo methods
 * write the widget's value to every selected column. Changing the header setting, or moving
 * forward to this pane, fires a structure change on the preview model so the table is rebuilt from
 * the source.
 */
package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class TW3_DataTypePane extends TextWizletPane implements ListSelectionListener {
	
	/**
	 * Built with this pane as its argument; fireTableStructureChanged on it is how the preview
	 * picks up a new header setting or refreshed source data.
	 */
	protected AbstractTableModel previewModel;
	
	protected ComboBox<DataType> dataTypeCombo;
	
	protected JTable previewTable;
	
	public TW3_DataTypePane() {
		// Two layout columns, the second growing and left-aligned; rows hold the help area, the
		// settings panels, the preview label and the filled preview scroller.
		MigLayout layout = new MigLayout("","[][grow,align left]","[]5[fill][][fill]");
		setLayout(layout);

		String helpMessage = Messages.getString("TW3_DataTypePane0");	//$NON-NLS-1$
		add(getHelpArea(helpMessage),"spanx 2, growx 100, growy 25, wrap");
		
		JPanel columnSettings = new JPanel(new MigLayout());
		columnSettings.add(new LabelLine(Messages.getString("TW3_DataTypePane1")),"spanx 2, pushx, growx, wrap");	//$NON-NLS-1$
		columnSettings.add(new Label(Messages.getString("TW3_DataTypePane3")),"");	//$NON-NLS-1$
		// Action names map to the actionDo/actionUpdate/actionGetOptions methods below
		SimpleWidgetAction<DataType> dtAction = new SimpleWidgetAction<DataType>("SetDataType", this);	//$NON-NLS-1$
		addAction(dtAction);
		dataTypeCombo = new ComboBox<>(dtAction);
		columnSettings.add(dataTypeCombo,"wrap");	//$NON-NLS-1$

		// Unlike the data type action, this constructor takes a localized display label before the
		// action name.
		SimpleWidgetAction<Boolean> boolAction = new SimpleWidgetAction<Boolean>(Messages.getString("TW3_DataTypePane8"), "Include",this);	//$NON-NLS-1$	//$NON-NLS-2$
		addAction(boolAction);
		CheckBox includeCB = new CheckBox(boolAction);
		columnSettings.add(includeCB,"wrap");	//$NON-NLS-1$
		
		add(columnSettings,"");	//$NON-NLS-1$
		
		JPanel otherOptions = new JPanel(new MigLayout());
		otherOptions.add(new LabelLine(Messages.getString("TW3_DataTypePane11")),"pushx, wrap");	//$NON-NLS-1$
		boolAction = new SimpleWidgetAction<Boolean>(Messages.getString("TW3_DataTypePane13"), "SetUseFirstRow", this);	//$NON-NLS-1$	//$NON-NLS-2$
		addAction(boolAction);
		CheckBox cb = new CheckBox(boolAction);
		otherOptions.add(cb,"wrap");	//$NON-NLS-1$
		add(otherOptions,"wrap");	//$NON-NLS-1$
		
		previewModel = new Raw2DDataTableModel(this);
		previewTable = new JTable();
		previewTable.setModel(previewModel);
		previewTable.setTableHeader(null);
		previewTable.setShowHorizontalLines(false);
		// Only whole columns can be selected, so getSelectedColumns alone decides which columns
		// every action reads or writes.
		previewTable.setRowSelectionAllowed(false);
		previewTable.setColumnSelectionAllowed(true);
		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The listener sits on the column model's selection model because column selection, not
		// row selection, is what changes here.
		previewTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		previewTable.setBackground(Color.white);
		previewTable.setName("PreviewTable");	//$NON-NLS-1$
		JScrollPane scroller = new SubxScrollPane(previewTable);
		scroller.setPreferredSize(new Dimension(300, 100));
		
		add(new Label(Messages.getString("TW3_DataTypePane18")),"wrap");	//$NON-NLS-1$
		add(scroller,"spanx 2, growx 100, pushx, growy 100, pushy, wrap");	//$NON-NLS-1$
		
		// Runs once so the widgets start in step with the source; with no column selected, the
		// data type action starts disabled.
		update();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skipped while an update is already running, so selection events raised during it don't
		// start a nested update.
		if (!inUpdate)
			update();
	}
	
	/**
	 * Writes the chosen type to each selected column; with an empty selection nothing changes.
	 */
	public void actionDoSetDataType(IWidget<DataType> widget) {
		DataType type = widget.getValue();
		int[] columns = previewTable.getSelectedColumns();
		for (int ct = 0;ct < columns.length;ct++) {
			getSource().setColumnType(columns[ct], type);
		}
	}
	
	/**
	 * Shows a type only when all selected columns agree: types A and A give A, while A and B stop
	 * the loop and give null, which leaves the combo blank.
	 */
	public void actionUpdateSetDataType(SimpleWidgetAction<DataType> action) {
		DataType type = null;
		int[] columns = previewTable.getSelectedColumns();
		action.setEnabled(columns.length > 0);
		for (int ct = 0;ct < columns.length;ct++) {
			DataType dt = getSource().getColumnType(columns[ct]);
			if (type == null)
				type = dt;
			else if (!ObjectUtilities.equals(type, dt)) {
				type = null;
				break;
			}
		}
		action.setCurrentValue(type);
	}
	
	/**
	 * Offers every DataType constant, in declaration order.
	 */
	public Collection<DataType> actionGetOptionsSetDataType() {
		return Arrays.asList(DataType.values());
	}
	
	public void actionDoInclude(IWidget<Boolean> widget) {
		boolean include = widget.getValue().booleanValue();
		int[] columns = previewTable.getSelectedColumns();
		for (int ct = 0;ct < columns.length;ct++) {
			getSource().setIncludeColumn(columns[ct], include);
		}
	}
	
	/**
	 * Hidden as well as disabled when there is no source or the source can't filter columns.
	 */
	public void actionUpdateInclude(SimpleWidgetAction<Boolean> action) {
		if (getSource() == null || !getSource().canFilterColumns()) {
			action.setEnabled(false);
			action.setVisible(false);
		} else {
			action.setVisible(true);
			int[] columns = previewTable.getSelectedColumns();
			action.setEnabled(columns.length > 0);
			if (columns.length > 0) {
				// Only the first selected column's flag is shown, even when the other selected
				// columns differ; with nothing selected the current value is left as it was.
				boolean include = getSource().getIncludeColumn(columns[0]);
				action.setCurrentValue(include);
			}
		}
	}
	
	public void actionDoSetUseFirstRow(IWidget<Boolean> widget) {
		getSource().setFirstRowIsHeaders(widget.getValue());
		// A structure change, rather than a data change, makes the table rebuild both its columns
		// and its rows under the new header setting.
		previewModel.fireTableStructureChanged();
	}
	
	public void actionUpdateSetUseFirstRow(SimpleWidgetAction<Boolean> action) {
		// With no source yet, the checkbox keeps whatever value it already had.
		if (getSource() != null) {
			action.setCurrentValue(getSource().getFirstRowIsHeaders());
		}
	}
	
	@Override
	public void willTransitionTo(boolean next) {
		// Only forward moves refresh the preview and clear the column selection, so old selections
		// don't carry over; the superclass transition then runs in both directions.
		if (next) {
			previewModel.fireTableStructureChanged();
			previewTable.clearSelection();
		}
		super.willTransitionTo(next);
	}
	
	@Override
	protected void _update() {
		super._update();
	}
}
