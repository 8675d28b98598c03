package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.Dimension;

/**
 * A combo box for a tool bar: exactly the given width (when positive) and never taller than it
 * wants to be, so the bar neither squeezes nor stretches it.
 */
public class ToolbarComboBox<T> extends ComboBox<T>
{
	private final int width;

	public ToolbarComboBox( final AbstractInspectorAction<T> action, final int width )
	{
		super( action, width );
		this.width = width;
	}

	@Override
	public Dimension getPreferredSize()
	{
		final Dimension size = super.getPreferredSize();
		if( width > 0 )
			size.width = width;
		return size;
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
}
