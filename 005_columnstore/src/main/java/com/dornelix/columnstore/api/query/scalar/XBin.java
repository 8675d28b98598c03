/*
 * Pairs a target expression with double start and bucket values, and the factory passes all three
 * unchanged to the internal Bin implementation.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Bin;

public interface XBin extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();
    public double getStart();
    public double getBucket();


    static class Factory
        {
        public XBin create(XExpression target, double start, double bucket)
            {
            return new Bin(target, start, bucket);
            }
        }
	}
