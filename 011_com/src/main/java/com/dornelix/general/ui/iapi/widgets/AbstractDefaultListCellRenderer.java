package com.dornelix.general.ui.iapi.widgets;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A typed list renderer drawn as the default one, showing each value as getDisplayString gives it.
 *
 * @param <T> the type of the list's values
 */
public abstract class AbstractDefaultListCellRenderer<T> implements ListCellRenderer<T>
{
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent( final JList<? extends T> list, final T value, final int index, final boolean isSelected, final boolean cellHasFocus )
	{
		final JLabel label = (JLabel) renderer.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		// A blank keeps an empty row at full height.
		label.setText( value == null ? " " : getDisplayString( value ) );
		return label;
	}

	/**
	 * The text shown for a value; its own text by default.
	 */
	protected String getDisplayString( final T value )
	{
		return value.toString();
	}
}
