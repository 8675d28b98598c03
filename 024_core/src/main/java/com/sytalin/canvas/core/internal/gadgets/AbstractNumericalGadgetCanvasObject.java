/*
 * Adds a numeric scale and a number format to the gadget base. The scale runs from 0 to 100 until
 * bounds are stored. Every setter here is gated by canLayout(), as the font setters are.
 */
package com.sytalin.canvas.core.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QNumericalGadget;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

public class AbstractNumericalGadgetCanvasObject<T extends QNumericalGadget> extends AbstractGadgetCanvasObject<T> implements QNumericalGadget
{

	@Override
	public double getMaximum()
	{
		return properties.get(maximum, Double.valueOf(100));
	}

	@Override
	public double getMinimum()
	{
		return properties.get(minimum, Double.valueOf(0));
	}

	@Override
	public boolean canSetMaximum()
	{
		return canLayout();
	}
	@Override
	public boolean canSetMinimum()
	{
		return canLayout();
	}
	@Override
	public void setMaximum(double newMaximum)
	{
		assertCanLayout();
		properties.set(maximum, newMaximum);
	}
	@Override
	public void setMinimum(double newMinimum)
	{
		assertCanLayout();
		properties.set(minimum, newMinimum);
	}

	/**
	 * This single static default is built once from the factory with the "general" key and is
	 * shared by every instance that has no format stored.
	 */
	protected static XStandardNumberFormat sDefaultNumberFormat = XStandardNumberFormat.cFactory.getNumberFormat("general", null);
	
	@Override
	public INumberFormat.Single getNumberFormat()
	{
		// setNumberFormat accepts any INumberFormat, but this read casts to Single, so only Single
		// formats should be stored.
		return (INumberFormat.Single) properties.get(IHasNumberFormat.numberFormat, sDefaultNumberFormat);
	}

	@Override
	public boolean canSetNumberFormat()
	{
		return canLayout();
	}

	@Override
	public void setNumberFormat(INumberFormat format)
	{
		assertCanLayout();
		properties.set(IHasNumberFormat.numberFormat, format);
	}

}
