/*
 * Describes bar charts by combining the orientation, depth and gradient mixins with the name,
 * percent, expression and single-value label mixins. It then adds an integer rotation and a
 * cluster spacing.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

/**
 * Mixes in IHasAutoGradient.SingleMutable, so gradient getters reached through this type declare
 * no MultipleValueException.
 */
public interface IGenericBarType extends I2dChartType, IHasDepth, IHasAutoGradient.SingleMutable, IHasNameLabels, IHasPercentLabels, IHasExpressionLabels, IHasSingleValueLabels {
	// property: rotation
	public static final XProperty< IGenericBarType, Integer > rotation =
			XProperty.cFactory.create ( IGenericBarType.class, "rotation", Integer.class );

	public int getRotation ( );
	public boolean canSetRotation ( );
	public void setRotation ( int value );

	// property: clusterSpacing
	public static final XProperty< IGenericBarType, Integer > clusterSpacing =
			XProperty.cFactory.create ( IGenericBarType.class, "clusterSpacing", Integer.class );

	public int getClusterSpacing ( );
	public boolean canSetClusterSpacing ( );
	public void setClusterSpacing ( int value );
	
	/**
	 * The default of 100 lies between the minimum 0 and the maximum 500 declared below.
	 */
	public final static int cDefaultClusterSpacing = 100;
	public final static int cMinClusterSpacing = 0;
	public final static int cMaxClusterSpacing = 500;
}
