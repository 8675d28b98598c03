package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart2d.core.api.QMarimekkoChartType;
import com.sytalin.chart2d.core.api.QStackedBarChartType;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Set;

/**
 * The stacked bar chart, type "Stacked Bar".
 */
public class StackedBarChartType extends AbstractBarChartType implements QStackedBarChartType {

	public StackedBarChartType() {
		this("Stacked Bar"); //$NON-NLS-1$
	}

	protected StackedBarChartType(String type) {
		super(type);
	}

	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
		Set<XProperty<?, ?>> set = super.getBindableProperties();
		set.add(percentageStacking);
		return set;
	}

	/**
	 * The Marimekko chart, type "Marimekko": always stacked by percentage, its gap between bars set
	 * by the horizontal gap.
	 */
	public static class Marimekko extends StackedBarChartType implements QMarimekkoChartType {
		public Marimekko() {
			super("Marimekko"); //$NON-NLS-1$
		}

		@Override
		public boolean isPercentageStacking() {
			return true;
		}

		@Override
		public boolean canSetPercentageStacking() {
			return false;
		}

		/**
		 * Ignored: canSetPercentageStacking is false.
		 */
		@Override
		public void setPercentageStacking(boolean value) {
		}

		public int getHorizontalGap() {
			return get(HORIZONTAL_GAP, 10);
		}

		public boolean canSetHorizontalGap() {
			return canFormatChart();
		}

		public void setHorizontalGap(int value) {
			set(HORIZONTAL_GAP, Math.max(0, value));
		}

		/**
		 * The renderer spaces the bars by the cluster spacing, which here is the horizontal gap.
		 */
		@Override
		public int getClusterSpacing() {
			return getHorizontalGap();
		}

		@Override
		public void setClusterSpacing(int value) {
			setHorizontalGap(value);
		}

		@Override
		protected boolean supportsShiftedOrigin() {
			return false;
		}

		@Override
		public Set<XProperty<?, ?>> getBindableProperties() {
			Set<XProperty<?, ?>> set = super.getBindableProperties();
			set.remove(percentageStacking);
			set.add(HORIZONTAL_GAP);
			return set;
		}
	}
}
