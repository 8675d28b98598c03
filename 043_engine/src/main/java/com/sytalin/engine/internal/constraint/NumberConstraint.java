package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/**
 * Base for numeric input constraints. A null validator means any number passes the range check.
 */
abstract public class NumberConstraint extends AbstractConstraint implements QNumberConstraint {
	/** null if no expression (any number is OK) */
	protected QConditionalExpression validator;

	public NumberConstraint() {
		this(null);
	}

	/**
	 * Construct.
	 * 
	 * @param range
	 *            the range specifier, or null if no range-checking needed.
	 */
	protected NumberConstraint(QConditionalExpression range) {
		this.validator = range;

	}

	/**
	 * Empty values pass. Numbers get the range check directly, and other values are parsed again
	 * through the subclass's validate(String).
	 */
	public String validate(QValue value) {
		if(value.isEmpty()) {
			return null;
		}else if(value.isNumber()) {
			return validate(value.getNumberValue());
		}else {
			return validate(value.getStringRepresentation());
		}
	}

	public QConditionalExpression getValidationExpression() {
		return this.validator;
	}

	public String toString() {
		return Printf.format("{0} : {1}", new Object[]{getName(), getDescription()});
	}

	private static final XMLTag sValidationTag = new XMLStringTag("validation");

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();

		tags.add(sValidationTag);

		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if(tag == sValidationTag) {
			// Stored as the expression's toString(), which setXMLTagValue() reads back through
			// ConditionalExpression.parse, so that text must parse again.
			return this.validator == null ? null : this.validator.toString();
		}

		return super.getXMLTagValue(tag);
	}

	@Override 
	public void setXMLTagValue(XMLTag tag, Object value){
		if(tag == sValidationTag){
			try {
				// An expression that cannot be parsed drops the range instead of failing the file
				// read, so any number then passes the range check.
				this.validator = ConditionalExpression.parse((String)value);
			} catch (QConditionalExpression.ParseException e) {
				// Catch and continue parsing file.
				this.validator = null;
			}
		}
		else{
			super.setXMLTagValue(tag, value);
		}
	}

	/**
	 * Get an error string (displayed in a dialog) when the input is invalid. If
	 * using range-checking, pass in some string extracted from messages to
	 * contain the position of the range.
	 */
	abstract public String getValidationErrorMessage();

	/**
	 * Checks the number against the validation expression.
	 * 
	 * @param number
	 * @return null if valid, otherwise the error message
	 */
	public String validate(double number) {
		if(validator == null) {
			return null; // ok
		}

		if(validator.evaluate(QInternalValueFactory.cInstance.createNumberValue(number))){
			return null; // yes, it is inside the allowable range
		}

		return getValidationErrorMessage();
	}

	/**
	 * This class validates that the input string is a decimal number, possibly
	 * within some range.
	 */
	public static class DecimalConstraint extends NumberConstraint {
		public DecimalConstraint() {
		}
		
		public DecimalConstraint(QConditionalExpression range) {
			super(range);
		}
		public String validate(String inputString) {
			// A null result means the text is not a number, which is rejected before any range
			// check.
			InputParser.NumberFormatPair nf = InputParser.instance().parseDecimal(inputString);

			if(nf == null) {
				return getValidationErrorMessage();
			}

			return validate(nf.number);
		}

		@Override
		public String getValidationErrorMessage() {
			// The range text is put into the message only when a validator exists.
			return this.validator != null ? Printf.format(Messages.getString("NumberConstraint1"), // 
							new Object[]{this.validator.toString()}) : Messages.getString("NumberConstraint0");
		}

		@Override
		public String getType() {
			return "Decimal";
		}
		
		@Override
		public String getName() {
			return cDecimalName;
		}
	}

	/**
	 * This class validates that the input string has no fraction (not
	 * necessarily an exact range -- for example, 1e20 is allowed but 1e20.5 is
	 * not). If range-checking occurs, then being an integer is still
	 * necessary... for example with range "not less than 0.5", the value 1.0 is
	 * OK but 0.5 is not.
	 */
	public static class IntegerConstraint extends NumberConstraint {
		public IntegerConstraint() {
		}
		
		public IntegerConstraint(QConditionalExpression range) {
			super(range);
		}

		public String validate(String inputString) {
			InputParser.NumberFormatPair nf = InputParser.instance().parseDecimal(inputString);

			if(nf == null) {
				return getValidationErrorMessage();
			}

			return validate(nf.number);
		}

		/**
		 * Rejects numbers with a fraction (within the long range), then applies
		 * the range check.
		 */
		public String validate(double number) {
			// Check here first, so if the expression is bogus, we will always notice.
			if(Math.abs(number) < Long.MAX_VALUE && number != Math.round(number)) {
				return getValidationErrorMessage();
			}

			// Also do the default (range) check.
			return super.validate(number);
		}

		/**
		 * Get an error string (displayed in a dialog) when the input is invalid. If
		 * using range-checking, pass in some string extracted from messages to
		 * contain the position of the range.
		 */
		public String getValidationErrorMessage() {
			return this.validator != null ? Printf.format(Messages.getString("NumberConstraint7"), // 
							new Object[]{this.validator.toString()}) : Messages.getString("NumberConstraint6");
		}

		@Override
		public String getType() {
			return "Integer";
		}
		
		@Override
		public String getName() {
			return cIntegerName;
		}
	}

	@Override
	public String getDescription() {
		return getName() + (this.validator != null ? (":" + this.validator.toString()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the validator is hashed. equals() also compares classes, so Decimal and Integer
		// constraints with the same range are unequal.
		result = prime * result + ((this.validator == null) ? 0 : this.validator.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}

		if(obj == null || getClass() != obj.getClass()) {
			return false;
		}

		NumberConstraint other = (NumberConstraint)obj;

		if(this.validator == null) {
			if(other.validator != null) {
				return false;
			}
		} else if(!this.validator.equals(other.validator)) {
			return false;
		}

		return true;
	}
}
