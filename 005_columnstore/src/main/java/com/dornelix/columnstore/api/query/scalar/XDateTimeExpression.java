/*
 * Adds time-of-day fields to the date-field expression. Its own factory builds DateTimeExpression
 * objects and reuses DateExpression.Field for all eight choices: the four date fields plus Hour,
 * Minute, Second and Millisecond. The static cFactory here hides the one inherited from
 * XDateExpression, so the two factories yield different classes for the same field.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.DateExpression;
import com.dornelix.columnstore.internal.query.scalar.DateTimeExpression;

public interface XDateTimeExpression extends XDateExpression
{
	public class Factory
	{
		public XDateTimeExpression createYear(XExpression target)
		{
			// Uses the same Field values as the XDateExpression factory; only the implementing
			// class differs.
			return new DateTimeExpression(target, DateExpression.Field.Year);
		}
		
		public XDateTimeExpression createMonth(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Month);
		}
		
		public XDateTimeExpression createDay(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Day);
		}
		
		public XDateTimeExpression createDOW(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.DayOfWeek);
		}
		
		public XDateTimeExpression createHour(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Hour);
		}
		
		public XDateTimeExpression createMinute(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Minute);
		}
		
		public XDateTimeExpression createSecond(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Second);
		}
		
		public XDateTimeExpression createMillisecond(XExpression target)
		{
			return new DateTimeExpression(target, DateExpression.Field.Millisecond);
		}
	}
	
	public static final Factory cFactory = new Factory();
}
