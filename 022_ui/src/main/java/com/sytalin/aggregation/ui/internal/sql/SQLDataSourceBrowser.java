/*
 * Presents an SQL aggregated data source as a tree: the source's tables, each table's fields, and,
 * for a table with joins, an extra node that lists the joined tables. Joined tables are labelled
 * with their join columns, and the renderer builds HTML tooltips from the connection URL
 * parameters, table names and column names and types. setContext must be called first, because it
 * stores the source and tree context and registers the listener that refreshes the tree when a
 * table changes.
 */
package com.sytalin.aggregation.ui.internal.sql;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IHasSource;
import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationJoinTable;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.sytalin.aggregation.ui.api.IDataSourceBrowser;
import com.sytalin.aggregation.ui.internal.Images;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.jdbc.core.iapi.SQLUtilities;
import com.dornelix.jdbc.ui.iapi.XURLSpecification;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * <code>SQLDataSourceBrowser</code> shows an SQL data source as a tree of
 * tables, their fields and linked (joined) tables, with labels, icons and
 * tooltips describing connections, tables and columns.
 */
@SuppressWarnings({ "unused", "rawtypes" })
public class SQLDataSourceBrowser extends IDataSourceBrowser.Default {

	// Tree node grouping the tables joined to a parent table.
	public static class JoinTablesNode implements IHasSource {

		/**
		 * getChildren creates a new node on every call, so equals and hashCode use only this table
		 * to let nodes from different calls match.
		 */
		final XSQLAggregationTable parent;

		/**
		 * Shared by all nodes and applied by the renderer.
		 */
		static Icon sIcon = Images.instance().getIcon("link-tables-node.png");

		public JoinTablesNode(XSQLAggregationTable parent) {
			this.parent = parent;
		}

		public XSQLAggregationTable getParentTable() {
			return parent;
		}

		public List<? extends XSQLAggregationJoinTable> getJoinedTables() {
			return parent.getJoinedTables();
		}

		public IAggregatedDataSource getSource() {
			return parent.getSource();
		}

		@Override
		public int hashCode() {
			// With a null parent the result is 31 * 1 + 0 = 31.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((parent == null) ? 0 : parent.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			JoinTablesNode other = (JoinTablesNode) obj;
			if (parent == null) {
				if (other.parent != null)
					return false;
			} else if (!parent.equals(other.parent))
				return false;
			return true;
		}

	}

	XSQLAggregatedDataSource source;
	IDataSourceBrowser.TreeContext context;

	// The table-change event is handed to the Swing event thread with invokeLater before the tree
	// context is told to refresh. Keeping the listener in a field holds a strong reference to it,
	// because setContext registers it only wrapped in WeakReferenceListener.
	XSQLAggregatedDataSource.Listener listener = new XSQLAggregatedDataSource.ListenerAdapter() {
		public void dataSourceTableChanged(XSQLAggregatedDataSource sender,
				XSQLAggregationTable joinTable) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					context.treeChanged();
				}
			});
		}
	};

	@Override
	public void setContext(IAggregatedDataSource source, IDataSourceBrowser.TreeContext context) {
		super.setContext(source, context);
		// The source must be an XSQLAggregatedDataSource; any other source fails this cast.
		this.source = (XSQLAggregatedDataSource) source;
		this.context = context;
		this.source.addListener(WeakReferenceListener.create(listener));
	}

	@Override
	public List<? extends IHasSource> getChildren(IHasSource parent) {
		// For a table, the join node is inserted at index 0 so it sits above the fields. For
		// example, a table with three fields and one join yields four children, with the join node
		// first. A table without joins gets no join node.
		if (parent instanceof XSQLAggregationTable) {
			XSQLAggregationTable table = (XSQLAggregationTable) parent;
			List<IHasSource> fields = CollectionUtilities.createArrayList();
			fields.addAll(table.getAvailableFields());
			if (table.getJoinedTables().size() > 0) {
				fields.add(0, new JoinTablesNode(table));
			}
			return fields;
		}
		if (parent instanceof JoinTablesNode) {
			return ((JoinTablesNode) parent).getJoinedTables();
		}
		if (parent instanceof IAggregatedDataSource) {
			return ((IAggregatedDataSource) parent).getAvailableTables();
		}
		return super.getChildren(parent);
	}

	@Override
	public boolean isLeaf(IHasSource parent) {
		// A join node is created only for a table that has joins, so it is always shown as
		// expandable.
		if (parent instanceof JoinTablesNode) {
			return false;
		}
		return super.isLeaf(parent);
	}

	@Override
	public String getLabel(IHasSource value) {

		if (value instanceof XSQLAggregationJoinTable) {
			XSQLAggregationJoinTable joinedChild = (XSQLAggregationJoinTable) value;
			// When the parent is primary, the label shows the child column in gray. When the child
			// is primary, it shows the parent column. Otherwise it shows both columns as "parent =
			// child".
			switch (joinedChild.getRelationship()) {
			case ParentIsPrimary:
				return "<html>" + joinedChild.getLabel() + "<span style=\"color:gray;\"> ("
						+ SQLUtilities.unsqlify(joinedChild.getChildColumn()) + ")</span>";
			case ChildIsPrimary:
				return "<html>" + joinedChild.getLabel() + "<span style=\"color:gray;\"> ("
						+ SQLUtilities.unsqlify(joinedChild.getParentColumn()) + ")</span>";
			default:
				return "<html>" + joinedChild.getLabel() + "<span style=\"color:gray;\"> ("
						+ SQLUtilities.unsqlify(joinedChild.getParentColumn()) + " = "
						+ SQLUtilities.unsqlify(joinedChild.getChildColumn()) + ")</span>";
			}
		}
		if (value instanceof JoinTablesNode) {
			return "<html>"
					+ Messages.getString("SQLDataSourceBrowser_LinkTablesNodeLabel")
					+ "</html>";

		}
		return super.getLabel(value);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass sets the default text, icon and tooltip on this component; the branches
		// below extend that tooltip or replace the icon, and the component itself is returned.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);

		if (value instanceof XSQLAggregatedDataSource) {
			XSQLAggregatedDataSource data = (XSQLAggregatedDataSource) value;
			XURLSpecification urlSpecification = XURLSpecification.cFactory
					.getURLSpecification(data.getUrl());
			// If no specification matches the URL, the fallback tooltip is the existing tooltip
			// followed by the connection label, a colon and the raw URL.
			if (urlSpecification != null) {
				StringBuffer briefDesription = new StringBuffer();
				Properties properties = new Properties();
				// A successful parse fills the properties, and only parameters with a non-empty
				// value get a line. If parsing fails, the superclass tooltip is used instead of
				// the parameter lines.
				if (urlSpecification.parse(data.getUrl(), properties)) {
					briefDesription.append("<html><div><b>");
					briefDesription.append(Messages.getString("SQLDataSourceBrowser_Database"));
					briefDesription.append("</b>: "); //$NON-NLS-1$ //$NON-NLS-2$
					briefDesription.append(urlSpecification.getName());
					briefDesription.append("</div>"); //$NON-NLS-1$
					for(XURLSpecification.Parameter parameter : urlSpecification.getParameters()){
						String parameterValue = (String) properties.get(parameter.getId());
						if (parameterValue != null && parameterValue.length() > 0 ){
						briefDesription.append("<div><b>"); //$NON-NLS-1$
						briefDesription.append(parameter.getLabel());
						briefDesription.append("</b>: "); //$NON-NLS-1$ //$NON-NLS-2$
						briefDesription.append(parameterValue);
						briefDesription.append("</div>"); //$NON-NLS-1$
						}
					}

				} else {
					briefDesription.append(getToolTipText());
				}
				// The table line is added only when the source has exactly one table name.
				if (data.getTableNames().size() == 1) {
					briefDesription.append("<div><b>"); //$NON-NLS-1$
					briefDesription.append(Messages.getString("SQLDataSourceBrowser_Table"));
					briefDesription.append("</b>: "); //$NON-NLS-1$ //$NON-NLS-2$
					briefDesription.append(data.getTableNames().get(0));
					briefDesription.append("</div>"); //$NON-NLS-1$

				}
				setToolTipText(briefDesription.toString());
			} else {
			setToolTipText(getToolTipText()
				+ Messages.getString("SQLDataSourceBrowser_Connection") + ":" + data.getUrl()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof XSQLAggregationTable) {
	
			// The table name is appended to the superclass tooltip; joined tables also get a link
			// line with both columns and the join-table icon.
			StringBuffer tip = new StringBuffer(getToolTipText());
			tip.append("<div><b>"); //$NON-NLS-1$
			tip.append(Messages.getString("SQLDataSourceBrowser_Table"));
			tip.append("</b>: "); //$NON-NLS-1$
			tip.append(((XSQLAggregationTable) value).getName());
			tip.append("</div>"); //$NON-NLS-1$
			if (value instanceof XSQLAggregationJoinTable) {
				XSQLAggregationJoinTable joinTable = (XSQLAggregationJoinTable) value;
				tip.append("<div><b>Link</b> :");
				tip.append(SQLUtilities.unsqlify(joinTable.getParentColumn()));
				tip.append(" = ");
				tip.append(SQLUtilities.unsqlify(joinTable.getChildColumn()));
				tip.append("</div>");
				setIcon(Images.instance().getIcon("jointable.png"));
			}
			setToolTipText(tip.toString());
		} else if (value instanceof XSQLField) {
			// The tooltip lists the column's name and its type.
			XSQLField field = ((XSQLField) value);
			StringBuffer v = new StringBuffer(getToolTipText());
			v.append("<div><b>");
			v.append(Messages.getString("SQLDataSourceBrowser_Column"));
			v.append("</b>: ");
			v.append(field.getName());
			v.append("</div>");
			v.append("<div><b>");
			v.append(Messages.getString("SQLDataSourceBrowser_Type"));
			v.append("</b>: ");
			v.append(field.getType());
			v.append("</div>");
			setToolTipText(v.toString());
		} else if (value instanceof JoinTablesNode) {
			// Only the icon changes for the join node, so its label and tooltip stay as the
			// superclass set them.
			setIcon(JoinTablesNode.sIcon);
		}
		return this;
	}

}
