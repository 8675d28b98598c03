package com.dornelix.general.core.iapi;

/**
 * A view that is printed on pages of a size and at a scale.
 */
public interface IHasPageFormat
{
	/**
	 * The width that can be printed on, in points.
	 */
	public double getPrintableWidth();

	public double getPrintableHeight();

	/**
	 * The print scale: 1 prints at actual size.
	 */
	public double getScale();
}
