package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.charttypes.IHasConnectors;

/**
 * The stacked bridge chart, type "StackedBridge": stacked bars whose tops are joined by
 * connector lines.
 */
public class StackedBridgeChartType extends StackedBarChartType implements IHasConnectors {

	public StackedBridgeChartType() {
		super("StackedBridge"); //$NON-NLS-1$
	}
}
