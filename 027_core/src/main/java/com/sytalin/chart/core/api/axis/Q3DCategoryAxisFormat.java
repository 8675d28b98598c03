/*
 * 3D category axis type whose shared factory wraps the given axis state in a new
 * Category3DAxisFormat.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.internal.axis.Category3DAxisFormat;

public interface Q3DCategoryAxisFormat extends Q3DAxisFormat {
	
	@SuppressWarnings("synthetic-access")
	public static final Factory cFactory = new Factory();


	public static class Factory {
		public Q3DCategoryAxisFormat create(QAxisState format) {
			return new Category3DAxisFormat(format);
		}
	}
}
