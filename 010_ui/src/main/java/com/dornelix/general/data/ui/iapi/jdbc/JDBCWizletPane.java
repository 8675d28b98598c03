/*
 * Narrows the pane's data source to the JDBC type so subclasses need no cast. If the pane holds
 * another kind of source, the cast throws ClassCastException.
 */
package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

/**
 * Parent class for wizards working on JDBC data sources.
 */
public class JDBCWizletPane extends DataSourceWizletPane implements SubxLayoutConstants {

	@Override
	public JDBC2DDataSource getSource() {
		return (JDBC2DDataSource) super.getSource();
	}
}
