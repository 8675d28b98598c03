/*
 * 3D numeric axis type combining 3D and number-range properties with a single mutable number
 * format.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.internal.axis.Number3DAxisFormat;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;

public interface Q3DNumberAxisFormat
	extends	Q3DAxisFormat, QHasNumberAxisProperties.Single, IHasNumberFormat.SingleMutable
{	
    public static final Factory cFactory = new Factory();

    
    /**
     * Each create call returns a new Number3DAxisFormat built on the given axis state.
     */
    public static class Factory {
        public Q3DNumberAxisFormat create(final QAxisState format) {
            return new Number3DAxisFormat(format);
        }
    }

}
