/*
 * Builds an axis Range from base bounds, letting non-null min or max override them, and widens an
 * empty or inverted result to one unit.
 */
package com.sytalin.chart2d.ui.internal;

import org.jfree.data.Range;

public final class RangeAxisBounds {

	private RangeAxisBounds() {}

	public static Range apply(double baseLower, double baseUpper, Double min, Double max) {
		double lower = min != null ? min : baseLower;
		double upper = max != null ? max : baseUpper;
		if (upper <= lower)
			upper = lower + 1.0;
		return new Range(lower, upper);
	}
}
