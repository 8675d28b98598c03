package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.problems.IProblemLocation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Shows a subset of the problem model's rows; rowToModelIndex maps each shown row to its model
 * row.
 */
public class ProblemTableFilter implements TableModel {
	
	protected ProblemsToolPane.ProblemTableModel _model;
	
    protected List<Integer> rowToModelIndex = new ArrayList<Integer>();

	public ProblemTableFilter(ProblemsToolPane.ProblemTableModel model) {
		super();
		_model = model;
	}

	/**
	 * Case-insensitive substring match on column 1's text and column 2's location display string.
	 * A null or empty search keeps every row, and at most maxRows rows are kept: maxRows 50 over
	 * 200 rows keeps the first 50 matches in model order.
	 */
	protected void update(String searchString, int maxRows) {
		String lowercaseSearchString = searchString == null ? "" : searchString.toLowerCase();
		
		// A maxRows of 0 leaves the filter empty.
		int rowsToShow = Math.min(maxRows, _model.getRowCount());
		
        rowToModelIndex.clear();
        
		for (int _modelRow = 0,filterRow = 0; _modelRow < _model.getRowCount() 				 
				 && filterRow != rowsToShow; ++_modelRow) {

			// If the pattern is null or empty, we don't have to filter this row
			if ((searchString == null) || (searchString.isEmpty())) {
				rowToModelIndex.add(_modelRow);
				filterRow++;
				continue;
			}
			
			// Get the description and location text to filter on.
			String col1 = _model.getValueAt(_modelRow, 1).toString().toLowerCase();
			String col2 = ((IProblemLocation)_model.getValueAt(_modelRow, 2)).displayString().toLowerCase();

			// Check to see if the pattern is found in either the description
			// or the location
			if (col1.contains(lowercaseSearchString)
					|| col2.contains(lowercaseSearchString)) {
				// The search string was found in at least one of the fields,
				// add it to the list showing
				rowToModelIndex.add(_modelRow);
				filterRow++;
			}
		}	
		
		// Fired on the underlying model because table listeners are registered there.
		_model.fireTableDataChanged();
	}
	
    int getModelRow(int row)
    {
        // The row must be below getRowCount().
        return rowToModelIndex.get(row);
    }
    
	@Override
	public int getRowCount() {
		return _model == null ? 0 : rowToModelIndex.size();		
	}

	@Override
	public int getColumnCount() {
		return _model == null ? 0 : _model.getColumnCount();		
	}

	@Override
	public String getColumnName(int columnIndex) {
		return _model.getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return _model.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return _model.isCellEditable(getModelRow(rowIndex), columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return _model.getValueAt(getModelRow(rowIndex), columnIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		_model.addTableModelListener(l);		
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		_model.removeTableModelListener(l);		
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		_model.setValueAt(aValue, getModelRow(rowIndex), columnIndex);		
	}
}
