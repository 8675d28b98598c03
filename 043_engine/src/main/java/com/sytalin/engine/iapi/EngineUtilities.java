package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.Value;

/**
 * This provides a centralized set of gathering functions for common outside-the-engine tasks.
 *
 */
public class EngineUtilities {

	/**
	 * Returns an integer value representing the flags of the passed in value.
	 */
	public static int getFlags(QValue val) {
		return getFlags(val.getFlag1(), val.getFlag2());
	}
	/**
	 * Returns an integer value representing the passed in flags.
	 */
	public static int getFlags(boolean flag1, boolean flag2) {
		int flags = 0;
		// flag1 is bit 28 (0x10000000) and flag2 is bit 27 (0x8000000). flag1() and flag2() test
		// these same bits, so the encoding round-trips.
		if (flag1) flags |= Value.sFieldOne;
		if (flag2) flags |= Value.sFieldTwo;
		return flags;
	}
	
	/**
	 * Determines if flag1 was selected based on the flag bit set in value
	 */
	public static boolean flag1(int flags) {
		if ((flags & Value.sFieldOne) == Value.sFieldOne) return true;
		return false;
	}
	/**
	 * Determines if flag2 was selected based on the flag bit set in value
	 */
	public static boolean flag2(int flags) {
		if ((flags & Value.sFieldTwo) == Value.sFieldTwo) return true;
		return false;
	}
}
