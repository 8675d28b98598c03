/*
 * Adds an exploded-slice flag to the series properties as the pieSliceExploded property, with a
 * getter, a can-set check and a setter.
 */
package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasPieSeriesFormat extends IHasSeriesProperties {

	public static final XProperty<QHasPieSeriesFormat, Boolean> pieSliceExploded = XProperty.cFactory.create( QHasPieSeriesFormat.class,
			"pieSliceExploded", Boolean.class);

	public boolean isPieSliceExploded() throws MultipleValueException;

	public boolean canSetPieSliceExploded();

	public void setPieSliceExploded(boolean ex);

	/**
	 * Single drops MultipleValueException from the pie flag getter and, through
	 * IHasSeriesProperties.Single, from the paint and visibility getters.
	 */
	public static interface Single extends QHasPieSeriesFormat, IHasSeriesProperties.Single {
		@Override
		public boolean isPieSliceExploded();
	}
}
