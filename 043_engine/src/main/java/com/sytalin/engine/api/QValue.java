package com.sytalin.engine.api;

import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.value.XTypedValue;

/**
 * Sytalin cell values must be of type QValue.
 *
 */

public interface QValue extends XTypedValue, Comparable<QValue> {

	/**
	 * Shortcut to the same instance as QValueFactory.cInstance.
	 */
	static final QValueFactory cFactory = QValueFactory.cInstance;

	// Return values for  QValue comparisions.
	public static final int cEqualTo = 0;
	/**
	 * These values follow the usual comparator sign convention.
	 */
	public static final int cLessThan = -1;
	public static final int cGreaterThan = 1;


	/**
	 * A value is exactly one of the kinds of XTypedValue.Type. isNumber is also true for a date,
	 * whose number is its serial.
	 */
	public Type getType();


	// Type Checking methods

		public boolean isEmpty();

		public boolean isError();

		public boolean isString();

		public boolean isNumber();

		public default boolean isDate()
		{
			return getType() == Type.Date;
		}

	// Value Access methods

		/**
		 *	Returns the Boolean value of this value, or false if this value has no such value.
		 */

		public boolean getBooleanValue();

		/**
		 *	Returns the flag 1 from this value.
		 */

		public boolean getFlag1();

		/**
		 *	Returns the flag 2 from this value.
		 */

		public boolean getFlag2();


		public String getErrorValue();

		public String getStringValue();

		/**
		 *	Returns the String representation of this value.
		 */

		public String getStringRepresentation();

		public double getNumberValue();


	// Other methods

		/**
		 *	Tests this value for equality with the specified value.
		 *	@param value the value to be compared for equals with this immutable value.
		 */

		public boolean isEqualTo (QValue value);

		/**
		 *	Tests this value for equality with the specified value; flags play no part.
		 *	@param value the value to be compared for equals with this immutable value.
		 *	@param approximate whether numbers equal within rounding noise count as equal
		 */

		public boolean isEqualTo (QValue value, boolean approximate);

		/**
		 * The result is cLessThan (-1), cEqualTo (0) or cGreaterThan (1).
		 */
		public int compare (QValue value);

		/**
		 * As compare(QValue), with text (and error text) compared with or without case.
		 */
		public int compare (QValue value, boolean caseSensitive);


	// Property access methods

		public IHasProperties getProperties();

}
