package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QFilledSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.series.LineSeriesFormat;
import com.sytalin.chart2d.core.api.QCombinationChartType;
import com.dornelix.general.core.api.value.FillPattern;

/**
 * The combination chart, type "BarLineArea": each series is drawn as its series type says, bars by
 * default.
 */
public class CombinationChartType extends AbstractBarChartType implements QCombinationChartType {

	public CombinationChartType() {
		super("BarLineArea"); //$NON-NLS-1$
	}

	@Override
	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new SeriesFormat(getSeriesState(series), point);
	}

	/**
	 * A series that may be drawn as bars, a line, an area or in a stack: it has the line and symbol
	 * properties of a line and the fill of bars and areas.
	 */
	public static class SeriesFormat extends LineSeriesFormat implements QFilledSeriesFormat, IHasSeriesType.Single {

		public SeriesFormat(QSeriesState state, int pointIndex) {
			super(state, true, true, pointIndex);
		}

		public SeriesType getSeriesType() {
			return get(seriesType, SeriesType.Bar);
		}

		public boolean canSetSeriesType() {
			return canSet(seriesType);
		}

		public void setSeriesType(SeriesType type) {
			if (canSetSeriesType()) {
				set(seriesType, type);
			}
		}

		public FillPattern getFillPattern() {
			return get(IHasFillPattern.fillPattern, FillPattern.cSolid);
		}

		public boolean canSetFillPattern() {
			return canSet(IHasFillPattern.fillPattern);
		}

		public void setFillPattern(FillPattern pattern) {
			if (canSetFillPattern()) {
				set(IHasFillPattern.fillPattern, pattern);
			}
		}
	}
}
