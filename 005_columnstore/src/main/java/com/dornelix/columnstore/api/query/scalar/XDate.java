/*
 * Extracts one date part from a target expression. The factory offers one method per part, each
 * building the internal Date node with the matching Date.Field of Year, Month, Day or DayOfWeek. A
 * node holds only one part; XDateFields covers combinations.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Date;

public interface XDate extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();


    class Factory
        {
        public XDate createYear(XExpression target)
            {
            return new Date(target, Date.Field.Year);
            }


        public XDate createMonth(XExpression target)
            {
            return new Date(target, Date.Field.Month);
            }


        public XDate createDay(XExpression target)
            {
            return new Date(target, Date.Field.Day);
            }


        public XDate createDOW(XExpression target)
            {
            return new Date(target, Date.Field.DayOfWeek);
            }
        }
	}
