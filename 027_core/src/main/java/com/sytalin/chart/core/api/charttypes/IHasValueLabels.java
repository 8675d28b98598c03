/*
 * Adds one read-only query to the data-label contract. IHasSingleValueLabels and IHasXYValueLabels
 * extend it.
 */
package com.sytalin.chart.core.api.charttypes;

public interface IHasValueLabels extends IHasDataLabels {
	public abstract boolean isShowingValueLabels ( );
}
