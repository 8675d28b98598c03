/*
 * Serves a wizard pane's data source to a Swing table through a preview wrapper. Row and column
 * counts are zero while the pane has no wizard context.
 */
package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.iapi.PreviewTableModel2DDataWrapper;

import javax.swing.table.AbstractTableModel;

/**
 * Model for holding data in a text display.
 */
public class Raw2DDataTableModel extends AbstractTableModel {

	DataSourceWizletPane pane;
	PreviewTableModel2DDataWrapper model;
	
	public Raw2DDataTableModel(DataSourceWizletPane pane) {
		this.pane = pane;
	}
	
	protected PreviewTableModel2DDataWrapper getPreviewData() {
		// Built on first use from the pane's source at that moment, then kept for every later
		// call.
		if (model == null) {
			
			ITwoDimensionalDataSource source = pane.getSource();
			model = new PreviewTableModel2DDataWrapper(source);
		}
		return model;
	}
	@Override
	public int getColumnCount() {
		if (pane.getWizardContext() == null) return 0;
		return getPreviewData().getColumnCount();
	}

	@Override
	public int getRowCount() {
		if (pane.getWizardContext() == null) return 0;
		return getPreviewData().getRowCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getPreviewData().getValue(rowIndex, columnIndex);
	}

	
	void fireDataChanged() {
		// Signals a structure change, so the table rereads both its columns and its rows.
		fireTableStructureChanged();
	}
	
}
