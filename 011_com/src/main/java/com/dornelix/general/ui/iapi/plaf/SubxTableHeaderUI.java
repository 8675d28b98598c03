package com.dornelix.general.ui.iapi.plaf;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The program's table header look, with helpers for tables whose columns are picked by their headers.
 */
public class SubxTableHeaderUI extends BasicTableHeaderUI
{
	public static ComponentUI createUI( final JComponent c )
	{
		return new SubxTableHeaderUI();
	}

	/**
	 * Selects table columns by clicking their headers (shift or control extends the selection) and by
	 * dragging across headers. Add it to the header as mouse listener and mouse motion listener.
	 */
	public static class TableColumnSelector extends MouseInputAdapter
	{
		private final JTable fTable;
		private int fAnchor = -1;

		public TableColumnSelector( final JTable table )
		{
			fTable = table;
		}

		@Override
		public void mousePressed( final MouseEvent e )
		{
			final int column = fTable.columnAtPoint( e.getPoint() );
			if( column < 0 )
				return;
			final ListSelectionModel selection = fTable.getColumnModel().getSelectionModel();
			if( e.isShiftDown() && fAnchor >= 0 )
				selection.setSelectionInterval( fAnchor, column );
			else if( e.isControlDown() || e.isMetaDown() )
			{
				if( selection.isSelectedIndex( column ) )
					selection.removeSelectionInterval( column, column );
				else
					selection.addSelectionInterval( column, column );
				fAnchor = column;
			}
			else
			{
				selection.setSelectionInterval( column, column );
				fAnchor = column;
			}
			fTable.getTableHeader().repaint();
		}

		@Override
		public void mouseDragged( final MouseEvent e )
		{
			final int column = fTable.columnAtPoint( e.getPoint() );
			if( column >= 0 && fAnchor >= 0 )
			{
				fTable.getColumnModel().getSelectionModel().setSelectionInterval( fAnchor, column );
				fTable.getTableHeader().repaint();
			}
		}
	}

	/**
	 * A header renderer that shows the selected columns' headers in the selection colours.
	 */
	public static class ColumnSelectionHeaderRenderer extends DefaultTableCellRenderer
	{
		public ColumnSelectionHeaderRenderer()
		{
			setHorizontalAlignment( CENTER );
		}

		@Override
		public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column )
		{
			super.getTableCellRendererComponent( table, value, false, false, row, column );
			final boolean selected = table != null && table.getColumnModel().getSelectionModel().isSelectedIndex( column );
			setBackground( selected ? table.getSelectionBackground() : UIManager.getColor( "TableHeader.background" ) ); //$NON-NLS-1$
			setForeground( selected ? table.getSelectionForeground() : UIManager.getColor( "TableHeader.foreground" ) ); //$NON-NLS-1$
			setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) ); //$NON-NLS-1$
			return this;
		}
	}
}
