package com.sytalin.render.iapi.grid;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.awt.Graphics2D;
import java.security.AccessController;

/**
 * The row or column header of a QMatrixGridRenderer.
 */
public interface QMatrixGridHeaderRenderer
{
	/**
	 * The widest a header cell grows when sized to its contents: 400 pixels, or the system property
	 * com.sytalin.core.MaxHeaderCellSize.
	 */
	public static int getMaximumCellWidth()
	{
		final String max = AccessController.doPrivileged( Priv.getSystemProperty( "com.sytalin.core.MaxHeaderCellSize" ) );
		try
		{
			return max != null ? Integer.parseInt( max ) : 400;
		}
		catch( final NumberFormatException e )
		{
			return 400;
		}
	}

	/** False when the axis has no category, so the header takes no room */
	public boolean isVisible();

	public int getWidth();

	public int getHeight();

	/** Paints the header with its top left corner at the origin of the graphics */
	public void render( Graphics2D g );
}
