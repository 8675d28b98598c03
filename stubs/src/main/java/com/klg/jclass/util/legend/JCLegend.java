// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.util.legend;

import com.klg.jclass.util.swing.TextRenderer;

import javax.swing.JComponent;

/** A chart's legend: who fills it, who draws it, and how its text and symbols are sized. */
public class JCLegend extends JComponent
{
	private final TextRenderer textRenderer = new TextRenderer();
	private Object legendPopulator;
	private Object legendRenderer;

	public void setLegendPopulator( final Object legendPopulator )
	{
		this.legendPopulator = legendPopulator;
	}

	public void setLegendRenderer( final Object legendRenderer )
	{
		this.legendRenderer = legendRenderer;
	}

	public TextRenderer getTextRenderer()
	{
		return textRenderer;
	}

	/** The side of an item's symbol, in pixels. */
	public int getSymbolSize()
	{
		return 10;
	}
}
