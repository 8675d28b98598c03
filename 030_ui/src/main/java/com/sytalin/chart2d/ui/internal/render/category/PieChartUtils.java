package com.sytalin.chart2d.ui.internal.render.category;

import org.jfree.data.category.CategoryToPieDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Pie datasets that keep which point of the chart data they show.
 */
public class PieChartUtils
{
	private PieChartUtils()
	{
	}

	/**
	 * A pie dataset of one point of the chart data.
	 */
	public static class IndexedPieDataset extends DefaultPieDataset
	{
		private final int extractIndex;

		public IndexedPieDataset(PieDataset source, int extractIndex)
		{
			super(source);
			this.extractIndex = extractIndex;
		}

		/**
		 * @return the index of the point the pie shows
		 */
		public int getExtractIndex()
		{
			return extractIndex;
		}
	}

	/**
	 * Groups the slices below the limit (a fraction of the total) into one slice with the key, as
	 * JFreeChart does, keeping the source's point index.
	 */
	public static PieDataset createConsolidatedPieDataset(PieDataset source, Comparable<?> key, double limit)
	{
		int index = source instanceof CategoryToPieDataset ? ((CategoryToPieDataset) source).getExtractIndex()
				: source instanceof IndexedPieDataset ? ((IndexedPieDataset) source).getExtractIndex() : 0;
		return new IndexedPieDataset(DatasetUtilities.createConsolidatedPieDataset(source, key, limit), index);
	}
}
