package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * How dates are handled: as date objects or as serial numbers, and whether dates compare as plain
 * numbers as they did before date objects. Both come from system properties; converting dates
 * on read can be turned on for the current thread.
 */
public final class DateTimeConfiguration
{
	public static final String cUseDateObjectProperty = "com.dornelix.general.core.UseDateObject";
	public static final String cLegacyDateCompareProperty = "com.dornelix.general.core.LegacyDateCompare";

	private static final ThreadLocal<Boolean> cConvertOnRead = new ThreadLocal<Boolean>();

	private DateTimeConfiguration()
	{
	}

	/**
	 * Whether dates are date objects; true unless the property is set to false.
	 */
	public static boolean useDateObject()
	{
		return !"false".equalsIgnoreCase( AccessController.doPrivileged( Priv.getSystemProperty( cUseDateObjectProperty ) ) );
	}

	/**
	 * Whether a date equals the number of its serial when compared.
	 */
	public static boolean isUseLegacyDateCompare()
	{
		return AccessController.doPrivileged( Priv.getBooleanSystemProperty( cLegacyDateCompareProperty ) ) || !useDateObject();
	}

	/**
	 * Makes documents read on this thread convert dates stored as numbers.
	 */
	public static void setConvertOnRead( final boolean convert )
	{
		cConvertOnRead.set( convert );
	}

	public static void resetConvertOnRead()
	{
		cConvertOnRead.remove();
	}

	public static boolean isConvertOnRead()
	{
		return Boolean.TRUE.equals( cConvertOnRead.get() );
	}
}
