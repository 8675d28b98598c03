/*
 * Describes a filter that keeps a count of entries from the top or bottom of a category slice,
 * either as a plain number or as a percent. A shared Factory builds TopTenFilter objects.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.TopTenFilter;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QTopTenFilter extends ISpreadsheetFilter {
	
	public static Factory cFactory = new Factory();
	
	public static class Factory extends GenericFactory<QTopTenFilter> {

		public Factory() {
			super(TopTenFilter.class);
		}
		
		public QTopTenFilter create(XCoordinate categorySlice, boolean top, boolean percent, int number) {
			return new TopTenFilter(categorySlice, top, percent, number);
		}

		public QTopTenFilter create(XCoordinate categorySlice, Style style, boolean percent, int number) {
			// TOP maps to true and anything else to false, so both BOTTOM and null build a bottom
			// filter.
			return create(categorySlice, style == Style.TOP, percent, number);
		}
	}
	
	/**
	 * Which end of the sorted values the filter keeps.
	 */
	public enum Style {
		TOP, BOTTOM;

		@Override
		public String toString() {
			return this == TOP ? "Top" : "Bottom";
		}
	}

	public boolean isTop();

	public default Style getStyle() {
		// Derived from isTop, so implementers only store the boolean.
		return isTop() ? Style.TOP : Style.BOTTOM;
	}
	
	public boolean isPercent();
	
	public int getNumber();
}
