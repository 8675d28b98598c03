/*
 * Keeps a chosen subset of calendar fields from a date expression by masking its packed int
 * representation, and groups on that subset with a compact key. The plain expression is the
 * target's packed value ANDed with the mask. For grouping, getBucketOffsetJava turns each date
 * into a mixed-radix bucket number over the selected fields: years counted from the target's
 * minimum year, then 12 months, 31 days and 7 weekdays. generateGrouping defines the inverse that
 * rebuilds a packed date from a bucket. Both sides reserve key 0 for null, which getCardinality
 * counts as one extra bucket.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XDateFields;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * A function to extract date fields based on a bitmask of SimpleDate
 * Supports years, month, day of month, day of week
 */
public class DateFields extends ScalarExpression implements XDateFields {
	
	Expression target;
	/**
	 * Bitmask over SimpleDate's packed representation. The SimpleDate isYear, isMonth, isDay and
	 * isDayOfWeek tests on it decide which fields take part.
	 */
	int mask;
	

	public DateFields(XExpression target, int mask) {
		super();
		this.target = (Expression) target;
		this.mask = mask;
		// Only date targets are accepted, since both code paths call SimpleDate methods on the
		// target's value.
		if (target.getType() != ColumnType.Date) throw new IllegalArgumentException("Argument to date fields must be a date expression");
	}
	
	@Override
	public XExpression getTarget() {
		return target;
	}

	public boolean isDay() { return SimpleDate.isDay(mask); }
	public boolean isDayOfWeek() { return SimpleDate.isDayOfWeek(mask); }
	public boolean isMonth() { return SimpleDate.isMonth(mask); }
	public boolean isYear() { return SimpleDate.isYear(mask); }
	
	public void generateGrouping(GroupingGenerator i, String v, boolean summarizeAccess) {
		// Must match the startYear used in getBucketOffsetJava, or decoded years would shift.
		int startYear = ((SimpleDate) target.getMin()).getYear();
		
		StringBuilder quantizer = new StringBuilder();
		// The decoder peels fields in reverse order of the encoder: day of week is the lowest
		// digit, then day, month and year. mult holds the product of the radices below the current
		// field.
		int mult = 1;
		if (SimpleDate.isDayOfWeek(mask)) {
			// Each insert at position 0 prepends, so the final argument order is year, month, day,
			// day of week.
			quantizer.insert(0,  "(v-1) % 7");
			mult *= 7;
		} else {
			// Fields left out of the mask are rebuilt as 0.
			quantizer.insert(0,  "0");
		}
		
		if (SimpleDate.isDay(mask)) {
			quantizer.insert(0,  "(v-1)"+(mult > 1 ? (" / " + mult) : "")+" % 31, ");
			mult *= 31;
		} else {
			quantizer.insert(0, "0, ");
		}
		
		if (SimpleDate.isMonth(mask)) {
			quantizer.insert(0,  "(v-1)"+(mult > 1 ? (" / " + mult) : "")+" % 12, ");
			mult *= 12;
		} else {
			quantizer.insert(0, "0, ");
		}
		
		if (SimpleDate.isYear(mask)) {
			// The year digit is the remaining quotient with no modulus, shifted back by startYear.
			// Example with year and month selected and startYear 2000: key 41 gives v-1 = 40,
			// month 40 % 12 = 4 and year 40 / 12 + 2000 = 2003.
			quantizer.insert(0,  "(v-1)"+(mult > 1 ? (" / " + mult) : "")+" + " + startYear +", ");
		} else {
			quantizer.insert(0, "0, ");
		}
	
		quantizer.insert(0,  "v == 0 ? "+ XIntColumn.class.getName() + ".cNullMarker : "+ SimpleDate.class.getName() +".getPackedRepresentation(");
		quantizer.append(")");
		
		String f = i.defineFunction("int", "(int v){ return "+quantizer.toString()+";}");
		
		// The bucket number computed from the target is the group key. The inverse, applied to key
		// v, gives the reported packed date.
		i.appendGroupingStatement(this,getBucketOffsetJava(i), 
				f + "("+v+")", summarizeAccess, true);
		
	}

	
	@Override
	public String _getExpressionJava(QualifierGenerator i, boolean summarizeAccess) { 
		// Yields the packed int with unselected fields cleared, so dates that share the selected
		// fields give the same value.
		return "("+target.getExpressionJava(i, summarizeAccess)+".get() & "+mask+")"; 
	}

	
	private String getBucketOffsetJava(QualifierGenerator g) {
		int startYear = ((SimpleDate) target.getMin()).getYear();
		
		StringBuilder quantizer = new StringBuilder();

		// Fields are appended from most to least significant. Each later field multiplies what
		// came before by its radix and adds its own value.
		if (SimpleDate.isYear(mask)) {
			quantizer.append("(v.getYear() - "+String.valueOf(startYear)+")");
		}
		
		if (SimpleDate.isMonth(mask)) {
			if (quantizer.length() > 0) quantizer.append(" * 12 + ");
			// The parenthesis inserted at position 0 keeps the earlier terms grouped before the
			// next multiply. With all four fields this gives ((((year - start) * 12 + month) * 31
			// + day) * 7 + dayOfWeek).
			quantizer.insert(0, "(");quantizer.append("v.getMonth())");
		}
		
		if (SimpleDate.isDay(mask)) {
			if (quantizer.length() > 0) quantizer.append(" * 31 + ");
			quantizer.insert(0, "(");quantizer.append("v.getDay())");
		}
		
		if (SimpleDate.isDayOfWeek(mask)) {
			if (quantizer.length() > 0) quantizer.append(" * 7 + ");
			quantizer.insert(0, "(");quantizer.append("v.getDayOfWeek())");
		}
		
		// Inside the conditional, the trailing + 1 applies only to the non-null branch, so null
		// gives 0 and the first bucket gives 1.
		quantizer.insert(0,  "("+ SimpleDate.class.getName() +" v"+"){ return (v == null ? 0 : ");
		quantizer.append(" + 1);}");
		
		String f = g.defineFunction("int", quantizer.toString());
		return f + "("+target.getExpressionJava(g, false)+")";
	}


	@Override
	public int getCardinality() {
		int c = 1;
		if (SimpleDate.isYear(mask)) {
			// Inclusive year span: 2000 to 2002 gives 3, so year and month together give 3 * 12 +
			// 1 = 37 buckets with the null one.
			c *= ((SimpleDate) target.getMax()).getYear() - ((SimpleDate) target.getMin()).getYear() + 1;
		}
		if (SimpleDate.isMonth(mask)) {
			c *= 12;
		}
		if (SimpleDate.isDay(mask)) {
			c *= 31;
		}
		if (SimpleDate.isDayOfWeek(mask)) {
			c*= 7;
		}
		return c + 1;
	}
	
	public String toString() { return "EXTRACT("+SimpleDate.getMaskDescription(mask)+" FROM "+target.toString()+")"; }

	public ColumnType getType() { return ColumnType.Integer; }


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mask;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		DateFields other = (DateFields) obj;
		if (mask != other.mask)
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}


	@Override
	public Object getMax() {
		// Combines the masked year bits of the target's latest date with the largest month, day
		// and weekday values, packed as 11, 30 and 6 and masked to the selected fields.
		int v = (SimpleDate.isYear(mask) ? (((SimpleDate)target.getMax()).get() & mask) : 0) | (SimpleDate.getPackedRepresentation(0, 11, 30, 6) & mask);
		return v;
	}


	@Override
	public Object getMin() {
		// Returns the masked year of the earliest date, or 0 when year is not selected, since the
		// other fields start at 0.
		return (SimpleDate.isYear(mask) ? (((SimpleDate)target.getMin()).get() & mask) : 0);
	}


	@Override
	public boolean hasAggregation() {
		return target.hasAggregation();
	}
}
