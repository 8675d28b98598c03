/*
 * 2D category axis type whose shared factory wraps the given axis state in a new
 * CategoryAxisFormat.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.internal.axis.CategoryAxisFormat;

public interface QCategoryAxisFormat extends Q2DAxisFormat {

	@SuppressWarnings("synthetic-access")
	public static final Factory cFactory = new Factory();


	public static class Factory {
		public QCategoryAxisFormat create(QAxisState format) {
			return new CategoryAxisFormat(format);
		}
	}
}
