/*
 * Base for two-dimensional chart types that adds an orientation property, stored through the
 * inherited state delegate and seeded to vertical when the state is attached.
 */
package com.sytalin.chart.core.iapi.charttypes;

import com.sytalin.chart.core.api.charttypes.I2dChartType;

import java.text.DecimalFormat;

public abstract class Abstract2DChartType extends AbstractChartType implements I2dChartType {

	protected static final DecimalFormat sPercentFormat = new DecimalFormat("#.##%");

	public Abstract2DChartType(String type) {
		super(type);
	}



	@Override
	protected void initProperties() {
		super.initProperties();
		init(orientation, Orientation.Vertical);
	}


	@Override
	public Orientation getOrientation() {
		return get(orientation, Orientation.Vertical);
	}


	@Override
	public boolean canSetOrientation() {
		// Orientation is editable only while a state is attached and that state permits property
		// changes.
		return canFormatChart();
	}



	@Override
	public void setOrientation(Orientation orientation) {
		set(I2dChartType.orientation, orientation);
	}
}
