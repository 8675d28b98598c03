/*
 * Adds one boolean setting, useErrorBars, as a descriptor plus getter, canSet query and setter, on
 * an IPropertyObject.SingleMutable base.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasErrorBars extends IPropertyObject.SingleMutable {
	// property: useErrorBars
	public static final XProperty< IHasErrorBars, Boolean > useErrorBars =
		XProperty.cFactory.create ( IHasErrorBars.class, "useErrorBars", Boolean.class );

	public boolean isUseErrorBars ( );
	public boolean canSetUseErrorBars ( );
	public void setUseErrorBars ( boolean value );
}
