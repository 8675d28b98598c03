package com.sytalin.engine.api;

import com.dornelix.general.core.api.property.IHasProperties;

/**
 * Sytalin cell values must be of type QValue.
 *
 */

public interface QValue {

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
	 * A value is exactly one of these four kinds. The isEmpty, isError, isString and isNumber
	 * methods each test for one kind.
	 */
	public static enum Type {
		Empty, Error, String, Number
	}

	public Type getType();


	// Type Checking methods

		public boolean isEmpty();

		public boolean isError();

		public boolean isString();

		public boolean isNumber();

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
		 *	Tests this value for equality with the specified value, optionally ignoring the flags.
		 *	@param value the value to be compared for equals with this immutable value.
		 */

		public boolean isEqualTo (QValue value, boolean ignoreFlags);

		/**
		 * The result is cLessThan (-1), cEqualTo (0) or cGreaterThan (1).
		 */
		public int compare (QValue value);

		/**
		 * When ignoreFlags is true, flag1 and flag2 play no part in the ordering, matching
		 * isEqualTo(QValue, boolean).
		 */
		public int compare (QValue value, boolean ignoreFlags);


	// Property access methods

		public IHasProperties getProperties();

}
