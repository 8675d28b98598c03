package com.dornelix.general.core.iapi.property;

/**
 * The owner of formats.
 */
public interface IFormatOwner
{
	/**
	 * Whether the format sender may be changed now.
	 */
	boolean canSetFormat( IFormat<?> sender );
}
