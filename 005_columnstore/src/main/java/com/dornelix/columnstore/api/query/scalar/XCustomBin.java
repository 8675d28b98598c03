/*
 * Pairs a target expression with an array of threshold values; the factory hands both, as given,
 * to the internal CustomBin.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.CustomBin;

public interface XCustomBin extends XExpression
	{
    public static Factory cFactory = new Factory();

    public XExpression getTarget();
    public double[] getThresholds();

    public static class Factory
        {
        public XCustomBin create(XExpression target, double[] thresholds)
            {
            return new CustomBin(target, thresholds);
            }
        }
	}
