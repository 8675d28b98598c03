/*
 * Exposes a chart grid view to scripts. Category trays, projections and text selections all come
 * from the wrapped view. Two projections are in play: the chart grid's own projection and the data
 * projection returned by the view itself. getSelection picks one of them by prefix and then hands
 * off to the inherited two-argument getSelection. Equality and hash depend only on the wrapped
 * view, so two wrappers of one view are interchangeable.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.SNamedAddList;

public class ChartImpl extends ProjectedViewImpl implements Chart {

	protected final QInternalChartGridView chart;

	public ChartImpl(QChartGridView documentView) {
		// The cast needs an internal chart grid view; any other QChartGridView fails here with
		// ClassCastException.
		this.chart = (QInternalChartGridView) documentView;
	}

	public SNamedAddList<Category> getSeriesTrayCategories() {
		return new ProjectionAxisList(chart.getChartGrid().getSeriesAxis());
	}

	public SNamedAddList<Category> getPointTrayCategories() {
		return new ProjectionAxisList(chart.getChartGrid().getPointAxis());
	}

	@Override
	public QInternalProjection getProjection() {
		return chart.getChartGrid().getProjection();
	}

	@Override
	protected QInternalFullProjection getFullProjection() {
		return chart.getProjection();
	}


	public QInternalChartGridView getView() {
		return chart;
	}

	public Object getSelection(String selectionString) throws InvalidSelectionException {
		selectionString = selectionString.trim();
		QInternalProjection projection;
		// The prefix test ignores case, and substring(6) drops exactly the six characters of
		// "data::". So " Data::A1 " becomes "A1" against the data projection, while plain "A1" is
		// resolved against the grid projection.
		if (selectionString.toLowerCase().startsWith("data::")) {
			projection = chart.getProjection();
			selectionString = selectionString.substring(6);
		}
		else {
			projection = chart.getChartGrid().getProjection();
		}
		return getSelection(projection, selectionString);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((chart == null) ? 0 : chart.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ChartImpl other = (ChartImpl) obj;
		if (chart == null) {
			if (other.chart != null)
				return false;
		}
		else if (!chart.equals(other.chart))
			return false;
		return true;
	}

}
