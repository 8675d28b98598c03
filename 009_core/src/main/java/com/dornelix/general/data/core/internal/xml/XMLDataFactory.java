/*
 * Creates XMLDataSource instances and reports their display name and description from message
 * keys.
 */
package com.dornelix.general.data.core.internal.xml;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.xml.XXMLDataSource;

public class XMLDataFactory extends AbstractTwoDimensionalDataSourceFactory<XXMLDataSource> {

	@Override
	public XXMLDataSource create() {
		return new XMLDataSource();
	}
	@Override
	public boolean created(Object object) {
		// Exact class comparison means instances of any subclass are not recognised as created
		// here.
		if ( object.getClass()==XMLDataSource.class ) {
			return true;
		}
		return false;
	}

	public Class<? extends XXMLDataSource> getProducedType() {
		return XMLDataSource.class;
	}

	@Override
    public String getName() {
	    return Messages.getString("XMLDataFactory0");
    }

	public String getDescription() {
		return Messages.getString("XMLDataFactory1");
	}
}
