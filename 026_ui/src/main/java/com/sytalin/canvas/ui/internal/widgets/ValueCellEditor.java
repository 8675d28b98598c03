package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.numberformat.InputParser;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows and edits a table cell holding a QValue as text in a number format: numbers are written
 * and read in the format's input form, other text becomes a string value and no text the empty
 * value. A null format shows numbers plainly.
 */
public class ValueCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
	private final INumberFormat format;
	private final JTextField field = new JTextField();
	private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

	public ValueCellEditor( final INumberFormat format )
	{
		this.format = format;
		field.addActionListener( e -> stopCellEditing() );
	}

	public Component getTableCellEditorComponent( final JTable table, final Object value, final boolean selected, final int row, final int column )
	{
		field.setText( toText( (QValue) value ) );
		return field;
	}

	public Object getCellEditorValue()
	{
		return QInternalValueFactory.cInstance.createByParsing( field.getText(), format, new InputParser.NumberFormatPair() );
	}

	public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean selected, final boolean focused, final int row, final int column )
	{
		return renderer.getTableCellRendererComponent( table, toText( (QValue) value ), selected, focused, row, column );
	}

	private String toText( final QValue value )
	{
		if( value == null || value.isEmpty() )
			return "";
		if( !value.isNumber() )
			return value.getStringRepresentation();
		return format != null ? format.getInputNumberFormat().format( value.getNumberValue() ) : Double.toString( value.getNumberValue() );
	}
}
