/*
 * Query expression over a target that carries a set of date-time fields chosen by eight flags. The
 * factory passes the target and the flags, in the same order, to DateTimeFields.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.DateTimeFields;

public interface XDateTimeFields extends XExpression
{
	public class Factory
	{
		public XDateTimeFields create(
				XExpression target,
				boolean year,
				boolean month,
				boolean day,
				boolean dayofweek,
				boolean hour,
				boolean min,
				boolean sec,
				boolean millis)
		{
			return new DateTimeFields(target, year, month, day, dayofweek, hour, min, sec, millis); 
		}
	}
	
	public static final Factory cFactory = new Factory();
	
	XExpression getTarget();
}
