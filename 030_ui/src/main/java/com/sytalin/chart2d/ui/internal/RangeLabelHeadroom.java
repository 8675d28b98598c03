/*
 * Converts the pixel size of multi-line item labels into axis margin fractions. Small helpers
 * derive a label's height or reach from its newline count and font metrics, adding fixed padding.
 * The exactMargins overloads turn lower and upper pixel extents into margins relative to the data
 * range, capping the combined label share at half the space. reservesHeadroom tells which anchors
 * count as outside; a feature toggle gates the accurate path.
 */
package com.sytalin.chart2d.ui.internal;

import com.dornelix.general.core.api.featuretoggles.FeatureToggleRegistry;
import com.dornelix.general.core.api.featuretoggles.SystemPropertyFeatureToggleService;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.labels.ItemLabelAnchor;

public final class RangeLabelHeadroom {

	public static final String ACCURATE_LABEL_HEADROOM_TOGGLE = "sytalin.chart.accurateLabelHeadroom";

	public static final int LABEL_PADDING = 6;

	/**
	 * Upper limit on the combined share of available space that lower and upper labels may claim.
	 */
	private static final double MAX_TOTAL_LABEL_FRACTION = 0.5;

	private static final Set<ItemLabelAnchor> OUTSIDE_ANCHORS;

	static {
		// Registered with true before any method here can read the toggle, since this static block
		// runs at class load.
		SystemPropertyFeatureToggleService.register(ACCURATE_LABEL_HEADROOM_TOGGLE, true);
		OUTSIDE_ANCHORS = new HashSet<ItemLabelAnchor>(Arrays.asList(ItemLabelAnchor.OUTSIDE1, ItemLabelAnchor.OUTSIDE2, ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE4, ItemLabelAnchor.OUTSIDE5, ItemLabelAnchor.OUTSIDE6, ItemLabelAnchor.OUTSIDE7, ItemLabelAnchor.OUTSIDE8, ItemLabelAnchor.OUTSIDE9, ItemLabelAnchor.OUTSIDE10, ItemLabelAnchor.OUTSIDE11, ItemLabelAnchor.OUTSIDE12));
	}

	private RangeLabelHeadroom() {}

	public static boolean isAccurateHeadroomOn() {
		return FeatureToggleRegistry.isFeatureToggleOn(ACCURATE_LABEL_HEADROOM_TOGGLE);
	}

	/**
	 * Returns 0 for zero or negative space to avoid dividing by it; 15 px over 300 px gives 0.05.
	 */
	public static double marginFraction(double overflow, double availableSpace) {
		if (availableSpace <= 0.0)
			return 0.0;
		return overflow / availableSpace;
	}

	public static double outlineOutwardOverflow(int lineCount, double lineHeight) {
		if (lineCount <= 1)
			return 0.0;
		return (lineCount - 1) * lineHeight;
	}

	/**
	 * For 3 lines of 10 px this is 2*10 + 5 = 25, since the centre sits half a line into the first
	 * line.
	 */
	public static double centeredReachAboveCenter(int lineCount, double lineHeight) {
		if (lineCount <= 1)
			return 0.0;
		return (lineCount - 1) * lineHeight + lineHeight / 2.0;
	}

	private static int lineCount(String label) {
		return StringUtils.countMatches(label, '\n') + 1;
	}

	/**
	 * Padding is added only when there is some overflow; withPadding(20) gives 26, withPadding(0)
	 * stays 0.
	 */
	private static float withPadding(double overflow) {
		return overflow > 0.0 ? (float) overflow + LABEL_PADDING : 0.0f;
	}

	/**
	 * Pads the height of a single line, then multiplies by the line count from the label's
	 * newlines.
	 */
	public static float measuredLabelHeight(String label, FontMetrics metrics, Graphics2D g2d) {
		if (label == null)
			return 0.0f;
		float oneLine = (float) metrics.getStringBounds(label, g2d).getHeight() + LABEL_PADDING;
		return oneLine * lineCount(label);
	}

	public static float outlineReach(String label, FontMetrics metrics) {
		return withPadding(outlineOutwardOverflow(lineCount(label), metrics.getHeight()));
	}

	public static float centeredReach(String label, FontMetrics metrics) {
		return withPadding(centeredReachAboveCenter(lineCount(label), metrics.getHeight()));
	}

	/**
	 * Divides by one minus the margins so the result is a fraction of the data range; extents 20
	 * and 30 over 100 px give 0.2 and 0.3, then 0.4 and 0.6.
	 */
	public static double[] exactMargins(double lowerExtent, double upperExtent, double availableSpace) {
		if (availableSpace <= 0.0)
			return new double[] { 0.0, 0.0 };

		double fl = Math.max(0.0, lowerExtent) / availableSpace;
		double fu = Math.max(0.0, upperExtent) / availableSpace;

		double total = fl + fu;
		if (total > MAX_TOTAL_LABEL_FRACTION) {
			double scale = MAX_TOTAL_LABEL_FRACTION / total;
			fl *= scale;
			fu *= scale;
		}

		double denominator = 1.0 - fl - fu;
		if (denominator <= 0.0)
			return new double[] { fl, fu };

		return new double[] { fl / denominator, fu / denominator };
	}

	/**
	 * The result is never below the clamped base margins; with no usable space the bases are
	 * returned unchanged.
	 */
	public static double[] exactMargins(double lowerExtent, double upperExtent, double availableSpace, double baseLowerMargin, double baseUpperMargin) {
		double bl = Math.max(0.0, baseLowerMargin);
		double bu = Math.max(0.0, baseUpperMargin);
		if (availableSpace <= 0.0)
			return new double[] { bl, bu };

		double el = Math.max(0.0, lowerExtent) / availableSpace;
		double eu = Math.max(0.0, upperExtent) / availableSpace;

		double total = el + eu;
		if (total > MAX_TOTAL_LABEL_FRACTION) {
			double scale = MAX_TOTAL_LABEL_FRACTION / total;
			el *= scale;
			eu *= scale;
		}

		// fixed-point: margin = max(base, extent * (1 + fl + fu)) until converged
		double fl = bl;
		double fu = bu;
		// At most 64 rounds; if the 1e-12 change test never passes, the last iterate is returned.
		for (int i = 0; i < 64; i++) {
			double t = 1.0 + fl + fu;
			double nextFl = Math.max(bl, el * t);
			double nextFu = Math.max(bu, eu * t);
			if (Math.abs(nextFl - fl) < 1e-12 && Math.abs(nextFu - fu) < 1e-12) {
				fl = nextFl;
				fu = nextFu;
				break;
			}
			fl = nextFl;
			fu = nextFu;
		}

		return new double[] { fl, fu };
	}

	/**
	 * Only the twelve OUTSIDE anchors count; inside and centre anchors and null return false.
	 */
	public static boolean reservesHeadroom(ItemLabelAnchor anchor) {
		return OUTSIDE_ANCHORS.contains(anchor);
	}
}
