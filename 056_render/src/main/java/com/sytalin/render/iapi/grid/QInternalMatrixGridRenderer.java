package com.sytalin.render.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.print.PrintInsetsProvider;

/**
 * A QMatrixGridRenderer with the settings of the parts that build one.
 */
public interface QInternalMatrixGridRenderer<T extends QProjection> extends QMatrixGridRenderer<T>
{
	/** The body of the grid */
	public interface Body
	{
		/** In stretch mode an axis without categories fills the grid instead of taking one cell's size */
		public boolean isStretchModeOn();

		public void setStretchModeOn( boolean stretchOn );
	}

	public Body getBody();

	/**
	 * The room kept free around the grid on each printed page, for the page breaks the grid shows
	 * while its projection shows page breaks.
	 */
	public void setPrintInsetsProvider( PrintInsetsProvider provider );
}
