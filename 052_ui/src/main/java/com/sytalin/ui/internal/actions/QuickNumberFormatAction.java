/*
 * Inspector-style action that reads and writes a standard number format on the mutable
 * number-format holder found in the action context. getValue returns null when there is no holder
 * or when the holder's format is not an XStandardNumberFormat.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class QuickNumberFormatAction extends AbstractContextInspectorAction<XStandardNumberFormat>
{
	public IHasNumberFormat.Mutable getTarget(IActionContext context)
	{
		return context.getInterface(IHasNumberFormat.Mutable.class);
	}

	@Override
	public XStandardNumberFormat getValue(IActionContext context)
	{
		IHasNumberFormat.Mutable target = getTarget(context);
		if (target != null)
		{
			INumberFormat format = target.getNumberFormat();
			if (format instanceof XStandardNumberFormat)
			{
				return (XStandardNumberFormat) format;
			}
		}
		return null;
	}

	@Override
	public void setValue(IActionContext context, XStandardNumberFormat value)
	{
		IHasNumberFormat.Mutable target = getTarget(context);
		if (target != null)
		{
			// With no holder in the context the call does nothing, so setValue never fails for a
			// missing target.
			target.setNumberFormat(value);
		}
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		IHasNumberFormat.Mutable target = getTarget(context);
		// Enabled only when a holder exists and it allows its number format to be set.
		if (target != null && target.canSetNumberFormat())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
