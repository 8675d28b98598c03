/*
 * Variant of the date field extractor for datetime targets that adds Hour, Minute, Second and
 * Millisecond. It reuses the parent's field, target, equality and hashing but converts the target
 * to DateTime. getMin and getMax cast the target's bounds to SimpleDateTime. Unlike the parent, it
 * answers an unmatched field with 0 or null instead of throwing.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.SimpleDateTime;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XDateTimeExpression;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;

public class DateTimeExpression extends DateExpression implements XDateTimeExpression {

	public DateTimeExpression(XExpression target, DateExpression.Field fld) {
		super(target, fld);
	}
	
	public int getCardinality() {
		// Each count is the field's value range plus one slot for null key 0: 24 hours give 25, 60
		// minutes give 61, 1000 milliseconds give 1001.
		switch (field) {
			case Year:
				return ((SimpleDate)target.getMax()).getYear() - ((SimpleDate)target.getMin()).getYear() + 2;
			case Month:
				return 13;
			case Day:
				return 32;
			case DayOfWeek:
				return 8;
			case Hour:
				return 25;
			case Minute:
				return 61;
			case Second:
				return 61;
			case Millisecond:
				return 1001;
			default:
				return 0;
			}
	}

	@Override
	public Object getMin() {
		if (field == Field.Year) {
			return ((SimpleDateTime) target.getMin()).getYear();
		}
		// Every non-year field starts at 0.
		return 0;
	}	

	@Override
	public Object getMax() {
		switch (field) {
			case Year:
				return ((SimpleDateTime)target.getMax()).getYear();
			case Month:
				return 11;
			case Day:
				return 30;
			case DayOfWeek:
				return 6;
			case Hour:
				return 23;
			case Minute:
			case Second:
				return 59;
			case Millisecond:
				return 999;
			default:
				return null;
			}
	}

	@Override
	public ColumnType getType() {
		return ColumnType.Integer;
	}

	@Override
	protected String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
		String definition = new StringBuilder()
				.append("(")
				.append(SimpleDateTime.class.getName())
				.append(" v){ return v == null ? ")
				.append(XIntColumn.class.getName())
				.append(".cNullMarker : v.get")
				.append(field.name())
				.append("()")
				.append(field == Field.Month || field == Field.DayOfWeek ? "+1" : "")
				.append(";}")
				.toString();
		String f = generator.defineFunction("int", definition
		);
		// Conversion adapts the target's Java to DateTime before the helper receives it.
		return f + "(" + Conversion.convert(target.getType(), ColumnType.DateTime, target.getExpressionJava(generator, aggregationAllowed)) + ")";
	}

	@Override
	public void generateGrouping(GroupingGenerator generator, String resultExpression, boolean summarize) {
		if (field == Field.Year) {
			// Same scheme as the parent: the smallest year gets key 1, and the mapping adds min
			// back.
			int min = ((SimpleDateTime) target.getMin()).getYear() - 1;
			String definition = "("+SimpleDateTime.class.getName()+" x){ return x == null ? 0 : x.getYear() - " + min + ";}";
			String function = generator.defineFunction("int", definition);
			String java = function + "(" + target.getExpressionJava(generator, false) + ")";
			String mapping = "(" + resultExpression + "== 0 ? " + XIntColumn.class.getName() + ".cNullMarker : " + resultExpression + " + " + min + ")";
			generator.appendGroupingStatement(this, java, mapping, summarize, true);
		}
		else {
			// group key 0 is reserved for null, so every value is shifted by one and shifted back in the mapping
			String definition = "("+SimpleDateTime.class.getName()+" x){ return x == null ? 0 : x.get" + field.name() + "() + 1;}";
			String function = generator.defineFunction("int", definition);
			String java = function + "(" + target.getExpressionJava(generator, false) + ")";
			// Month and DayOfWeek keep the shifted value, matching the +1 in the plain expression.
			// Other fields subtract it, so hour 13 becomes key 14 and maps back to 13.
			String mapping = ("(" + resultExpression + "== 0 ? " + XIntColumn.class.getName() + ".cNullMarker : " + resultExpression + (field == Field.Month || field == Field.DayOfWeek ? ")" : " - 1)"));
			generator.appendGroupingStatement(this, java, mapping, summarize, true);
		}
	}
}
