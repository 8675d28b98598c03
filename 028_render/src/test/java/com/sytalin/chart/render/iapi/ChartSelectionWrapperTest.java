/*
 * Checks that a wrapper built from two null arguments reports itself as empty.
 */
package com.sytalin.chart.render.iapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartSelectionWrapperTest
{
	@Test
	public void nullSelectionIsEmpty()
	{
		assertTrue( new ChartSelectionWrapper( null, null ).isEmpty() );
	}
}
