/*
 * 3D axis format: the common axis contract, 3D axis properties and a mutable font.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.IHasFont;

public interface Q3DAxisFormat extends IAxisFormat, QHas3DAxisProperties.Single,
	IHasFont.SingleMutable {
}
