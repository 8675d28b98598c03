package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QHasPieSeriesFormat;
import com.sytalin.chart.core.api.series.QPieSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.series.FilledSeriesFormat;
import com.sytalin.chart2d.core.api.QPieChartType;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The pie chart, type "Pie": one pie per point and one slice per series, without axes. The
 * "other" slice, made of the slices below the threshold, is the special series; its format lives
 * in a series state of its own in the chart.
 */
public class PieChartType extends JFreeChart2DType implements QPieChartType {
	/**
	 * The series index that stands for the "other" slice.
	 */
	public static final int cOtherSliceMarker = -2;

	private static final XAnonymousProperty<QSeriesState> cOtherSliceState =
		XAnonymousProperty.cFactory.get("pieOtherSliceState", QSeriesState.class); //$NON-NLS-1$

	private static final SubxColor cOtherSlicePaint = new SubxColor(164, 164, 164);

	public PieChartType() {
		super("Pie"); //$NON-NLS-1$
	}

	@Override
	protected void initProperties() {
		super.initProperties();
		if (getState().get(cOtherSliceState) == null) {
			getState().set(cOtherSliceState, QSeriesState.cFactory.create(cOtherSlicePaint));
		}
	}

	@Override
	public List<AxisIdentifier> getAxes() {
		return Collections.emptyList();
	}

	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new SliceFormat(getSeriesState(series), point);
	}

	@Override
	public String getDomainAxisLabel() {
		return Messages.getString("PieChartType_Pies"); //$NON-NLS-1$
	}

	/**
	 * 12 percent of the pie's height, seen from 45 degrees.
	 */
	@Override
	public int getDepth() {
		return get(depth, 12);
	}

	@Override
	public int getElevation() {
		return get(elevation, 45);
	}

	public String getPieOtherSliceLabel() {
		return get(pieOtherSliceLabel, Messages.getString("PieChartType_Other")); //$NON-NLS-1$
	}

	public boolean canSetPieOtherSliceLabel() {
		return canFormatChart();
	}

	public void setPieOtherSliceLabel(String value) {
		set(pieOtherSliceLabel, value);
	}

	public int getPieSliceOffset() {
		return get(pieSliceOffset, 0);
	}

	public boolean canSetPieSliceOffset() {
		return canFormatChart();
	}

	public void setPieSliceOffset(int value) {
		set(pieSliceOffset, Math.max(0, value));
	}

	public double getPieThreshold() {
		return get(pieThreshold, 0.0);
	}

	public boolean canSetPieThreshold() {
		return canFormatChart();
	}

	/**
	 * Kept between 0 and 1.
	 */
	public void setPieThreshold(double value) {
		set(pieThreshold, Math.max(0.0, Math.min(1.0, value)));
	}

	/**
	 * The format of the "other" slice; without a chart state, a throwaway one.
	 */
	public QPieSeriesFormat getSpecialSeriesFormat() {
		QSeriesState state = getState() != null ? getState().get(cOtherSliceState) : null;
		return new SliceFormat(state != null ? state : QSeriesState.cFactory.create(cOtherSlicePaint), -1);
	}

	public int getSpecialSeriesMarker() {
		return cOtherSliceMarker;
	}

	public String getSpecialSeriesLabel() {
		return getPieOtherSliceLabel();
	}

	/**
	 * There is an "other" slice only while the threshold joins small slices.
	 */
	public boolean isShowSpecialSeries() {
		return getPieThreshold() > 0;
	}

	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
		Set<XProperty<?, ?>> set = super.getBindableProperties();
		set.add(pieSliceOffset);
		set.add(pieThreshold);
		return set;
	}

	/**
	 * A slice: filled, and drawn out of its pie when exploded.
	 */
	public static class SliceFormat extends FilledSeriesFormat implements QPieSeriesFormat {

		public SliceFormat(QSeriesState state, int pointIndex) {
			super(state, false, false, pointIndex);
		}

		public boolean isPieSliceExploded() {
			return get(QHasPieSeriesFormat.pieSliceExploded, false);
		}

		public boolean canSetPieSliceExploded() {
			return canSet(QHasPieSeriesFormat.pieSliceExploded);
		}

		public void setPieSliceExploded(boolean exploded) {
			set(QHasPieSeriesFormat.pieSliceExploded, exploded);
		}
	}
}
