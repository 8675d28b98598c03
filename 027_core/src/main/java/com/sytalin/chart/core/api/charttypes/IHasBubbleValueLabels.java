/*
 * Extends the X and Y value-label toggles with a third boolean, showSizeValueLabel, declared as a
 * descriptor plus getter, canSet query and setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

public interface IHasBubbleValueLabels extends IHasXYValueLabels {
	// property: showSizeValueLabel
	public static final XProperty< IHasBubbleValueLabels, Boolean > showSizeValueLabel =
			XProperty.cFactory.create ( IHasBubbleValueLabels.class, "showSizeValueLabel", Boolean.class );

	public boolean isShowSizeValueLabel ( );
	public boolean canSetShowSizeValueLabel ( );
	public void setShowSizeValueLabel ( boolean value );
}
