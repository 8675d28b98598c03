package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders each font name in its own font, at a fixed size.
 */
public class FontCellRenderer extends DefaultListCellRenderer
{
	/**
	 * The point size names are drawn at.
	 */
	final int fontSize;

	public FontCellRenderer( final int fontSize )
	{
		this.fontSize = fontSize;
	}

	@Override
	public Component getListCellRendererComponent( final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus )
	{
		super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		if( value != null )
			setFont( FontUtilities.getFont( value.toString(), Font.PLAIN, fontSize ) );
		return this;
	}
}
