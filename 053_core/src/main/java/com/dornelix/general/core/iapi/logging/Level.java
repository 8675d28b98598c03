/*
 * Offers four logging levels, each wrapping a java.util.logging level; the private constructor
 * keeps these the only instances.
 */
package com.dornelix.general.core.iapi.logging;

/**
 * The levels a {@link Logger} logs at, each backed by a java.util.logging level.
 */
public final class Level
{
	/**
	 * Debug maps to FINE, one step below INFO.
	 */
	public static final Level cDebug = new Level( java.util.logging.Level.FINE );
	public static final Level cInfo = new Level( java.util.logging.Level.INFO );
	public static final Level cWarning = new Level( java.util.logging.Level.WARNING );
	public static final Level cSevere = new Level( java.util.logging.Level.SEVERE );

	private final java.util.logging.Level level;

	private Level( final java.util.logging.Level level )
	{
		this.level = level;
	}

	/**
	 * Package-private: Logger uses it to check loggability and build records.
	 */
	java.util.logging.Level toJavaLevel()
	{
		return level;
	}

	@Override
	public String toString()
	{
		return level.getName();
	}
}
