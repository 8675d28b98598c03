/*
 * Gives the bridge chart four bar paints: the first bar, the last bar, increases and decreases.
 * Each paint is read from the chart properties and falls back to a fixed colour when unset. The
 * first and last bars share one default, so they match until one of them is set. Each setter has a
 * canSet method that defers to canFormatChart, but the setters do not call it themselves.
 */
package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart2d.core.api.QBridgeChartType;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;

/**
 * The bridge (waterfall) chart, type "Bridge": the totals are blue, increases green and decreases
 * red unless set otherwise.
 */
public class BridgeChartType extends AbstractBarChartType implements QBridgeChartType {
	/**
	 * These colours are used only as getter defaults; the code never writes them into the chart
	 * state.
	 */
	private static final SubxColor cTotalPaint = new SubxColor(84, 108, 204);
	private static final SubxColor cPositivePaint = new SubxColor(84, 204, 122);
	private static final SubxColor cNegativePaint = new SubxColor(204, 82, 88);

	public BridgeChartType() {
		super("Bridge"); //$NON-NLS-1$
	}

	public SubxPaint getFirstBarPaint() {
		return get(firstBarPaint, cTotalPaint);
	}

	public boolean canSetFirstBarPaint() {
		return canFormatChart();
	}

	/**
	 * Stores the value as given, without consulting canSetFirstBarPaint; the other three setters
	 * work the same way.
	 */
	public void setFirstBarPaint(SubxPaint value) {
		set(firstBarPaint, value);
	}

	public SubxPaint getLastBarPaint() {
		return get(lastBarPaint, cTotalPaint);
	}

	public boolean canSetLastBarPaint() {
		return canFormatChart();
	}

	public void setLastBarPaint(SubxPaint value) {
		set(lastBarPaint, value);
	}

	public SubxPaint getPositiveBarPaint() {
		return get(positiveBarPaint, cPositivePaint);
	}

	public boolean canSetPositiveBarPaint() {
		return canFormatChart();
	}

	public void setPositiveBarPaint(SubxPaint value) {
		set(positiveBarPaint, value);
	}

	public SubxPaint getNegativeBarPaint() {
		return get(negativeBarPaint, cNegativePaint);
	}

	public boolean canSetNegativeBarPaint() {
		return canFormatChart();
	}

	public void setNegativeBarPaint(SubxPaint value) {
		set(negativeBarPaint, value);
	}
}
