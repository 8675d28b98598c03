package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An IHasConnectedLabels describes chart entities that support the notion of 'connected' label
 * text.  For stacked charts, labels can either represent intra-segment values (connected) or the
 * current accumulated value at a certain point (not connected).
 */
public interface IHasConnectedLabels extends IPropertyObject.SingleMutable
{
	/**
	 * A property for connected.
	 */
	public static final XProperty<IHasConnectedLabels, Boolean> connected = 
		XProperty.cFactory.create(IHasConnectedLabels.class, "connected", Boolean.class); //$NON-NLS-1$

	/**
	 * Can labels be set to connected?
	 * @return true if labels can be set to connected, false otherwise.
	 */
	public boolean canSetConnected();
	
	/**
	 * Sets whether or not labels should be connected or not.
	 * @param connected Whether or not the should be connected.
	 */
	public void setConnected(boolean connected);
	
	/**
	 * Returns whether or not labels should be connected or not.
	 * @return whether or not labels should be connected or not.
	 */
	public boolean isConnected();
}
