package com.dornelix.general.data.core.api;

/**
 * Classes implementing this interface are recognized as dependent on another data source.
 ************************************************************************/
public interface IDependsOnSource {
	
	/**
	 * @return the precedent data source.
	 */
	public ITwoDimensionalDataSource getDependency();
}
