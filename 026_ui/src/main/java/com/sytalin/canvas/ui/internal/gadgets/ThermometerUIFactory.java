/*
 * Supplies thermometer UI objects: the generic factory creates ThermometerCanvasObjectUI instances
 * from the class passed to its constructor, and createUIFor returns one only for a QThermometer
 * and null for any other canvas object.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class ThermometerUIFactory extends GenericFactory<ThermometerCanvasObjectUI> implements
		ICanvasObjectUIFactory<ThermometerCanvasObjectUI>
{
	public ThermometerUIFactory()
	{
		super(ThermometerCanvasObjectUI.class);
	}

	@Override
	public ThermometerCanvasObjectUI createUIFor(XCanvasObject object)
	{
		if (object instanceof QThermometer)
		{
			return create();
		}
		return null;
	}
}
