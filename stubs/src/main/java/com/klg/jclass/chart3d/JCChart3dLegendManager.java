// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/** Fills a chart's legend and describes how its items are drawn. */
public class JCChart3dLegendManager
{
	protected final JCChart3d chart3d;
	protected final JCLegend legend;

	public JCChart3dLegendManager( final JCChart3d chart3d, final JCLegend legend )
	{
		this.chart3d = chart3d;
		this.legend = legend;
	}

	/** One list of JCLegendItem per data view; empty here, as this stand-in draws no data. */
	public List getLegendItems( final FontMetrics fm )
	{
		List<List<JCLegendItem>> items = new ArrayList<>();
		for ( int i = 0; i < chart3d.getDataView().size(); i++ )
			items.add( new ArrayList<>() );
		return items;
	}

	/** Completes item with its symbol size and the data it stands for. */
	protected void populate3dLegendItem( final JCLegendItem item, final FontMetrics fm, final String text,
		final int level, final Dimension symbolDim, final LegendEntry entry, final int flags )
	{
		item.symbolDim = symbolDim;
		item.itemInfo = entry;
	}
}
