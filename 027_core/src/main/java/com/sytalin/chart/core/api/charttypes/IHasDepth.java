/*
 * Adds integer depth and elevation settings, each declared as a descriptor plus getter, canSet
 * query and setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Extends IPropertyObject.SingleMutable, whereas IHasAutoGradient and IHasDataLabels extend
 * IPropertyObject.Mutable.
 */
public interface IHasDepth extends IPropertyObject.SingleMutable {

	// property: depth
	public static final XProperty< IHasDepth, Integer > depth =
			XProperty.cFactory.create ( IHasDepth.class, "depth", Integer.class );

	public int getDepth ( );
	public boolean canSetDepth ( );
	public void setDepth ( int value );

	// property: elevation 
	public static final XProperty< IHasDepth, Integer > elevation =
			XProperty.cFactory.create ( IHasDepth.class, "elevation", Integer.class );

	public int getElevation ( );
	public boolean canSetElevation ( );
	public void setElevation(int value);
	
}
