package com.dornelix.general.core.api.style;

import com.dornelix.general.core.iapi.Messages;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * How a line is drawn: its pattern, thickness and colour.
 */
public interface XLineStyle
{
	/** Dash patterns: lengths of dash, gap, dash, gap ... for a line 1 thick; empty is solid */
	int[] cSolidInt = {};

	int[] cDottedDashInt = { 1, 2 };

	int[] cShortDashInt = { 3, 3 };

	int[] cMediumDashInt = { 6, 3 };

	int[] cLongDashInt = { 9, 3 };

	int[] cLongMediumDashInt = { 9, 3, 6, 3 };

	int[] cLongMediumMediumDashInt = { 9, 3, 6, 3, 6, 3 };

	/** A pattern that draws nothing */
	int[] cNoLineInt = { 0, 1 };

	/**
	 * The patterns of lines. Old files hold patterns by their place in this order.
	 */
	enum LinePattern
	{
		cNoLine( cNoLineInt ), cSolid( cSolidInt ), cDotted( cDottedDashInt ), cShortDash( cShortDashInt ), cMediumDash( cMediumDashInt ),
		cLongDash( cLongDashInt ), cLongMediumDash( cLongMediumDashInt ), cLongMediumMediumDash( cLongMediumMediumDashInt );

		/** the pattern's dashes and gaps, for a line 1 thick */
		public final int[] dashi;

		LinePattern( final int[] inDashes )
		{
			dashi = inDashes;
		}

		/**
		 * The pattern in words, as lists of patterns (the line's Set Up dialog) show it.
		 */
		@Override
		public String toString()
		{
			return Messages.getString( "LinePattern_" + name() ); //$NON-NLS-1$
		}
	}

	Color getColor();

	LinePattern getLinePattern();

	int getLineThickness();

	/**
	 * Sets up the graphics to draw lines of this style.
	 */
	void setupGraphics( Graphics2D inGraphics );
}
