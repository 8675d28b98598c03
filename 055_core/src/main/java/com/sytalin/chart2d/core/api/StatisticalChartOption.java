package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.QChartDefinition;

/**
 * How the error values of a statistical chart sit in its data. Each series takes the value offsets
 * of its chart type, followed by none, one or two error offsets: one error applies both above and
 * below the value, two give the high error first and the low error second.
 */
public enum StatisticalChartOption {
	cNoBars(Messages.getString("StatisticalChartOption_NoBars"), 0), //$NON-NLS-1$
	cSymmetric(Messages.getString("StatisticalChartOption_Symmetric"), 1), //$NON-NLS-1$
	cAsymmetric(Messages.getString("StatisticalChartOption_Asymmetric"), 2); //$NON-NLS-1$

	private final String label;
	private final int errorOffsetCount;

	private StatisticalChartOption(String label, int errorOffsetCount) {
		this.label = label;
		this.errorOffsetCount = errorOffsetCount;
	}

	/**
	 * The number of error offsets each series has after its value offsets: 0, 1 or 2.
	 */
	public int getErrorOffsetCount() {
		return errorOffsetCount;
	}

	/**
	 * The series offset of an error value, counted from the series' first offset: error 0 is the
	 * high error and error 1 the low one. -1 when the option has no error values. For example, a
	 * line chart (one value offset) with asymmetric errors gives 1 for the high error and 2 for the
	 * low one.
	 */
	public int getSeriesOffset(QChartDefinition definition, int error) {
		if (errorOffsetCount == 0) {
			return -1;
		}
		int valueOffsets = definition.getChartType().getOffsetsPerSeries() - errorOffsetCount;
		return valueOffsets + Math.min(error, errorOffsetCount - 1);
	}

	@Override
	public String toString() {
		return label;
	}
}
