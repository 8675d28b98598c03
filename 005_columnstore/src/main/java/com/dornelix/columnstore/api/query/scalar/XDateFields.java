/*
 * Declares an expression that keeps a chosen subset of date parts from a target, with one flag per
 * part.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.DateFields;

/**
 * Same as XDate but can specify any combination of fields.
 */
public interface XDateFields extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();

    public boolean isYear();
    public boolean isMonth();
    public boolean isDay();
    public boolean isDayOfWeek();


    class Factory
        {
        /**
         * The four flags are folded into one mask by SimpleDate.createMaskToInclude before
         * construction, so the internal DateFields receives the mask rather than the separate
         * booleans.
         */
        public XDateFields create(XExpression target, boolean year, boolean month, boolean day, boolean dayofweek)
            {
            return new DateFields(target, SimpleDate.createMaskToInclude(year, month, day, dayofweek));
            }
        }
	}
