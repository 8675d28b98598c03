/*
 * Adds separate boolean toggles for X and Y value labels, each declared as a descriptor plus
 * getter, canSet query and setter. IHasBubbleValueLabels adds a size label on top.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.XProperty;

public interface IHasXYValueLabels extends IHasValueLabels {
	// property: showXValueLabel
	public static final XProperty< IHasXYValueLabels, Boolean > showXValueLabel =
			XProperty.cFactory.create ( IHasXYValueLabels.class, "showXValueLabel", Boolean.class );

	public boolean isShowXValueLabel ( );
	public boolean canSetShowXValueLabel ( );
	public void setShowXValueLabel ( boolean value );

	// property: showYValueLabel
	public static final XProperty< IHasXYValueLabels, Boolean > showYValueLabel =
			XProperty.cFactory.create ( IHasXYValueLabels.class, "showYValueLabel", Boolean.class );

	public boolean isShowYValueLabel ( );
	public boolean canSetShowYValueLabel ( );
	public void setShowYValueLabel ( boolean value );
}
