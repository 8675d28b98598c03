package com.dornelix.general.core.api.value;

/**
 * A value with its kind: empty, an error, text, a number or a date.
 */
public interface XTypedValue
{
	enum Type
	{
		Empty, Error, String, Number, Date
	}

	Type getType();

	/**
	 * The number, or for a date its serial number (days since 30 December 1899); 0 otherwise.
	 */
	double getNumberValue();

	/**
	 * The text, or null when the value is not text.
	 */
	String getStringValue();

	/**
	 * The error text, or null when the value is not an error.
	 */
	String getErrorValue();

	/**
	 * The date, or null when the value is not a date.
	 */
	XDateTime getDateValue();

	/**
	 * The value as text, whatever its kind.
	 */
	String getStringRepresentation();
}
