/*
 * Maps an integer or double expression to a bin number by testing it against a list of thresholds,
 * and emits that test as generated Java source. generateFunction builds one helper through the
 * generator's defineFunction. Both the plain expression and the grouping path call that helper on
 * the target's own generated code. The plain expression yields bins 1 to n+1 for n thresholds and
 * keeps the null marker. The grouping path maps null to key 0 and decodes each key by subtracting
 * one. Equality and hashing use the target and the threshold contents.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XCustomBin;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.util.Arrays;

public class CustomBin extends ScalarExpression implements XCustomBin {
	
	Expression target;
	/**
	 * The threshold array is stored as passed. The tests run in array order, and the first
	 * threshold the value falls below decides the bin.
	 */
	double thresholds[];
	
	public CustomBin(XExpression target, double... thresholds) {
		super();
		this.target = (Expression) target;
		this.thresholds = thresholds;
		// Only Integer and Double targets are accepted, which the switch in generateFunction
		// relies on.
		if (target.getType() != ColumnType.Integer && target.getType() != ColumnType.Double)
			throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
	}
	
	public double[] getThresholds() { return thresholds; }
	public XExpression getTarget() { return target; }
	
	/**
	 * Builds the source of a one-argument int function and registers it. With grouping true, a
	 * null input returns 0 so it can act as a group key; otherwise it returns the int null marker.
	 * Example with thresholds {10, 20}: 5 gives 1, 15 gives 2 and 25 gives 3.
	 */
	private String generateFunction(QualifierGenerator i, boolean grouping) {
		StringBuilder b = new StringBuilder();
		switch (target.getType()) {
		case Integer: 
			
			b.append("(int v){ if (v == "); b.append(XIntColumn.class.getName()); b.append(".cNullMarker) return ");
			if (grouping) 
				b.append("0;\n");
			else {
				b.append(XIntColumn.class.getName()); b.append(".cNullMarker;\n");
			}
			int ct = 1;
			for (double d : thresholds) {
				// Thresholds are rounded up for integer targets: 2.5 becomes 3, so the test is
				// v < 3.
				b.append("else if (v <"); b.append(String.valueOf((int) Math.ceil(d))); b.append(") return "); b.append(ct++);b.append(";\n");
			}
			// A value at or above every threshold falls into the last bin, n+1. With no
			// thresholds, every non-null value gets bin 1.
			b.append("else return "); b.append(ct); b.append(";\n");
			b.append("}");
			break;
		case Double:
			b.append("(double v){ if (v == "); b.append(XDoubleColumn.class.getName()); b.append(".cNullMarker) return ");
			if (grouping) 
				b.append("0;\n");
			else {
				b.append(XDoubleColumn.class.getName()); b.append(".cNullMarker;\n");
			}
			ct = 1;
			for (double d : thresholds) {
				// Double thresholds are written with String.valueOf, so 2.5 stays 2.5 in the
				// comparison.
				b.append("else if (v <"); b.append(String.valueOf(d)); b.append(") return "); b.append(ct++);b.append(";\n");
			}
			b.append("else return "); b.append(ct);b.append(";\n");
			b.append("}");
			break;
		default:
			throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
		}
		// Callers use the returned string as the callable prefix of a call expression.
		return i.defineFunction("int", b.toString());
	}

	
	@Override
	public void generateGrouping(GroupingGenerator i, String v, boolean summarizeAccess) {
		String f = generateFunction(i, true);		
		
		// Decodes a group key back to a value. Key 0 becomes the int null marker and key k becomes
		// k - 1, so bin 1 is reported as 0.
		String z = "("+v+" == 0 ? "+XIntColumn.class.getName()+".cNullMarker : "+v+" - 1)";
		
		// The key is computed with summarized access off, while the caller's flag is passed on to
		// the grouping statement.
		i.appendGroupingStatement(this, f + "("+target.getExpressionJava(i, false)+")", 
				z, summarizeAccess, true);
		
	}

	@Override
	public String _getExpressionJava(QualifierGenerator generator, boolean summarized) {
		String f = generateFunction(generator, false);
		return f + "("+target.getExpressionJava(generator, summarized)+")";
	}

	@Override
	public int getCardinality() { return thresholds.length + 2; }
	public String toString() { return "(" + target.toString() + " | " + Arrays.toString(thresholds) + ")"; }
	public ColumnType getType() { return ColumnType.Integer; }


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + Arrays.hashCode(thresholds);
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		CustomBin other = (CustomBin) obj;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (!Arrays.equals(thresholds, other.thresholds))
			return false;
		return true;
	}


	@Override
	public Object getMax() {
		return getCardinality();
	}


	@Override
	public Object getMin() {
		return 0;
	}


	@Override
	public boolean hasAggregation() {
		return target.hasAggregation();
	}


}
