// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Font;

/** One of the chart's three axes, numbered 1 (x), 2 (y) and 3 (z). */
public class JCAxis
{
	private final int axisId;
	private final JCGridLines gridLines = new JCGridLines();
	private double min;
	private double max = 1;
	private boolean minIsDefault = true;
	private boolean maxIsDefault = true;
	private String title;
	private Font titleFont;
	private Font annoFont;
	private int annotationMethod;
	private JCLabelGenerator labelGenerator;

	JCAxis( final int axisId )
	{
		this.axisId = axisId;
	}

	public int getAxisId()
	{
		return axisId;
	}

	public JCGridLines getGridLines()
	{
		return gridLines;
	}

	public double getMin()
	{
		return min;
	}

	public void setMin( final double min )
	{
		this.min = min;
	}

	public double getMax()
	{
		return max;
	}

	public void setMax( final double max )
	{
		this.max = max;
	}

	public void setMinIsDefault( final boolean minIsDefault )
	{
		this.minIsDefault = minIsDefault;
	}

	public void setMaxIsDefault( final boolean maxIsDefault )
	{
		this.maxIsDefault = maxIsDefault;
	}

	/** Null for no title. */
	public void setTitle( final String title )
	{
		this.title = title;
	}

	public Font getTitleFont()
	{
		return titleFont;
	}

	public void setTitleFont( final Font titleFont )
	{
		this.titleFont = titleFont;
	}

	/** The height of title text in thousandths of the cube; fixed here. */
	public int getTitleFontCubeSize()
	{
		return 20;
	}

	public void setAnnoFont( final Font annoFont )
	{
		this.annoFont = annoFont;
	}

	public void setAnnotationMethod( final int annotationMethod )
	{
		this.annotationMethod = annotationMethod;
	}

	/** Null for the chart's own labels. */
	public void setLabelGenerator( final JCLabelGenerator labelGenerator )
	{
		this.labelGenerator = labelGenerator;
	}
}
