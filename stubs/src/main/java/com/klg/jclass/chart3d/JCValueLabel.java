// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** An axis label at a value: the index-th label of its axis. */
public class JCValueLabel
{
	private final double value;
	private final int index;
	private String label;

	public JCValueLabel( final double value, final int index )
	{
		this.value = value;
		this.index = index;
	}

	public double getValue()
	{
		return value;
	}

	public int getIndex()
	{
		return index;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( final String label )
	{
		this.label = label;
	}
}
