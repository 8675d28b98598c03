/*
 * Extracts one calendar field (year, month, day or day of week) from a date expression as an
 * integer, both as a plain expression and as a grouping key. The plain form defines a helper that
 * calls the field's getter on the target converted to a date. It adds one for month, day and day
 * of week but not for year, and null gives the int null marker. The grouping form encodes null as
 * key 0 and every field value as a positive key. getCardinality, getMin and getMax describe those
 * ranges, and for Year they read the target's min and max as SimpleDate values.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XDate;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class Date extends ScalarExpression implements XDate {
	
	public enum Field{ Year, Month, Day, DayOfWeek };
	
	Expression target;
	Field field;
	
	public Date(XExpression target, Field f) {
		super();
		this.target = (Expression) target;
		this.field = f;
	}
	
	@Override
	public XExpression getTarget() {
		return target;
	}

	@Override
	public boolean hasAggregation() { return target.hasAggregation(); }
	

	@Override
	public ColumnType getType() { return ColumnType.Integer; }
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((field == null) ? 0 : field.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		Date other = (Date) obj;
		if (field == null) {
			if (other.field != null)
				return false;
		} else if (!field.equals(other.field))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}
	

	@Override
	protected String _getExpressionJava(QualifierGenerator i, boolean summarizeAccess) {
		// The getter name is built from the enum constant's name, so each Field constant must
		// match a SimpleDate getter such as getDayOfWeek. Renaming a constant breaks the generated
		// source.
		String f = i.defineFunction("int", "("+SimpleDate.class.getName()+" v"+"){ return v == null ? "+XIntColumn.class.getName()+".cNullMarker : v.get"+field.name()+"()"+((field == Field.Day || field == Field.Month || field == Field.DayOfWeek) ? "+1" : "")+";}");
		// Conversion.convert wraps the target's code so that a target of another type reaches the
		// helper as a date.
		return f+"("+Conversion.convert(target.getType(), ColumnType.Date, target.getExpressionJava(i, summarizeAccess))+")";
	}

	@Override
	public void generateGrouping(GroupingGenerator i, String v, boolean summarizeAccess) {
		if (field == Field.Year) {
			
			// Sets the offset one year below the minimum so the earliest year maps to key 1 and
			// key 0 stays free for null. Example: for years 2000 to 2003, min is 1999 and 2003
			// maps to key 4; decoding adds 1999 back.
			int min = ((SimpleDate) target.getMin()).getYear()-1;
			String f = i.defineFunction("int", "("+SimpleDate.class.getName()+" x){ return x == null ? 0 : x.getYear() - "+(min)+";}");
			i.appendGroupingStatement(this, f + "("+target.getExpressionJava(i, false)+")", "(" + v + "== 0 ? "+XIntColumn.class.getName()+".cNullMarker : "+v+" + " + min + ")", summarizeAccess, true);
		
		} else {
	
			// Other fields are keyed as the field value plus one, which decodes as is to the same
			// value as the plain expression, and key 0 means null.
			String f = i.defineFunction("int", "("+SimpleDate.class.getName()+" x){ return x == null ? 0 : x.get"+field.name()+"() + 1;}");
			i.appendGroupingStatement(this, f + "("+target.getExpressionJava(i, false)+")", "(" + v + "== 0 ? "+XIntColumn.class.getName()+".cNullMarker : "+v+")", summarizeAccess, true);
		
		}
	}
	public String toString() { return field.name().toUpperCase()+"(" + target + ")"; }	

	@Override
	public int getCardinality() {
		switch (field) {
		case Year:
			// Counts the years from min to max inclusive plus one null key, so 2000 to 2003 gives
			// 5.
			return ((SimpleDate) target.getMax()).getYear() - ((SimpleDate) target.getMin()).getYear() + 2;
		case Month:
			// Twelve months plus the null key. Day and DayOfWeek likewise reserve one extra slot
			// for null.
			return 13;
		case Day:
			return 32;
		case DayOfWeek:
			return 8;
		default:
			throw new RuntimeException("Invalid field");
		}
	}

	/**
	 * These are the bounds of the field values before the plus one. For Year, the target min and
	 * max must be SimpleDate values.
	 */
	@Override
	public Object getMax() {
		switch (field) {
		case Year:
			return ((SimpleDate) target.getMax()).getYear();
		case Month:
			return 11;
		case Day:
			return 30;
		case DayOfWeek:
			return 6;
		default:
			throw new RuntimeException("Invalid field");
		}
		
	}

	@Override
	public Object getMin() {
		switch (field) {
		case Year:
			return ((SimpleDate) target.getMin()).getYear();
		case Month:
			return 0;
		case Day:
			return 0;
		case DayOfWeek:
			return 0;
		default:
			throw new RuntimeException("Invalid field");
		}
		
	}
}
