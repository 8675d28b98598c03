/*
 * Base class for the engine's empty, error, string and number values. Subclasses supply the kind,
 * the type tests, the raw getters and the flags. On top of these, this class builds truthiness,
 * equality, hashing, ordering and the text forms. The derived methods dispatch on getType() or on
 * the is... tests, so a subclass must report one kind consistently through both.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.iapi.math.DoubleMath;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * The first value classes, without dates; the engine now uses com.sytalin.engine.internal.value.Value.
 */
public abstract class Value implements QValue {

    /**
     * Equals the bit position of sFieldThree (1 << 26); the three masks at the end sit at bits 26,
     * 27 and 28.
     */
    public static final int cFlagsShift = 26;

    /**
     * Read once when the class loads, through a privileged system-property lookup, so later
     * changes to the property don't reach this field.
     */
    public static final boolean cUserFlagsInUse = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.Value.UseUserFlags"));

    public abstract QValue.Type getType();

    public abstract boolean isEmpty();

    public abstract boolean isError();

    public abstract boolean isString();

    public abstract boolean isNumber();

    public abstract boolean getFlag1();

    public abstract boolean getFlag2();

    public abstract IHasProperties getProperties();

    public abstract String getErrorValue();

    public abstract String getStringValue();

    public abstract double getNumberValue();

    /**
     * These values hold no dates.
     */
    public XDateTime getDateValue() {
        return null;
    }

    /**
     * Numbers are true when nonzero and strings when nonempty; empty and error values are false.
     */
    public boolean getBooleanValue() {
        if (isNumber())
            return getNumberValue() != 0.0D;
        if (isString())
            return getStringValue().length() != 0;
        else
            return false;
    }

    public abstract int getFlags();

    public boolean isEqualTo(QValue target) {
        return isEqualTo(target, false);
    }

    /**
     * Values of different kinds never match. Error and string text is compared case-sensitively,
     * and numbers must be exactly equal unless approximation is asked for.
     */
    public boolean isEqualTo(QValue target, boolean allowApproximationOfNumbers) {
        QValue.Type sourceType = getType();
        if (sourceType != target.getType())
            return false;
        switch (sourceType) {
        case Empty:
            return true;

        case Error:
            return compareStrings(getErrorValue(), target.getErrorValue(), true) == 0;

        case String:
            return compareStrings(getStringValue(), target.getStringValue(), true) == 0;

        case Number:
            if (allowApproximationOfNumbers)
                return DoubleMath.approximatelyEqual(getNumberValue(), target.getNumberValue());
            else
                return getNumberValue() == target.getNumberValue();
        }
        return false;
    }

    /**
     * Only other Value objects can be equal, and approximation is off, which keeps equal values on
     * equal hash codes.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Value)
            return isEqualTo((Value) obj);
        else
            return false;
    }

    public int hashCode() {
        return valueHashCode();
    }

    public int valueHashCode() {
        switch (getType()) {
        case Empty:
            return 0;

        case Error:
            return getErrorValue().hashCode();

        case String:
            return getStringValue().hashCode();

        case Number:
            double number = getNumberValue();
            // 0.0 and -0.0 are == and so equal, but Double hashes them differently, so both are
            // folded to 0.0.
            return new Double(number == 0.0D ? 0.0D : number).hashCode();
        }
        throw new IllegalStateException("Bad type...");
    }

    public int compareTo(QValue target) {
        return compare(target);
    }

    public int compare(QValue target) {
        return compare(target, true);
    }

    /**
     * Orders kinds as empty, then numbers, then errors and strings, and errors and strings compare
     * with each other as plain text. So number 5 against string "a" gives -1, and error "X"
     * against string "Y" compares "X" with "Y". Two numbers that DoubleMath.approximatelyEqual
     * accepts give 0.
     */
    public int compare(QValue target, boolean caseSensitive) {
        QValue.Type type = getType();
        QValue.Type targetType = target.getType();
        switch (type) {
        case Empty:
            switch (targetType) {
            case Empty:
            default:
                return 0;

            case Error:
            case String:
            case Number:
                return -1;
            }
        case Error:
            switch (targetType) {
            case Error:
                return compareStrings(getErrorValue(), target.getErrorValue(), caseSensitive);

            case String:
            default:
                return compareStrings(getErrorValue(), target.getStringValue(), caseSensitive);

            case Empty:
                return 1;

            case Number:
                return 1;
            }

        case String:
            switch (targetType) {
            case String:
                return compareStrings(getStringValue(), target.getStringValue(), caseSensitive);

            case Error:
            default:
                return compareStrings(getStringValue(), target.getErrorValue(), caseSensitive);

            case Empty:
                return 1;

            case Number:
                return 1;
            }

        case Number:
            switch (targetType) {
            case Number:
                double myNum = getNumberValue();
                double otherNum = target.getNumberValue();
                if (DoubleMath.approximatelyEqual(myNum, otherNum))
                    return 0;
                return myNum < otherNum ? -1 : 1;

            // Errors and strings both sort after numbers.
            default:
                return -1;

            case Empty:
                return 1;
            }
        }
        throw new IllegalStateException("Bad type...");
    }

    /**
     * Nulls sort first and two nulls are equal. Otherwise the String result is squeezed to -1, 0
     * or 1, so "a" against "c" gives -1 rather than -2.
     */
    public int compareStrings(String s1, String s2, boolean caseSensitive) {
        if (s1 == null)
            return s2 != null ? -1 : 0;
        if (s2 == null)
            return 1;
        int result;
        if (caseSensitive)
            result = s1.compareTo(s2);
        else
            result = s1.compareToIgnoreCase(s2);
        if (result == 0)
            return 0;
        else
            return result >= 0 ? 1 : -1;
    }

    public Object valueObject() {
        if (isEmpty())
            return "";
        if (isError())
            return (new StringBuilder("Error: ")).append(getErrorValue()).toString();
        if (isString())
            return getStringValue();
        if (isNumber())
            return new Double(getNumberValue());
        else
            return "HUH?";
    }

    public String toString() {
        if (isEmpty())
            return "VALUE: Empty";
        if (isError())
            return (new StringBuilder("VALUE: Error - ")).append(getErrorValue()).toString();
        if (isString())
            return (new StringBuilder("VALUE: String - \"")).append(getStringValue()).append("\"").toString();
        if (isNumber())
            return (new StringBuilder("VALUE: Number - ")).append(getNumberValue()).toString();
        else
            return "VALUE - HUH?";
    }

    /**
     * Whole numbers print without a decimal part, so 3.0 gives "3", 2.5 gives "2.5" and -0.0 gives
     * "0". Beyond the long range Math.round saturates, so 1e20 fails the test and prints "1.0E20".
     * NaN rounds to 0 and prints "NaN".
     */
    public String getStringRepresentation() {
        switch (getType()) {
        case Empty:
        default:
            return "";

        case Error:
            return getErrorValue();

        case String:
            return getStringValue();

        case Number:
            double number = getNumberValue();
            return Math.round(number) != number ? String.valueOf(number) : String.valueOf((long)number);
        }
    }

    public static final int sFieldOne = 0x10000000;

    public static final int sFieldTwo = 0x8000000;

    public static final int sFieldThree = 0x4000000;
}
