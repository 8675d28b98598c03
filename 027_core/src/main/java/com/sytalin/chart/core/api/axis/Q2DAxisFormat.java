/*
 * Full 2D axis format: the common axis contract plus 2D axis properties, font, line and
 * foreground, all single-valued and mutable.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;

public interface Q2DAxisFormat extends IAxisFormat, QHas2DAxisProperties.Single,
	IHasFont.SingleMutable, IHasLine.SingleMutable, IHasForeground.SingleMutable {
	
}
