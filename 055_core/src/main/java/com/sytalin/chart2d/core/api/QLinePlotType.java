package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An XY plot drawing lines between its points; the lines may bridge missing values.
 */
public interface QLinePlotType extends IHasNumericDomain {
	public static final XProperty<QLinePlotType, Boolean> interpolateMissingValues =
		XProperty.cFactory.create(QLinePlotType.class, "interpolateMissingValues", Boolean.class); //$NON-NLS-1$

	public boolean getInterpolateMissingValues();
	public boolean canSetInterpolateMissingValues();
	public void setInterpolateMissingValues(boolean value);
}
