/*
 * Declares a boolean drawConnectors property, registered through XProperty.cFactory under that
 * name, with read, can-set and set accessors.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasConnectors extends IPropertyObject.SingleMutable
{
	XProperty<IHasConnectors, Boolean>	drawConnectors	= XProperty.cFactory.create(IHasConnectors.class, "drawConnectors",
																Boolean.class);

	boolean isDrawConnectors();

	boolean canSetDrawConnectors();

	void setDrawConnectors(boolean value);
}
