package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

/**
 * A java.awt PageFormat that is an {@link XPageFormat}: the areas of the page worked out from its
 * size and margins. Subclasses give the size, margins, header, footer and scale.
 */
public abstract class AbstractSubxPageFormat extends PageFormat implements XPageFormat
{
	private static final String cPortrait = "portrait"; //$NON-NLS-1$

	private static final String cLandscape = "landscape"; //$NON-NLS-1$

	private static final String cReverseLandscape = "reverse-landscape"; //$NON-NLS-1$

	@Override
	public PageFormat getPageFormat()
	{
		return this;
	}

	@Override
	public Rectangle getBodyBounds()
	{
		return new Rectangle( (int) Math.round( getLeftMargin() ), (int) Math.round( getTopMargin() ), (int) Math.round( getBodyWidth() ), (int) Math.round( getBodyHeight() ) );
	}

	@Override
	public double getBodyWidth()
	{
		return Math.max( 0, getWidth() - getLeftMargin() - getRightMargin() );
	}

	@Override
	public double getBodyHeight()
	{
		return Math.max( 0, getHeight() - getTopMargin() - getBottomMargin() );
	}

	@Override
	public Dimension getBodySize()
	{
		return new Dimension( (int) Math.round( getBodyWidth() ), (int) Math.round( getBodyHeight() ) );
	}

	@Override
	public Rectangle getHeaderBounds()
	{
		return new Rectangle( (int) Math.round( getLeftMargin() ), (int) Math.round( getHeaderMargin() ), (int) Math.round( getBodyWidth() ),
				(int) Math.round( Math.max( 0, getTopMargin() - getHeaderMargin() ) ) );
	}

	@Override
	public Rectangle getFooterBounds()
	{
		return new Rectangle( (int) Math.round( getLeftMargin() ), (int) Math.round( getHeight() - getBottomMargin() ), (int) Math.round( getBodyWidth() ),
				(int) Math.round( Math.max( 0, getBottomMargin() - getFooterMargin() ) ) );
	}

	/**
	 * A screen pixel is a point, so this is the scale.
	 */
	@Override
	public double getPixelsToPointsConversionFactor()
	{
		return getScalePercentage();
	}

	@Override
	public AbstractSubxPageFormat clone()
	{
		return (AbstractSubxPageFormat) super.clone();
	}

	/**
	 * @return The orientation as it is saved
	 */
	protected String orientationToString()
	{
		switch( getOrientation() )
		{
			case LANDSCAPE:
				return cLandscape;
			case REVERSE_LANDSCAPE:
				return cReverseLandscape;
			default:
				return cPortrait;
		}
	}

	/**
	 * @return The orientation of its saved form; portrait for anything else
	 */
	protected static int stringToOrientation( final String inText )
	{
		if( cLandscape.equals( inText ) ) return LANDSCAPE;
		if( cReverseLandscape.equals( inText ) ) return REVERSE_LANDSCAPE;
		return PORTRAIT;
	}

	protected String printModeToString()
	{
		return getPrintMode().name();
	}

	/**
	 * @return The print mode of its saved form; printing to scale for anything else
	 */
	protected static XPageFormat.PrintMode stringToPrintMode( final String inText )
	{
		for( XPageFormat.PrintMode m : XPageFormat.PrintMode.values() )
			if( m.name().equalsIgnoreCase( inText ) ) return m;
		return XPageFormat.PrintMode.PrintToScale;
	}
}
