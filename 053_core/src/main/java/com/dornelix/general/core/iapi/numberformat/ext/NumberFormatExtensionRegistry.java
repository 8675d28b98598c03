/*
 * Keeps a single registry of single number format kinds, registering the four built-in ones by
 * save name before the base class initialization runs.
 */
package com.dornelix.general.core.iapi.numberformat.ext;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.internal.numberformat.DateTimeNumberFormat;
import com.dornelix.general.core.internal.numberformat.StandardNumberFormat;

/**
 * The kinds of number format, by which formats are saved: the built-in ones and those plug-ins
 * add at the extension point com.dornelix.general.core.numberformats.
 */
public class NumberFormatExtensionRegistry extends AbstractFactoryExtensionRegistry<INumberFormat.Single>
{
	/**
	 * Built when the class loads; the private constructor keeps this the only instance.
	 */
	private static final NumberFormatExtensionRegistry sInstance = new NumberFormatExtensionRegistry();

	public static NumberFormatExtensionRegistry instance()
	{
		return sInstance;
	}

	private NumberFormatExtensionRegistry()
	{
	}

	@Override
	protected synchronized void initializeExtensions()
	{
		// The same id string is passed both as the registration key and to the factory it
		// registers.
		register( "number-format", GenericFactory.create( "number-format", StandardNumberFormat.class ) ); //$NON-NLS-1$ //$NON-NLS-2$
		register( "date-time-format", GenericFactory.create( "date-time-format", DateTimeNumberFormat.class ) ); //$NON-NLS-1$ //$NON-NLS-2$
		register( "bin-format", GenericFactory.create( "bin-format", BinFormat.class ) ); //$NON-NLS-1$ //$NON-NLS-2$
		register( "fiscal-year-format", GenericFactory.create( "fiscal-year-format", FiscalYearFormat.class ) ); //$NON-NLS-1$ //$NON-NLS-2$
		// Runs after the built-in kinds are registered, so they are in place before the base class
		// does its part.
		super.initializeExtensions();
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public Class<INumberFormat.Single> getProducedType()
	{
		return INumberFormat.Single.class;
	}

	@Override
	protected String getNamespace()
	{
		return "com.dornelix.general.core"; //$NON-NLS-1$
	}

	@Override
	protected String getExtensionPoint()
	{
		return "numberformats"; //$NON-NLS-1$
	}
}
