/*
 * Stands in for a chart type with no registered renderer factory: it keeps the requested name,
 * shows the unknownchart2.png icon from Images, reports an UnsupportedChartType of that name and
 * returns null for any renderer request.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartType;
import com.sytalin.chart.ui.api.QChartContext;
import com.sytalin.chart.ui.api.render.IChartRenderer;
import com.sytalin.chart.ui.api.render.IChartRendererFactory;

import javax.swing.Icon;

public class UnknownChartDataHandlerFactory implements IChartRendererFactory {

	Icon icon;
	String name;
	
	public UnknownChartDataHandlerFactory(String name) {
		super();
		icon = Images.instance().getIcon("unknownchart2.png");
		
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public IChartType getType() {
		// A new UnsupportedChartType is built on each call, so two calls give distinct objects.
		return new AbstractChartType.UnsupportedChartType(name);
	}

	@Override
	public IChartRenderer createChartRenderer( IChartType type, QChartContext chart) {
		return null;
	}

	@Override
	public int compareTo(IChartRendererFactory o) {
		// Sorts before every other factory; unknown factories are ordered by name among themselves.
		if (o==this) return 0;
		if (o instanceof UnknownChartDataHandlerFactory)
			return String.valueOf(name).compareTo(String.valueOf(((UnknownChartDataHandlerFactory) o).name));
		return -1;
	}

}
