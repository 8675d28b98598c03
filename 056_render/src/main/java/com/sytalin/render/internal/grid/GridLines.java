package com.sytalin.render.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * The grid lines of cells: each cell draws its right and bottom line, and its contents go in what
 * is left of its bounds.
 */
public final class GridLines
{
	private GridLines()
	{
	}

	/**
	 * Only the interior lines have a phase, alternating with x (or y for a bottom line) so the
	 * dashes of neighbouring cells line up.
	 */
	static int linePhase( final QSpreadsheetLineStyle line, final int x, final int y, final boolean bottom )
	{
		if( Objects.equals( line, GridStyleConstants.cInteriorLineStyle ) )
			return bottom ? y % 2 : x % 2;
		return 0;
	}

	/**
	 * Paints a line, unless it is a default (interior or exterior) line and the projection draws
	 * none. A line that crosses a doubled line leaves the gap of the doubled line open.
	 */
	public static void paintLine( final Graphics2D g, final QProjection projection, final QSpreadsheetLineStyle line, final int x, final int y,
		final boolean bottom, final int size, final boolean crossover, final QSpreadsheetLineStyle crossed )
	{
		if( !projection.isDrawDefaultLines()
			&& ( Objects.equals( line, GridStyleConstants.cInteriorLineStyle ) || Objects.equals( line, GridStyleConstants.cExteriorLineStyle ) ) )
			return;
		final int phase = linePhase( line, x, y, bottom );
		if( crossover )
		{
			line.paintLine( g, x, y, bottom, size - crossed.thickness() - crossed.getDoubleSpacing(), phase );
			line.paintLine( g, bottom ? x + size - crossed.thickness() : x, bottom ? y : y + size - crossed.thickness(), bottom, crossed.thickness(), phase );
		}
		else
			line.paintLine( g, x, y, bottom, size, phase );
	}

	public static void paintLine( final Graphics2D g, final QProjection projection, final QSpreadsheetLineStyle line, final int x, final int y,
		final boolean bottom, final int size )
	{
		paintLine( g, projection, line, x, y, bottom, size, false, null );
	}

	/**
	 * Paints the right and bottom lines of a cell, the darker one last so it wins the corner, and
	 * returns the bounds left for the contents. The bottom line reaches left by the outdent.
	 */
	public static Rectangle paintCellLines( final Graphics2D g, final QProjection projection, final Rectangle bounds, final int outdent,
		final QSpreadsheetLineStyle right, final QSpreadsheetLineStyle bottom )
	{
		final int w = bounds.width - right.totalThickness();
		final int h = bounds.height - bottom.totalThickness();
		final int rightX = bounds.x + w;
		final int bottomY = bounds.y + h;
		if( ColorUtilities.colorIsDarker( right.getColor(), bottom.getColor() ) )
		{
			paintLine( g, projection, bottom, bounds.x - outdent, bottomY, true, bounds.width + outdent, right.isDoubled(), right );
			paintLine( g, projection, right, rightX, bounds.y, false, bounds.height, bottom.isDoubled(), bottom );
		}
		else
		{
			paintLine( g, projection, right, rightX, bounds.y, false, bounds.height, bottom.isDoubled(), bottom );
			paintLine( g, projection, bottom, bounds.x - outdent, bottomY, true, bounds.width + outdent, right.isDoubled(), right );
		}
		return new Rectangle( bounds.x, bounds.y, w, h );
	}
}
