/*
 * Names and describes JDBC two-dimensional data sources and creates new ones bound to this
 * factory. Its created check accepts only objects whose class is exactly JDBC2DDataSource.
 */
package com.dornelix.general.data.core.internal.jdbc;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;

public class JDBC2DDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<JDBC2DDataSource> {

	@Override
	public String getName() {
		return Messages.getString("JDBC2DDataSourceFactory0");
	}

	public String getDescription() {
		// The description is two message strings joined with no separator between them.
		return Messages.getString("JDBC2DDataSourceFactory1")
				+ Messages.getString("JDBC2DDataSourceFactory2");
	}
	
	@Override
	public JDBC2DDataSource create() {
		return new JDBC2DDataSource(this);
	}

	@Override
	public boolean created(Object object) {
		// An exact class comparison, so an instance of a subclass of JDBC2DDataSource returns
		// false.
		if (object.getClass() == JDBC2DDataSource.class) {
			return true;
		}
		return false;
	}

	public Class<? extends JDBC2DDataSource> getProducedType() {
		return JDBC2DDataSource.class;
	}

}
