/*
 * Toggles column header visibility on the projection-properties target supplied by the
 * partial-projection base class. When visibility has no single value and the read throws
 * MultipleValueException, the toggle is shown as off.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;

public class ShowColumnHeaderAction extends AbstractPartialProjectionAction
{
	@Override
	protected boolean getBooleanValue(QHasProjectionProperties target)
	{
		try
		{
			return target.isColumnHeaderVisible();
		}
		catch(MultipleValueException e)
		{
			return false;
		}
	}

	@Override
	protected boolean isEnabled(QHasProjectionProperties target)
	{
		return target.canSetColumnHeaderVisible();
	}

	@Override
	protected void setBooleanValue(QHasProjectionProperties target,boolean value)
	{
		target.setColumnHeaderVisible(value);
	}
}
