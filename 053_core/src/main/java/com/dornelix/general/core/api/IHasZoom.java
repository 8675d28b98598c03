package com.dornelix.general.core.api;

/**
 * An object shown at a zoom factor (1 is actual size).
 */
public interface IHasZoom
{
	public double getZoom();

	public void setZoom( double zoom );

	public default boolean canSetZoom()
	{
		return true;
	}
}
