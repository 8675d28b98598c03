/*
 * Stores the extension and description given at construction and returns them unchanged from the
 * two overridden getters.
 */
package com.dornelix.general.core.iapi.file;

/**
 * A file filter given its extension and description.
 */
public class SubxFileFilter extends AbstractSubxFileFilter
{
	private final String extension;
	private final String description;

	public SubxFileFilter( final String extension, final String description )
	{
		this.extension = extension;
		this.description = description;
	}

	@Override
	public String getExtension()
	{
		return extension;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
