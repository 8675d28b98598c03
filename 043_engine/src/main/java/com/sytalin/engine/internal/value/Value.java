/*
 * Base type for user-facing values: subclasses supply the type, the raw getters and getFlags, and
 * this class derives truthiness, equality, hashing, ordering and text forms from them by switching
 * on getType. Dates count as numbers in boolean tests, and also in equality and ordering against
 * numbers when the legacy date comparison setting is on. The public compare overloads all lead
 * into one three-argument compare that dispatches by type to private helpers, with the fuzzy flag
 * deciding whether approximately equal numbers tie.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.math.DoubleMath;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;

import java.util.Objects;

/**
 * A class that describes a value that the user works with.
 */

public abstract class Value implements QValue {
	public static final int cFlagsShift = 26;
	public static final boolean cUserFlagsInUse = SystemPropertyUtilities.getBooleanProperty("sytalin.engine.useUserFlags", false);
	public static final int sFieldOne = 0x10000000;
	public static final int sFieldTwo = 0x08000000;
	public static final int sFieldThree = 0x04000000;

	@Override
	public boolean getBooleanValue() {
		// Dates count as numbers here, so a date is true unless its numeric value is 0.
		if (this.isNumber()) {
			return (getNumberValue() == 0) ? false : true;
		}

		if (this.isString()) {
			return (getStringValue().length() == 0) ? false : true;
		}

		return false; // Errors and blank values return false
	}

	public abstract int getFlags();

	/*
	 * Generic value type querying methods.
	 */

	@Override
	public boolean isEmpty() {
		return (getType() == XTypedValue.Type.Empty);
	}

	@Override
	public boolean isError() {
		return (getType() == XTypedValue.Type.Error);
	}

	@Override
	public boolean isString() {
		return (getType() == XTypedValue.Type.String);
	}

	@Override
	public boolean isNumber() {
		return (getType() == XTypedValue.Type.Number) || (getType() == XTypedValue.Type.Date);
	}

	@Override
	public boolean isDate() {
		return (getType() == XTypedValue.Type.Date);
	}

	@Override
	public abstract DateTime getDateValue();

	@Override
	public boolean isEqualTo(QValue anothervalue) {
		return isEqualTo(anothervalue, false);
	}

	@Override
	public boolean isEqualTo(QValue anotherValue, boolean approximate) {
		XTypedValue.Type myType = getType();

		if (myType == anotherValue.getType()) {
			switch (myType) {
			case Empty:
				return true;

			case String:
				return (compareStrings(getStringValue(), anotherValue.getStringValue(), true) == 0);

			case Number:
				if (approximate) {
					return DoubleMath.approximatelyEqual(getNumberValue(), anotherValue.getNumberValue());
				} else {
					return (getNumberValue() == anotherValue.getNumberValue());
				}

			case Error:
				return (compareStrings(getErrorValue(), anotherValue.getErrorValue(), true) == 0);

			case Date:
				return (XDateTime.COMPARATOR.compare(getDateValue(), anotherValue.getDateValue()) == 0);

			default:
				break;
			}
		} else {
			// Values of different types are equal only when legacy date comparison is on and both
			// are numeric, which covers a Date against a Number.
			if (DateTimeConfiguration.isUseLegacyDateCompare() && this.isNumber() && anotherValue.isNumber()) {
				if (approximate) {
					return DoubleMath.approximatelyEqual(getNumberValue(), anotherValue.getNumberValue());
				} else {
					return (getNumberValue() == anotherValue.getNumberValue());
				}
			}
		}

		return false;
	}

	@Override
	public boolean equals(Object otherValue) {
		if (!(otherValue instanceof Value)) {
			return false;
		}
		Value other = (Value) otherValue;

		// Requiring the same type means a Date never equals a Number here even under legacy
		// comparison, in line with valueHashCode, which hashes the two types by different rules.
		return getType() == other.getType() && isEqualTo((Value) otherValue);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}

	public int valueHashCode() {

		switch (this.getType()) {
		case Empty:
			return 0;
		case Error:
			return getErrorValue().hashCode();
		case String:
			return getStringValue().hashCode();
		case Number:
			// Adding 0.0 turns -0.0 into 0.0, matching the == test in isEqualTo.
			return Double.valueOf(getNumberValue() + 0.0).hashCode();
		case Date:
			DateTime val = getDateValue();
			return Objects.hash(val.getFlags(), val.getValue());
		default:
			throw new IllegalStateException("Bad type...");
		}
	}

	@Override
	public int compareTo(QValue other) {
		// compareTo compares numbers exactly and strings case-sensitively, while compare(QValue)
		// lets approximately equal numbers compare as 0.
		return compare(other, true, false);
	}

	@Override
	public int compare(QValue other) {
		return compare(other, true);
	}

	@Override
	public int compare(QValue other, boolean caseSensitive) {
		return compare(other, caseSensitive, true);
	}

	/**
	 * Across types, Empty sorts below everything and numbers below strings, and a date sorts above
	 * numbers unless legacy date comparison is on, in which case both are compared by numeric
	 * value.
	 */
	protected int compare(QValue other, boolean caseSensitive, boolean fuzzy) {
		XTypedValue.Type myType = getType();
		switch (myType) {
		case Empty:
			return (other.getType() == XTypedValue.Type.Empty) ? 0 : -1;

		case Number:
			return compareNumberTo(other, fuzzy);

		case Date:
			return compareDateTo(other, fuzzy);

		case String:
			return compareStringTo(other, caseSensitive);

		// Errors sort above empties and numbers and are compared by their text against strings and
		// other errors.
		default:
			switch (other.getType()) {
			case Empty:
				return 1;

			case Number:
				return 1;

			case String:
				return compareStrings(getErrorValue(), other.getStringValue(), caseSensitive);

			default:
				return compareStrings(getErrorValue(), other.getErrorValue(), caseSensitive);
			}
		}
	}

	private int compareDateTo(QValue other, boolean fuzzy) {
		switch (other.getType()) {
		case Empty:
			return 1;

		case Number:
			if (DateTimeConfiguration.isUseLegacyDateCompare()) {
				double myNum = getNumberValue();
				double otherNum = other.getNumberValue();
				// Equal, or when fuzzy approximately equal, numbers give 0; otherwise the sign
				// follows plain numeric order.
				if (!(myNum == otherNum || (fuzzy && DoubleMath.approximatelyEqual(myNum, otherNum)))) {
					return (myNum < otherNum) ? -1 : 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}

		case Date:
			return XDateTime.COMPARATOR.compare(this.getDateValue(), other.getDateValue());

		default:
			return -1;
		}
	}

	private int compareStringTo(QValue other, boolean caseSensitive) {
		switch (other.getType()) {
		case Empty:
			return 1;

		case String:
			return compareStrings(getStringValue(), other.getStringValue(), caseSensitive);

		case Number:
			return 1;

		default:
			return compareStrings(getStringValue(), other.getErrorValue(), caseSensitive);
		}
	}

	private int compareNumberTo(QValue other, boolean fuzzy) {
		switch (other.getType()) {
		case Empty:
			return 1;

		case Date:
		case Number:
			if (other.getType() == XTypedValue.Type.Number || DateTimeConfiguration.isUseLegacyDateCompare()) {
				double myNum = getNumberValue();
				double otherNum = other.getNumberValue();
				if (!(myNum == otherNum || (fuzzy && DoubleMath.approximatelyEqual(myNum, otherNum)))) {
					return (myNum < otherNum) ? -1 : 1;
				} else {
					return 0;
				}
			} else {
				// Without legacy comparison a number sorts below any date, matching the 1 that
				// compareDateTo returns the other way round.
				return -1;
			}

		default:
			return -1;
		}
	}

	public int compareStrings(String myStr, String otherStr, boolean caseSensitive) {
		if (null == myStr) {
			return (null != otherStr) ? -1 : 0;
		}

		if (null == otherStr) {
			return 1;
		}

		int val = (caseSensitive) ? myStr.compareTo(otherStr) : myStr.compareToIgnoreCase(otherStr);

		// The raw result is clamped to -1, 0 or 1; for example "apple" against "Banana" gives 1
		// case-sensitively, since 'a' is above 'B', but -1 when ignoring case.
		return (val == 0) ? 0 : ((val < 0) ? -1 : 1);
	}

	public Object valueObject() {
		if (isEmpty()) {
			return ""; // EMPTY Value
		} else {

			if (isError()) {
				// ERROR Value
				return "Error: " + getErrorValue();
			} else {

				// Dates are tested before numbers because isNumber is also true for dates, so a
				// date comes back as a DateTime rather than a double.
				if (isString()) {
					// STRING Value
					return getStringValue();
				} else if (isDate()) {
					return getDateValue();
				} else if (isNumber()) {
					// NUMERIC Value
					return getNumberValue();
				} else {
					return "HUH?";
				}
			}
		}
	}

	@Override
	public String toString() {
		if (isEmpty())
			return "VALUE: Empty";
		return "VALUE: " + getType() + " - " + getStringRepresentation();
	}

	@Override
	public String getStringRepresentation() {
		switch (getType()) {
		case Error:
			return getErrorValue();
		case String:
			return getStringValue();
		case Number:
			double number;
			number = getNumberValue();

			// Whole numbers print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5"; values
			// beyond the long range fail this test because Math.round clamps, so 1e20 prints as
			// "1.0E20".
			if (Math.round(number) == number) {
				return String.valueOf((long) number);
			}

			return String.valueOf(number);
		case Date:
			DateTime val = getDateValue();
			return val.toString();

		case Empty:

		default:
			return "";
		}
	}

}
