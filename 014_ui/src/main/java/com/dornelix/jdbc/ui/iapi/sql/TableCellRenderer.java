package com.dornelix.jdbc.ui.iapi.sql;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the text cells of the query builder's tables on white, as the error column is; a cell
 * the table does not let the user edit (such as the join of the first table) is greyed.
 */
public class TableCellRenderer extends DefaultTableCellRenderer
{
	public TableCellRenderer()
	{
		setBackground( Color.white );
		setOpaque( true );
	}

	@Override
	public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
	{
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
		if( !isSelected )
			setForeground( table.isCellEditable( row, column ) ? table.getForeground() : Color.gray );
		return this;
	}
}
