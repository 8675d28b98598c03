package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.BasicStroke;
import java.awt.Stroke;

public final class LineUtilities
{
	private LineUtilities()
	{
	}

	/**
	 * A stroke of the pattern and width; dashes grow with the width, and a cNoLine stroke draws nothing.
	 */
	public static Stroke getStroke( final XLineStyle.LinePattern pattern, final double thickness )
	{
		final float width = (float) thickness;
		final float[] dashes = getDashes( pattern );
		if( dashes == null )
			return new BasicStroke( width );
		final float scale = Math.max( 1, width );
		for( int i = 0; i < dashes.length; i++ )
			dashes[ i ] *= scale;
		return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashes, 0 );
	}

	public static Stroke getStroke( final IHasLine.Single line )
	{
		return getStroke( line.getLinePattern(), line.getLineThickness() );
	}

	/**
	 * The room the line takes across: none for no line, twice the thickness and the spacing for a
	 * doubled line.
	 */
	public static int getTotalLineThickness( final IHasLine.Single line )
	{
		if( line.getLinePattern() == XLineStyle.LinePattern.cNoLine )
			return 0;
		if( line instanceof IHasDoubleLine.Single && ( (IHasDoubleLine.Single) line ).isDoubled() )
			return 2 * line.getLineThickness() + ( (IHasDoubleLine.Single) line ).getDoubleSpacing();
		return line.getLineThickness();
	}

	/**
	 * The pattern's dashes and gaps as floats; null for a solid line.
	 */
	private static float[] getDashes( final XLineStyle.LinePattern pattern )
	{
		if( pattern == null || pattern.dashi.length == 0 )
			return null;
		final float[] dashes = new float[ pattern.dashi.length ];
		for( int i = 0; i < dashes.length; i++ )
			dashes[ i ] = pattern.dashi[ i ];
		return dashes;
	}
}
