package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.util.Locale;

/**
 * Abstract implementation of IChartData - child classes must
 * define mock data for chart
 */
public abstract class AbstractMockChartData implements IChartData {
	//cached copy of data points for chart
	protected double[][] vals;

	/**
	 * Holds vals[series][point]. Subclasses fill it in their constructors from getVals.
	 */
	@Override
	public abstract int getSeriesIndexCount();
	@Override
	public abstract int getPointIndexCount();
	protected abstract double[][] getVals();
	
	/* (non-Javadoc)
	 * @see com.sytalin.chart.core.api.IChartData#getValueAt(int, int)
	 */
	public double getValueAt(int series, int point) {
		// Indices outside the table throw ArrayIndexOutOfBoundsException.
		return vals[series][point];
	}

	/* (non-Javadoc)
	 * @see com.sytalin.chart.core.api.IChartData#getFormatAt(int, int)
	 */
	public INumberFormat.Single getFormatAt(int series, int point) {
		// Every cell uses the default format for the locale current at call time.
		return XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
	}

	/* (non-Javadoc)
	 * @see com.sytalin.chart.core.api.IChartData#evaluateExpression(com.sytalin.core.api.expression.QFormattedExpression, int, int)
	 */
	public String evaluateExpression(QFormattedExpression expression,
			int series, int point) {
		// Ignores the expression and returns the series index as text, so series 2 gives "2".
		return String.valueOf(series);
	}

	/* (non-Javadoc)
	 * @see com.sytalin.chart.core.api.IChartData#getSeriesLabel(int)
	 */
	@Override
	public String getSeriesLabel(int series) {
		return String.valueOf(series);
	}

	/* (non-Javadoc)
	 * @see com.sytalin.chart.core.api.IChartData#getPointLabel(int)
	 */
	@Override
	public String getPointLabel(int point) {
		// Every point gets the same single-space label.
		return " ";
	}
	
}
