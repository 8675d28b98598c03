/*
 * Query expression that pairs a target expression with one date Field, which is Year, Month, Day
 * or DayOfWeek. Each factory method builds a DateExpression over the given target with a different
 * Field, and getTarget exposes the wrapped expression.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.DateExpression;

public interface XDateExpression extends XExpression
{
	public class Factory
	{
		public XDateExpression createYear(XExpression target)
		{
			return new DateExpression(target, DateExpression.Field.Year);
		}
		
		public XDateExpression createMonth(XExpression target)
		{
			return new DateExpression(target, DateExpression.Field.Month);
		}
		
		public XDateExpression createDay(XExpression target)
		{
			return new DateExpression(target, DateExpression.Field.Day);
		}
		
		/**
		 * DOW maps to Field.DayOfWeek.
		 */
		public XDateExpression createDOW(XExpression target)
		{
			return new DateExpression(target, DateExpression.Field.DayOfWeek);
		}
	}
	
	public static final Factory cFactory = new Factory();
	
	XExpression getTarget();
}
