/*
 * Hands out SLF4J loggers named after a class; it cannot be instantiated.
 */
package com.dornelix.general.core.iapi.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StaticLoggerFactory
{
	private StaticLoggerFactory()
	{
	}

	public static Logger getLogger( final Class<?> clazz )
	{
		return LoggerFactory.getLogger( clazz );
	}
}
