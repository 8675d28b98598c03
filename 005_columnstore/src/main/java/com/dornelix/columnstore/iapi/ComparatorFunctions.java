/*
 * Helpers that the generated query code calls to turn column values into booleans and to compare
 * them. Integer.MAX_VALUE for ints, Double.POSITIVE_INFINITY for doubles and null for objects are
 * all treated as an absent value. The bool methods map an absent value to false. Each comparison
 * returns null, rather than TRUE or FALSE, when either side is absent, so callers get three
 * possible outcomes.
 */
package com.dornelix.columnstore.iapi;

import com.dornelix.columnstore.api.SimpleDate;

/**
 * Convenience methods used by the generated query.
 * 
 */
public class ComparatorFunctions
{
	/**
	 * Any nonzero int counts as true except the absent marker; e.g. 3 gives true, while 0 and
	 * Integer.MAX_VALUE give false.
	 */
	public static boolean bool(int v)
	{
		if (v == Integer.MAX_VALUE || v == 0)
			return false;
		return true;
	}

	public static boolean bool(double v)
	{
		// Doubles follow the same rule, with positive infinity as the absent marker; negative
		// infinity and NaN are nonzero and so give true.
		if (v == Double.POSITIVE_INFINITY || v == 0)
			return false;
		return true;
	}

	public static boolean bool(Boolean v)
	{
		// A null Boolean becomes false instead of failing on unboxing.
		return v == null ? false : v;
	}

	public static boolean bool(SimpleDate v)
	{
		// A null date is false, and so is a date whose get() value is zero.
		if (v == null || v.get() == 0)
			return false;
		return true;
	}

	public static boolean bool(String v)
	{
		try
		{
			// Only strings that parse as a nonzero int are true: "7" gives true, while "0", "abc",
			// "1.5" and null give false.
			if (v == null || Integer.parseInt(v) == 0)
				return false;
			return true;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}

	/*
	 * eq
	 */
	public static Boolean eq(int v1, int v2)
	{
		// The absent check comes first, so eq(Integer.MAX_VALUE, Integer.MAX_VALUE) is null, not
		// TRUE.
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return null;
		else if (v1 == v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Boolean eq(double v1, double v2)
	{
		// Doubles are compared with ==, so NaN equals nothing, itself included, and gives FALSE.
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return null;
		else if (v1 == v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static <T extends Comparable<T>> Boolean eq(T v1, T v2)
	{
		// Equality uses equals rather than compareTo, so two values that compare as 0 but are not
		// equal give FALSE.
		if (v1 == null || v2 == null)
			return null;
		else if (v1.equals(v2))
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	/*
	 * gt
	 */
	public static Boolean gt(int v1, int v2)
	{
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return null;
		else if (v1 > v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Boolean gt(double v1, double v2)
	{
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return null;
		else if (v1 > v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static <T extends Comparable<T>> Boolean gt(T v1, T v2)
	{
		if (v1 == null || v2 == null)
			return null;
		else if (v1.compareTo(v2) > 0)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	/*
	 * gte
	 */
	public static Boolean gte(int v1, int v2)
	{
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return null;
		else if (v1 >= v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Boolean gte(double v1, double v2)
	{
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return null;
		else if (v1 >= v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static <T extends Comparable<T>> Boolean gte(T v1, T v2)
	{
		if (v1 == null || v2 == null)
			return null;
		else if (v1.compareTo(v2) >= 0)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	/*
	 * lt
	 */
	public static Boolean lt(int v1, int v2)
	{
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return null;
		else if (v1 < v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Boolean lt(double v1, double v2)
	{
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return null;
		else if (v1 < v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static <T extends Comparable<T>> Boolean lt(T v1, T v2)
	{
		if (v1 == null || v2 == null)
			return null;
		else if (v1.compareTo(v2) < 0)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	/*
	 * lte
	 */
	public static Boolean lte(int v1, int v2)
	{
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return null;
		else if (v1 <= v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Boolean lte(double v1, double v2)
	{
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return null;
		else if (v1 <= v2)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static <T extends Comparable<T>> Boolean lte(T v1, T v2)
	{
		if (v1 == null || v2 == null)
			return null;
		else if (v1.compareTo(v2) <= 0)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
}
