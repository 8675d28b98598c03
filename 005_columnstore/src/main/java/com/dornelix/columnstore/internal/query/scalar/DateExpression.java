/*
 * Extracts one calendar field from a date-valued expression as an integer, either as inline
 * generated Java or as a dense key for grouping. Both paths register a small helper function with
 * the generator and call it on the target's generated Java. Null dates become
 * XIntColumn.cNullMarker inline and key 0 when grouping. getMin, getMax and getCardinality give
 * the value range for Year, Month, Day and DayOfWeek, with Year taken from the target's own range.
 * Every other field throws ColumnStoreException there.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnStoreException;
import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XDateExpression;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class DateExpression extends ScalarExpression implements XDateExpression{

	public static enum Field {
		Year,
		Month,
		Day,
		DayOfWeek,
		Hour,
		Minute,
		Second,
		Millisecond
		
	}
	protected Expression target;
	protected Field field;
	
	public DateExpression(XExpression target, Field field) {
		super();
		this.target = (Expression)target;
		this.field = field;
	}

	@Override
	public XExpression getTarget() {
		return target;
	}

	@Override
	public boolean hasAggregation() {
		return target.hasAggregation();
	}

	@Override
	public ColumnType getType() {
		return ColumnType.Integer;
	}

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
		// Uses getClass, so a DateTimeExpression never equals a DateExpression with the same field
		// and target.
		if (obj == null || getClass() != obj.getClass())
			return false;
		DateExpression other = (DateExpression) obj;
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
	protected String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
		
		// The helper maps null to cNullMarker and adds one for Day, Month and DayOfWeek, so a
		// getter value of 4 for Month is returned as 5.
		String f = generator.defineFunction("int", "(" + SimpleDate.class.getName() + " v){ return v == null ? " + XIntColumn.class.getName() + ".cNullMarker : v.get" + field.name() + "()"+ (field == Field.Day || field == Field.Month || field == Field.DayOfWeek ? "+1" : "") + ";}");
		// Conversion.convert adapts the target's Java from its own type to Date before the helper
		// receives it.
		return f + "(" + Conversion.convert(target.getType(), ColumnType.Date, target.getExpressionJava(generator, aggregationAllowed)) + ")";
		
		
	}

	@Override
	public void generateGrouping(GroupingGenerator generator, String resultExpression, boolean summarize) {
		if (field == Field.Year) {
			// Year keys start at 1 for the smallest year in the target's range, leaving 0 for
			// null. With smallest year Y, min is Y-1, so Y gets key 1 and Y+2 gets key 3. The
			// mapping adds min back to restore the year.
			int min = ((SimpleDate) target.getMin()).getYear() - 1;
			String function = generator.defineFunction("int", "("+SimpleDate.class.getName()+" x){ return x == null ? 0 : x.getYear() - " + min + ";}");
		generator.appendGroupingStatement(this, function + "(" + target.getExpressionJava(generator, false) + ")",
					"(" + resultExpression + "== 0 ? " + XIntColumn.class.getName() + ".cNullMarker : " + resultExpression + " + " + min + ")", summarize, true);
		
		}
		else {
			// Non-year keys are the getter value plus one, with 0 meaning null. The mapping keeps
			// the one, as the plain expression adds it.
			String function = generator.defineFunction("int", "("+SimpleDate.class.getName()+" x){ return x == null ? 0 : x.get" + field.name() + "() + 1;}");
			generator.appendGroupingStatement(this, function + "(" + target.getExpressionJava(generator, false) + ")",
					"(" + resultExpression + "== 0 ? " + XIntColumn.class.getName() + ".cNullMarker : " + resultExpression + ")", summarize, true);
			
		}
	}

	public String toString() {
		return field.name().toUpperCase() + "(" + target + ")";
	}

	@Override
	public int getCardinality() {
		switch (field) {
		case Year:
			// One slot per year in the range plus slot 0 for null: a range of three years (max
			// minus min is 2) gives 4.
			return ((SimpleDate)target.getMax()).getYear() - ((SimpleDate)target.getMin()).getYear() + 2;
		case Month:
			return 13;
		case Day:
			return 32;
		case DayOfWeek:
			return 8;
		default:
			throw new ColumnStoreException("Invalid field");
		}
	}

	@Override
	public Object getMax() {
		switch (field) {
		case Year:
			return ((SimpleDate)target.getMax()).getYear();
		case Month:
			// Month, Day and DayOfWeek bounds are the zero-based getter values, one below what the
			// plain expression returns for those fields.
			return 11;
		case Day:
			return 30;
		case DayOfWeek:
			return 6;
		default:
			throw new ColumnStoreException("Invalid field");
		}
	}

	@Override
	public Object getMin() {
		switch (field) {
		case Year:
			return ((SimpleDate)target.getMin()).getYear();
		case Month:
		case Day:
		case DayOfWeek:
			return 0;
		default:
			throw new ColumnStoreException("Invalid field");
		}
	}
	


}
