/*
 * Provides the abstract base for the query builder tabs. It lays out a read-only, wrapped help
 * text at the top, keeps the pane's actions for refreshing, and supplies the default handling of
 * tree clicks. A double click on a table or column first makes sure its table is in the shared
 * query: the first table is added directly, while later ones are added after a background lookup
 * of cross references picks the join. The column is then appended through a callback.
 * setQueryBuilder must be called before clicks or update reach the pane.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseCrossReference;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryColumn;
import com.dornelix.jdbc.core.iapi.query.QueryTable;
import com.dornelix.jdbc.ui.internal.sql.PickReferencesPane;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")


public abstract class QueryBuilderPane extends JPanel implements SubxLayoutConstants, IUpdatable {

    /**
     * Set after construction through setQueryBuilder.
     */
    QueryBuilder builder;
    SubxLayout layout;
    /**
     * Actions refreshed on every update so their enabled state follows the pane.
     */
    HashSet<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();

    
    protected QueryBuilderPane() {
        setBorder(new EmptyBorder(5, 5, 5, 5));

        layout = new SubxLayout();
        setLayout(layout);
        
        TextArea area = new TextArea();
        area.setBorder(BorderFactory.createEmptyBorder());
        area.setBackground(getBackground());
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        area.setEditable(false);
        // getHelpText runs during this constructor, before subclass fields are initialised, so
        // implementations must not depend on instance fields.
        area.setText(getHelpText());
        add(area, sHelpArea);
        
        // The help area is pinned to the top, left and right with its height taken from its
        // content; subclasses attach their components below help-area.
        layout.addConstraint(sHelpArea, cTop, "_container", cTop); //$NON-NLS-1$
        layout.addConstraint(sHelpArea, cLeft, "_container", cLeft);   //$NON-NLS-1$
        layout.addConstraint(sHelpArea, cRight, "_container", cRight); //$NON-NLS-1$
    }
    
    protected void addAction(AbstractInspectorAction<?> action) {
        actions.add(action);
    }

    protected abstract String getHelpText();
    
    /**
     * Ensures the table is in the query, then calls back. If it is already present, the callback
     * runs at once. For the first table it is added with no join. Otherwise cross references are
     * fetched in the background and the join is chosen before adding.
     */
    protected void ensureTableJoin(final DatabaseObject table, final IAsyncCallback<Void> callback) {
        final Query query = builder.getQuery();
        QueryTable qt = query.findQueryTable(table);
        if (qt == null) {
            if (query.getTables().size() > 0) {
             // we are joining to another table
                AsyncUtilities.run(this, Messages.getString("QueryBuilderPane1"), new AbstractAsyncTask<List<DatabaseCrossReference>>() {//$NON-NLS-1$
                    public List<DatabaseCrossReference> run() throws Exception {
                        return query.getCrossReferencesFor(table);
                    }
                    
                    public void success(List<DatabaseCrossReference> references) {
                        DatabaseCrossReference ref = null;
                        // With no cross reference a warning is shown and the table is still added
                        // with a null reference; with exactly one it is used, and with several the
                        // user picks.
                        if (references.size() == 0) {
                            JOptionPane.showMessageDialog(QueryBuilderPane.this, Printf.format(Messages.getString("QueryBuilderPane2"), new Object[] {table.getName()}), Messages.getString("QueryBuilderPane4"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else if (references.size() == 1) {
                            ref = references.get(0);
                        }
                        else if (references.size() > 1) {
                            ref = PickReferencesPane.pickReference(QueryBuilderPane.this, references, table);
                        }
                        query.addTable(table, ref);
                        if (callback != null) {
                            callback.success(null);
                        }
                    }
                });
            }
            else {
                // we are starting with a new query
                query.addTable(table, null);
                if (callback != null) {
                    callback.success(null);
                }
            }
        }
        else {
            if (callback != null) {
                callback.success(null);
            }
        }
    }
    
    /**
     * Only double clicks act, and only when a query exists. The table is joined if needed, then a
     * QueryColumn built from the table is appended.
     */
    protected void tableClicked(final DatabaseObject table, boolean doubleClick) {
        if (doubleClick && builder.getQuery() != null) {
            ensureTableJoin(table, new AbstractAsyncCallback<Void>() {
                public void success(Void value) {
                    builder.getQuery().addColumn(new QueryColumn(builder.getQuery(), table));
                    update();
                }
            });
        }
    }
    
    protected void columnClicked(final DatabaseColumn column, boolean doubleClick) {
        if (doubleClick && builder.getQuery() != null && column != null) {
            // The column's owning table is joined first so the new column has a table in the
            // query.
            ensureTableJoin(column.getObject(), new AbstractAsyncCallback<Void>() {
                public void success(Void value) {
                    builder.getQuery().addColumn(new QueryColumn(builder.getQuery(), column));
                    update();
                }
            });            
        }
    }
    
    protected void setQueryBuilder(QueryBuilder builder) {
        this.builder = builder;
    }
    
    public void willHide() {
        // nothing to do
    }
    
    /**
     * Refreshes actions and tab states each time the pane becomes visible.
     */
    protected void willShow() {
        update();
    }

    /**
     * Refreshes this pane's actions, then the builder's tab icons and enabled states.
     */
    public void update() {
        Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
        while (iterator.hasNext()) {
            ((AbstractInspectorAction<?>)iterator.next()).update();
        }
        if (builder != null) {
            builder.update();
        }
    }
    
    /**
     * Panes without error checks report none, so their tab never shows the stop icon.
     */
    public boolean hasError() {
        return false;
    }
    
    /**
     * Component name used by subclasses as an anchor in layout constraints.
     */
    protected static final String sHelpArea = "help-area";
}
