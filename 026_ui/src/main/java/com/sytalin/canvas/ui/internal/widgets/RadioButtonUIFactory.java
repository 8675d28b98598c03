/*
 * Supplies a new RadioButtonGroupUI for radio button group canvas objects and returns null for any
 * other object.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class RadioButtonUIFactory extends GenericFactory<RadioButtonGroupUI> implements ICanvasObjectUIFactory<RadioButtonGroupUI>
{
	public RadioButtonUIFactory()
	{
		super(RadioButtonGroupUI.class);
	}
	public RadioButtonGroupUI createUIFor(XCanvasObject object) 
	{
		// Returning null tells the caller this factory does not handle the object.
		if(object instanceof QRadioButtonGroup)
			return create();
		else return null;
	}
}
