/*
 * Answers which operating system and data model the program runs on, from system properties read
 * with privileges.
 */
package com.dornelix.general.core.iapi;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * The operating system the program runs on.
 */
public final class Platform
{
	/**
	 * Read once when the class loads; the empty default avoids a null when os.name is unset, and
	 * lower case lets the tests compare against lower-case prefixes.
	 */
	private static final String sOsName = AccessController.doPrivileged( Priv.getSystemProperty( "os.name", "" ) ).toLowerCase();

	private Platform()
	{
	}

	public static boolean isOSX()
	{
		return sOsName.startsWith( "mac" );
	}

	public static boolean isWindows()
	{
		return sOsName.startsWith( "windows" );
	}

	public static boolean isWindowsVista()
	{
		// Exact match on Vista alone, while isWindows covers every Windows name.
		return sOsName.equals( "windows vista" );
	}

	public static boolean isLinux()
	{
		return sOsName.startsWith( "linux" );
	}

	/**
	 * Whether the Java runtime is a 32-bit one.
	 */
	public static boolean is32bit()
	{
		return "32".equals( AccessController.doPrivileged( Priv.getSystemProperty( "sun.arch.data.model" ) ) ) || AccessController.doPrivileged( Priv.getSystemProperty( "os.arch", "" ) ).matches( "x86|i[3-6]86" );
	}
}
