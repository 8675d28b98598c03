/*
 * Adds one boolean setting, usePointsAsDomainValues, on an IPropertyObject.Mutable base, declared
 * as a descriptor plus getter, canSet query and setter. Unlike the getters in IHasAutoGradient,
 * its getter declares no exception.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasNumericDomain extends IPropertyObject.Mutable {
	// property: usePointsAsDomainValues
	public static final XProperty< IHasNumericDomain, Boolean > usePointsAsDomainValues =
			XProperty.cFactory.create ( IHasNumericDomain.class, "usePointsAsDomainValues", Boolean.class );

	public boolean isUsePointsAsDomainValues ( );
	public boolean canSetUsePointsAsDomainValues ( );
	public void setUsePointsAsDomainValues ( boolean value );
}
