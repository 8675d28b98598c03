package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

import java.io.File;
import java.util.Locale;

/**
 * Delimited text data (tab or comma separated). New files get ".txt"; a name already ending in
 * ".csv" is kept as it is.
 */
public class DataFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String getDescription()
	{
		return Messages.getString( "DataFileFilter0" ); //$NON-NLS-1$
	}

	public String getExtension()
	{
		return ".txt"; //$NON-NLS-1$
	}

	@Override
	public boolean hasValidExtension( final File file )
	{
		return super.hasValidExtension( file ) || file.getName().toLowerCase( Locale.ROOT ).endsWith( ".csv" ); //$NON-NLS-1$
	}
}
