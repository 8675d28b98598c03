package com.sytalin.chart2d.ui.internal.render;

import org.jfree.data.general.Dataset;

/**
 * Interface for mapping Series index and Point index comparables for 
 * JFreeCharts to the actual key index in the dataset
 */
public interface KeyToIndexMapper {
	/**
	 * Maps a series key, such as an index or a name, to its dataset row.
	 */
	public int getSeriesIndex(Dataset dataset, Comparable<?> index);
	public int getPointIndex(Dataset dataset, Comparable<?> index);
}
