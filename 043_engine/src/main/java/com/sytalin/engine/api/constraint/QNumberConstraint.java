/*
 * Number and date input constraints that carry a conditional validation expression, made by a
 * Factory keyed on one of three type strings. Decimal and Integer map to NumberConstraint's nested
 * classes and Date maps to DateConstraint, with or without an expression. Any other string throws
 * IllegalArgumentException with a message that names it.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.internal.constraint.DateConstraint;
import com.sytalin.engine.internal.constraint.NumberConstraint;
import com.dornelix.general.core.iapi.Printf;

public interface QNumberConstraint extends QInputCellConstraint {

	static final Factory cFactory = new Factory();

	public static final String cDecimalName = Messages.getString("NumberConstraint10");
	public static final String cIntegerName = Messages.getString("NumberConstraint11");
	public static final String cDateName = Messages.getString("DateConstraint6");
	public static final String cDecimalType = "Decimal";
	public static final String cIntegerType = "Integer";
	public static final String cDateType = "Date";

	public QConditionalExpression getValidationExpression();

	static class Factory {

		public QNumberConstraint create(String type) {
			// Calling equals on the constant means a null type reaches the exception instead of
			// failing on the call.
			if (cDecimalType.equals(type)) {
				return new NumberConstraint.DecimalConstraint();
			} else if (cIntegerType.equals(type)) {
				return new NumberConstraint.IntegerConstraint();
			} else if (cDateType.equals(type)) {
				return new DateConstraint();
			}
			throw new IllegalArgumentException(Printf.format("{0} is not a legal Input Constraint type.", new Object[] {type}));
		}

		public QNumberConstraint create(String type, QConditionalExpression expr) {
			// Here equals is called on type, so a null type throws NullPointerException before any
			// match.
			if (type.equals(cDecimalType)) {
				return new NumberConstraint.DecimalConstraint(expr);
			} else if (type.equals(cIntegerType)) {
				return new NumberConstraint.IntegerConstraint(expr);
			} else if (type.equals(cDateType)) {
				return new DateConstraint(expr);
			}
			throw new IllegalArgumentException(Printf.format("{0} is not a legal Input Constraint type.", new Object[] {type}));
		}

	}

}
