package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart2d.core.api.BoxAndWhiskerDataOption;
import com.sytalin.chart2d.core.api.QWhiskerChartType;

/**
 * The box and whisker chart, type "Whisker": each series takes as many data offsets as its data
 * option has statistics.
 */
public class WhiskerChartType extends AbstractBarChartType implements QWhiskerChartType {

	public WhiskerChartType() {
		super("Whisker"); //$NON-NLS-1$
	}

	public BoxAndWhiskerDataOption getBoxAndWhiskerOption() {
		return get(boxAndWhiskerOption, BoxAndWhiskerDataOption.cMinQ1MedianMeanQ3Max);
	}

	public boolean canSetBoxAndWhiskerOption() {
		return canFormatChart();
	}

	public void setBoxAndWhiskerOption(BoxAndWhiskerDataOption value) {
		set(boxAndWhiskerOption, value);
	}

	@Override
	protected int getValueOffsetsPerSeries() {
		return getBoxAndWhiskerOption().getOffsetsPerSeries();
	}
}
