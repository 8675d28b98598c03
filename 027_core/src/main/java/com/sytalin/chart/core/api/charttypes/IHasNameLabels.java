/*
 * Adds a boolean nameLabel toggle to the data-label contract, declared as a descriptor plus
 * getter, canSet query and setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

public interface IHasNameLabels extends IHasDataLabels {
	// property: nameLabel
	public static final XProperty< IHasNameLabels, Boolean > nameLabel =
			XProperty.cFactory.create ( IHasNameLabels.class, "nameLabel", Boolean.class );

	public boolean isNameLabel ( );
	public boolean canSetNameLabel ( );
	public void setNameLabel ( boolean value );
}
