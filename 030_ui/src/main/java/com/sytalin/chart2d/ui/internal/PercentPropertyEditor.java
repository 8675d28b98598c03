/*
 * Lets a fraction be edited as a percent: a stored 0.25 shows as 25.0, and a typed 25.0 is stored
 * back as 0.25.
 */
package com.sytalin.chart2d.ui.internal;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.iapi.property.NumberCellEditor;

public class PercentPropertyEditor extends NumberCellEditor.DoubleCellEditor
{
		
	@Override
	protected Double getValueFromDelegate(Double delegate)
	{
		if (delegate != null)
		{
			return delegate / 100.0;
		}
		return null;
	}

	@Override
	protected Double getDelegateForValue(Object value)
	{
		Double fraction = AdaptableUtilities.getInterface(value, Double.class);
		// When no Double is obtained from the value, the editor shows 0.0.
		return fraction == null ? 0.0 : fraction * 100.0;
	}
	
}
