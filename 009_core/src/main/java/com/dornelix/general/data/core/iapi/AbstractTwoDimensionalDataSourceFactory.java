package com.dornelix.general.data.core.iapi;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

/**
 * Base of the data source factories: remembers the id it is registered under, labels itself with
 * its name and is offered to the user unless a subclass says otherwise.
 */
public abstract class AbstractTwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource> implements ITwoDimensionalDataSourceFactory<T>
{
	private String registeredName;

	public String getRegisteredName()
	{
		return registeredName;
	}

	public void setRegisteredName( final String name )
	{
		registeredName = name;
	}

	public String getLabel()
	{
		return getName();
	}

	public boolean isSelectable()
	{
		return true;
	}

	/**
	 * The progress text shown while a source of this factory reads its data.
	 */
	public String getProgressMessage()
	{
		return getName();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
