/*
 * Placeholder factory that ChartTypeUIRegistry registers for a type name it cannot find. It shows
 * an unknown-chart icon, reports an unsupported chart type under that name and creates no
 * renderer. For such a type, ChartRenderer therefore draws nothing and returns no reporter.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartType;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.api.QChartContext;

import javax.swing.Icon;

public class UnknownChartDataHandlerFactory implements IChartRendererFactory {
	/**
	 * Loaded once per placeholder instance.
	 */
	Icon icon = Images.instance().getIcon("unknownchart2.png");
	String name;
	public UnknownChartDataHandlerFactory(String name) {
		this.name = name;
	}
	@Override
	public Icon getIcon() {
		return icon;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public IChartType getType() {
		// A new type object is built on each call.
		return new AbstractChartType.UnsupportedChartType(name);
	}
	@Override
	public IChartRenderer createChartRenderer(IChartType dataHandler,
			QChartContext chart) {
		return null;
	}
	@Override
	public int compareTo(IChartRendererFactory o) {
		// Unknown factories are ordered by name; against any other factory this one always compares as smaller.
		if (o == this) {
			return 0;
		}
		if (o instanceof UnknownChartDataHandlerFactory) {
			// String.valueOf turns a null name into the text null, so the comparison never throws.
			return String.valueOf(name).compareTo(String.valueOf(((UnknownChartDataHandlerFactory) o).name));
		}
		return -1;
	}

}
