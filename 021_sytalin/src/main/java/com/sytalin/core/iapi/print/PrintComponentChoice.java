package com.sytalin.core.iapi.print;

/**
 * One part of a view that may be printed or left out (the table, the notes, a chart), with its
 * label and whether it is to be printed.
 */
public class PrintComponentChoice
{
	private final String label;
	private boolean selected;

	public PrintComponentChoice( final String label, final boolean selected )
	{
		this.label = label;
		this.selected = selected;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected( final boolean selected )
	{
		this.selected = selected;
	}
}
