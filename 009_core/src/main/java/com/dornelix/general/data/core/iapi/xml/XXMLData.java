/*
 * Marks two-dimensional data produced from XML sources and adds no members.
 */
package com.dornelix.general.data.core.iapi.xml;

import com.dornelix.general.data.core.api.ITwoDimensionalData;

public interface XXMLData extends ITwoDimensionalData {
	
}
