/*
 * Adds a boolean valueLabel toggle to IHasValueLabels, declared as a descriptor plus getter,
 * canSet query and setter. IGenericBarType mixes it in.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

public interface IHasSingleValueLabels extends IHasValueLabels {
	// property: valueLabel
	public static final XProperty< IHasSingleValueLabels, Boolean > valueLabel =
			XProperty.cFactory.create ( IHasSingleValueLabels.class, "valueLabel", Boolean.class );

	public boolean isValueLabel ( );
	public boolean canSetValueLabel ( );
	public void setValueLabel ( boolean value );
}
