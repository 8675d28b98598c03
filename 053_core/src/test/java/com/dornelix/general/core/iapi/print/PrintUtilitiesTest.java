package com.dornelix.general.core.iapi.print;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrintUtilitiesTest
{
	/**
	 * Four rows of one height fit two to a page up to scale 0.6 and one to a page above it, so no
	 * scale prints them on three pages: the largest scale that gives fewer pages is kept.
	 */
	@Test
	public void pageCountThatNoScaleGivesKeepsAScaleWithFewerPages()
	{
		final PrintUtilities.PageCalculator rows = scale -> scale <= 0.6 ? 2 : 4;
		final double scale = PrintUtilities.findScale( rows, 3 );
		assertEquals( 2, rows.calculatePages( scale ) );
		assertEquals( 0.6, scale, 0.01 );
	}
}
