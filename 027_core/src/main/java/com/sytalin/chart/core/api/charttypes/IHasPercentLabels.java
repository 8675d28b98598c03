/*
 * Adds a boolean percentLabel toggle to the data-label contract, declared as a descriptor plus
 * getter, canSet query and setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

public interface IHasPercentLabels extends IHasDataLabels {
	// property: percentLabel
	public static final XProperty< IHasPercentLabels, Boolean > percentLabel =
			XProperty.cFactory.create ( IHasPercentLabels.class, "percentLabel", Boolean.class );

	public boolean isPercentLabel ( );
	public boolean canSetPercentLabel ( );
	public void setPercentLabel ( boolean value );
}
