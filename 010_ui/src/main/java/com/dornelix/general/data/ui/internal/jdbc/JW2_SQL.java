/*
 * Builds the SQL step of the JDBC wizard around a query builder that writes its text to the source
 * through the SetSql action. Entering forward flags the builder's database for a refresh, done on
 * the next update from the source's connection. Advancing needs non-empty SQL. Moving forward
 * looks up primary keys when the query reads exactly one table, stores them on the source, then
 * accepts or vetoes depending on whether the wizard's asynchronous data fetch returns data.
 */
package com.dornelix.general.data.ui.internal.jdbc;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCWizletPane;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryTable;
import com.dornelix.jdbc.ui.iapi.sql.QueryBuilder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JW2_SQL extends JDBCWizletPane {

	QueryBuilder builder;

	public JW2_SQL() {
		SubxLayout layout = new SubxLayout();
		setLayout(layout);

		SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetSql", this);
		addAction(action);
		builder = new QueryBuilder(action);
		add(builder, "query-builder");
        // The four constraints pin each edge of the builder to the container, so it fills the
        // pane.
        layout.addConstraint("query-builder", cTop, "_container", cTop);
        layout.addConstraint("query-builder", cLeft, "_container", cLeft);
        layout.addConstraint("query-builder", cRight, "_container", cRight);
        layout.addConstraint("query-builder", cBottom, "_container", cBottom);
	}

	private boolean needsDatabaseUpdate = false;

	@Override
	public void willTransitionTo(boolean next) {
		// Only an entry from the previous pane triggers a refresh; returning from a later pane
		// leaves the builder as it was.
		needsDatabaseUpdate = next;
	}

	@Override
	protected void _update() {
		if (needsDatabaseUpdate) {
			try {
				Connection c = getSource().getConnection(null);
				// A new Database is built only when none exists or the source returns a different
				// connection object, so an unchanged connection keeps the existing one.
				if (builder.getDatabase() == null || c != builder.getDatabase().getConnection())
					builder.setDatabase(new Database(c));
				builder.update();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			needsDatabaseUpdate = false;
		}
		super._update();
	}

	public void actionDoSetSql(IWidget<String> widget) {
		getSource().setSql(widget.getValue());
	}

	public void actionUpdateSetSql(SimpleWidgetAction<String> action) {
		action.setCurrentValue(getSource().getSql());
	}

	@Override
	public boolean canAdvance() {
		String sql = getSource().getSql();
		if (sql != null && sql.length() > 0)
			return true;
		return false;
	}

	@Override
	public void transition(boolean next, final XWizard.Transition transition) {
		if (next) {
			List<String> keys = new ArrayList<String>();
			Query query = builder.getQuery();
			// With no query, or zero or several tables, keys stays empty and the empty list is
			// still stored.
			if (query != null && query.getTables().size() == 1) {
				QueryTable table = query.getTables().get(0);
				try {
					DatabaseMetaData metaData = query.getDatabase().getMetaData();
					ResultSet keySet = metaData.getPrimaryKeys(null, table.getSchemaName(), table.getName());
					try {
						while (keySet.next())
							keys.add(keySet.getString("COLUMN_NAME"));
					} finally {
						keySet.close();
					}
				} catch (SQLException e) {
				}
			}
			getSource().setPrimarykeys(keys);
			getWizardContext().fetchData(new AbstractAsyncCallback<ITwoDimensionalData>(){
				@Override
				public void success(ITwoDimensionalData value) {
					if (value != null)
						transition.accept();
					else
						transition.veto();
				}});
		} else
			super.transition(next, transition);
	}
}
