package com.dornelix.general.core.iapi.clipboard;

/**
 * Adds the flavors it can be copied as to a collection being copied.
 */
public interface IDataFlavorContributor
{
	void contributeTransferables( SubxTransferableCollection transferableCollection );
}
