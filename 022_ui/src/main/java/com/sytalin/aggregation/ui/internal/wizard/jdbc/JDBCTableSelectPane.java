/*
 * Implements the last JDBC step, which shows the database metadata tree, Add and Remove buttons,
 * and the list of table names chosen on the data source. Single clicks record a table, and double
 * clicks or Add put it on the source; a column node stands for its parent table. All chosen tables
 * must share one schema, which the first added table fixes and removing the last table clears.
 * willTransitionTo sets a flag so that the next _update builds the metadata tree from the source's
 * current connection, and each _update then refreshes every registered action. While the tree
 * model reports a fetch in progress through the host interface, the tree ignores input.
 */
package com.sytalin.aggregation.ui.internal.wizard.jdbc;

import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.progress.SynchronousHost;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.ui.iapi.MetaDataTreeModel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Final pane in JDBC wizard allows selection of tables (using a MetaDataTreeModel).
 */
public class JDBCTableSelectPane extends WizardPane implements MetaDataTreeModel.IMetaDataHost {

    /**
     * Each action here is refreshed on every _update, which keeps button states and the chosen
     * list current. Being a HashSet, its iteration order is unspecified.
     */
    private HashSet<IUpdatable> updatables = new HashSet<IUpdatable>();

    protected Tree<MetaDataTreeModel.Node> databaseTree;

    protected JList selectedList;

    /**
     * Holds the last table chosen by a single click, or a column's parent table. Add uses it, and
     * the Add button is enabled only while it is non-null.
     */
    private MetaDataTreeModel.Node selectedTable;

    protected Database database;

    /**
     * Set when moving forward, and cleared by the next successful _update once the tree is built.
     */
    private boolean needsDatabaseUpdate;

    /**
     * Create a new pane.
     */
    public JDBCTableSelectPane() {

        // The tree and the list share spare width equally, with the buttons between them. The
        // second row fills the height, with a minimum and preferred height of 200.
        setLayout(new MigLayout("", "[fill, grow 50]5[]5[fill, grow 50]", "[][fill, grow, 200:200]"));

        databaseTree = new Tree<MetaDataTreeModel.Node>() {
            @Override
            protected String getValueString(MetaDataTreeModel.Node value) {
                return value.getLabel();
            }

            // Dropping every AWT event during a fetch stops the user from expanding or clicking
            // nodes while metadata is still loading.
            @Override
            protected void processEvent(AWTEvent e) {
                // Ignore input while metadata is being fetched
                if (!JDBCTableSelectPane.this.isFetchingData()) {
                    super.processEvent(e);
                }
            }

            // The search is limited to the parent's subtree, and a null target never matches.
            @Override
            protected boolean shouldSearchChildren(Object parent, MetaDataTreeModel.Node target) {
                if (target == null)
                    return false;
                return target.isDescendantOf((MetaDataTreeModel.Node) parent);
            }
        };

        // The action names "Select" and "Click" bind to the actionDo and actionUpdate handlers of
        // the same names. Registering the actions in updatables lets _update refresh them.
        SimpleWidgetAction<MetaDataTreeModel.Node> selectAction = new SimpleWidgetAction<MetaDataTreeModel.Node>("Select", this);
        updatables.add(selectAction);
        SimpleWidgetAction<MetaDataTreeModel.Node> clickAction = new SimpleWidgetAction<MetaDataTreeModel.Node>("Click", this);
        updatables.add(clickAction);
        databaseTree.setSingleClickInspectorAction(selectAction);
        databaseTree.setDoubleClickInspectorAction(clickAction);
        // Actions also fire on non-leaf nodes, which is why the handlers map column nodes up to
        // their tables.
        databaseTree.setActionForLeavesOnly(false);

        String message = Messages.getString( "JDBCTableSelectPane_Instructions" );
        add(getHelpArea(message, 450, getBackground()), "spanx 3,wrap");
        JScrollPane spane = new JScrollPane(databaseTree);
        add(spane);
        JPanel buttonPanel = new JPanel(new MigLayout("insets 10 5 10 5, wrap", "[fill]"));
        SimpleWidgetAction<Void> addAction = new SimpleWidgetAction<Void>("->", "Add", this);
        updatables.add(addAction);
        Button<Void> addButton = new Button<Void>(addAction);
        addButton.setToolTipText( Messages.getString( "JDBCTableSelectPane_AddTooltip" ) );
        buttonPanel.add(addButton);
        SimpleWidgetAction<Void> removeAction = new SimpleWidgetAction<Void>("<-", "Remove", this);
        updatables.add(removeAction);
        Button<Void> removeButton = new Button<Void>(removeAction);
        removeButton.setToolTipText( Messages.getString( "JDBCTableSelectPane_RemoveTooltip" ) );
        buttonPanel.add(removeButton);
        add(buttonPanel);
        selectedList = new JList(new DefaultListModel());
        // Any change of selection in the list triggers an update, so the Remove button's enabled
        // state follows it.
        selectedList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                JDBCTableSelectPane.this.update();
            }
        });
        spane = new JScrollPane(selectedList);
        add(spane);
    }

    // Handlers
    private transient List<String> cachedTableNames = null;

    /**
     * Rebuilds the right-hand list from the source's table names, but only when they differ from
     * the last list shown. For example, if the cache holds [A, B] and the source now has [A, B,
     * C], the model is cleared and refilled with three entries in order.
     */
    public void actionUpdateClick(SimpleWidgetAction<MetaDataTreeModel.Node> action) {
        if (getWizardContext() != null) {
            List<String> tables = getWizardContext().getDataSource().getTableNames();
            if (cachedTableNames == null || !cachedTableNames.equals(tables)) {
                cachedTableNames = tables;
                DefaultListModel model = (DefaultListModel) selectedList.getModel();
                model.removeAllElements();
                int i = 0;
                for (String table : tables) {
                    model.add(i++, table);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Double-clicking a table adds it, and double-clicking a column adds the table that owns it.
     */
    public void actionDoClick(IWidget<MetaDataTreeModel.Node> widget) {
        MetaDataTreeModel.Node node = widget.getValue();
        if ((Object) node.getDatabaseObject() instanceof DatabaseObject) {
            addTable(node);
        } else if ((Object) node.getDatabaseObject() instanceof DatabaseColumn) {
            MetaDataTreeModel.Node parent = node.getParent();
            addTable(parent);
        }
    }

    /**
     * Only records the selection for Add. A null node or any other node type leaves the previous
     * selection unchanged.
     */
    public void actionDoSelect(IWidget<MetaDataTreeModel.Node> widget) {
        MetaDataTreeModel.Node node = widget.getValue();
        if (node != null && (Object) node.getDatabaseObject() instanceof DatabaseObject) {
            selectedTable = node;
        } else if (node != null && (Object) node.getDatabaseObject() instanceof DatabaseColumn) {
            MetaDataTreeModel.Node parent = node.getParent();
            selectedTable = parent;
        }
    }

    public void actionDoAdd(IWidget<Void> widget) {
        addTable(selectedTable);
    }

    public void actionUpdateAdd(SimpleWidgetAction<Void> action) {
        action.setEnabled(selectedTable != null);
    }

    /**
     * Removes every selected name. The list itself is rebuilt later, when actionUpdateClick
     * notices that the source's tables have changed.
     */
    public void actionDoRemove(IWidget<Void> widget) {
        for (Object value : selectedList.getSelectedValues()) {
            removeTable((String)value);
        }
    }

    public void actionUpdateRemove(SimpleWidgetAction<Void> action) {
        action.setEnabled(selectedList.getSelectedIndex() >= 0);
    }

    /**
     * Also makes the node the current selection, so Add stays pointed at it. For example, with no
     * tables yet, adding ORDERS from schema SALES sets the schema to SALES; adding EMP from HR
     * afterwards only shows the error dialog. A node whose object has no name changes nothing
     * beyond the repaint.
     */
    private void addTable(MetaDataTreeModel.Node databaseObject) {
        selectedTable = databaseObject;
        String name = (selectedTable != null) ? selectedTable.getDatabaseObject().getName() : null;
        if (name != null) {
            String schemaName = selectedTable.getDatabaseObject().getParent().getName();
            if ("No Schema".equals(schemaName)) {
                schemaName = null; // placeholder name for tables without a schema
            }
            // The schema can only be chosen while the source has no tables, so the first table
            // decides it.
            if (getSource().getAvailableTables().size() == 0) {
                getSource().setSchema(schemaName);
            }
            if (ObjectUtilities.equals(schemaName, getSource().getSchema())) {
                getSource().addTable(name);
            } else {
                JOptionPane
                        .showMessageDialog(this, Messages.getString( "JDBCTableSelectPane_SingleSchemaWarning" ), Messages.getString( "JDBCTableSelectPane_SingleSchemaWarningTitle" ),
                                JOptionPane.ERROR_MESSAGE);
            }
        }
        revalidate();
        repaint();
    }

    private void removeTable(String table) {
        getSource().removeTable(table);

        // Clearing the schema once the last table is gone lets the next table come from any
        // schema.
        if (getSource().getAvailableTables().size() == 0) {
            getSource().setSchema(null);
        }
    }

    @Override
    public boolean canAdvance() {
        // At least one table must be chosen.
        if ( super.canAdvance() && getSource() != null && getSource().getAvailableTables().size() > 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Return the database.
     *
     * @return Database
     */
    protected Database getDatabase() {
        return database;
    }

    /**
     * Set the database.
     *
     * @param database
     */
    protected void setDatabase(Database database) {
        // Every new database gets a fresh tree model, with this pane acting as its metadata host.
        this.database = database;
        databaseTree.setModel(new MetaDataTreeModel(database, this));
    }

    public WizardPane getNextPane() {
        return null;
    }

    /**
     * Going back leaves the flag false, so no reconnect happens.
     */
    public void willTransitionTo(boolean next) {
        needsDatabaseUpdate = next;
    }

    @Override
    protected void _update() {

        if( needsDatabaseUpdate ) {
            try {
                // The connection is fetched with no authentication context. A new Database and
                // tree are built only when that connection differs, by identity, from the one
                // already shown. Because the flag is reset only after this succeeds, a thrown
                // SQLException leaves it set, and the next update tries again.
                Connection c = getSource().getConnection( null );
                if( getDatabase() == null || c != getDatabase().getConnection() ) {
                    setDatabase( new Database( getSource().getConnection( null ) ) );
                }
            } catch ( SQLException e ) {
                throw new RuntimeException( e );
            }
            needsDatabaseUpdate = false;
        }

        for( IUpdatable updatable : updatables ) {
            updatable.update();
        }

        // Runs only after the actions have refreshed.
        super._update();
    }

    /**
     * @see com.dornelix.general.ui.api.wizard.WizardPane#getWizardContext()
     */
    @Override
    public AggregatedJDBCDataSourceWizlet getWizardContext() {
        return (AggregatedJDBCDataSourceWizlet) super.getWizardContext();
    }

    /**
     * Return the source data object for this panel. Could be null.
     */
    public XSQLAggregatedDataSource getSource() {
        return getWizardContext() != null ? getWizardContext().getDataSource() : null;
    }

    /**
     * Implementation of {@link MetaDataTreeModel.IMetaDataHost} interface.
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Toggled through setFetchingData, and read by the tree's event filter.
     */
    private boolean fetching = false;

    /**
     * Sets whether metadata is currently being fetched; events on the tree are ignored meanwhile.
     *
     * @param b
     *            true while data is being fetched.
     */
    public void setFetchingData(boolean b) {
        fetching = b;
    }

    public boolean isFetchingData() {
        return fetching;
    }

    /**
     * Runs the task asynchronously on this component once it is displayable, and synchronously
     * before that, so metadata can load before the pane is shown.
     */
    public <T> void run(String message, IAsyncTask<T> runnable) {
        if (isDisplayable()) {
            AsyncUtilities.run(this, message, runnable);
        } else {
            new SynchronousHost().run(message, runnable);
        }
    }

    // So we can connect and generate an error message if things go bad.
    @Override
    public void transition(final boolean next, final XWizard.Transition transition) {
        // Moving forward first opens a connection asynchronously, using authentication info from
        // the wizlet. On failure a dialog shows the exception class and message, for example
        // "java.sql.SQLException : timeout", and the move is vetoed. On success the transition is
        // accepted directly, without calling the superclass.
        if (next) {
            AsyncUtilities.run(JDBCTableSelectPane.this, Messages.getString( "JDBCTableSelectPane_ConnectingMsg" ), new AbstractAsyncTask<Connection>() {

                @Override
                public Connection run() throws Exception {
                    return JDBCTableSelectPane.this.getSource().getConnection(JDBCTableSelectPane.this.getWizardContext().createAuthInfoContext());
                }

                public void exception(Exception e) throws Exception {
                    String errorMessage = e.getClass().getName() + " : " + e.getMessage();
                    JOptionPane.showMessageDialog(JDBCTableSelectPane.this,
                            Printf.format(Messages.getString( "JDBCTableSelectPane_ConnectionFailedMsg" ), new Object[] { errorMessage }), Messages.getString( "JDBCTableSelectPane_ConnectionFailedTitle" ),
                            JOptionPane.ERROR_MESSAGE);
                    transition.veto();
                }

                @Override
                public void success(Connection value) {
                    transition.accept();
                }
            });
        } else {
            super.transition(next, transition);
        }
    }

}
