/*
 * Provides a Swing widget for building a SQL query either through tabbed editor panes or as raw
 * text. The left side shows a metadata tree of the current database, and single and double clicks
 * on its nodes go to whichever tab pane is current; that pane edits the shared Query. Each change
 * to that Query fires the widget action and refreshes the tab states through one cached listener.
 * Text set from outside is parsed on a background task, and the parsed Query replaces the current
 * one on success. In expert mode, or when no Query exists, the widget's value is the raw string
 * rather than generated SQL.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.progress.SynchronousHost;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.jdbc.core.iapi.meta.AbstractDatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.ParserException;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryParser;
import com.dornelix.jdbc.ui.iapi.MetaDataTreeModel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

@SuppressWarnings("serial")


public class QueryBuilder extends PanelWidget<String> implements MetaDataTreeModel.IMetaDataHost {
    
    /**
     * Metadata tree of the current database; it ignores input events while the model is loading
     * data.
     */
    Tree<MetaDataTreeModel.Node> databaseTree;
    
    private Query query;
    
    /**
     * Raw SQL text; it is the widget's value in expert mode or whenever no Query exists.
     */
    String string;
    
    Database database;
    
    JTabbedPane tabPane;
    
    /**
     * Panes in the same order as the tab pane's tabs, so a tab index from the tab pane can index
     * this list directly.
     */
    ArrayList<QueryBuilderPane> tabs = new ArrayList<QueryBuilderPane>();
    
    /**
     * Pane that receives tree clicks; it starts as the columns pane and is changed by tabChanged.
     */
    QueryBuilderPane currentTab;
    
    public QueryBuilder(AbstractInspectorAction<String> action) {
        super(action);
        
        // The first query has no database until setDatabase supplies one.
        setQuery(new Query(null));
        query.addListener(getListener());
        
        setLayout(new BorderLayout());
        
        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitter.setBorder(null);
        splitter.setName("SplitPane");//$NON-NLS-1$
        add(splitter, BorderLayout.CENTER);
        
        databaseTree = new Tree<MetaDataTreeModel.Node>() {
            @Override
            protected String getValueString(MetaDataTreeModel.Node value) {
                return value.getLabel();
            };
            
            @Override
            protected void processEvent(AWTEvent e) {
                // Drops mouse and key events while metadata is being fetched, so nodes cannot be
                // clicked or expanded mid-load.
                if (! isFetchingData()) {
                    super.processEvent(e);
                }
            }
            
            @Override
            protected boolean shouldSearchChildren(Object parent, MetaDataTreeModel.Node value) {
                // Search descends only into nodes that are descendants of the given parent; a null
                // node stops the search.
                if (value == null) {
                    return false;
                }
                return value.isDescendantOf((MetaDataTreeModel.Node)parent);
            }
        };
        // Non-leaf nodes must also fire the click actions, because fireMethod handles table
        // objects as well as columns.
        databaseTree.setActionForLeavesOnly(false);
        // The names TreeSingleClick and TreeDoubleClick match actionDoTreeSingleClick and
        // actionDoTreeDoubleClick below.
        SimpleWidgetAction<MetaDataTreeModel.Node> clickAction = new SimpleWidgetAction<MetaDataTreeModel.Node>("TreeSingleClick", this);//$NON-NLS-1$
        addAction(clickAction);
        databaseTree.setSingleClickInspectorAction(clickAction);
        databaseTree.setName("DatabaseTree");//$NON-NLS-1$
        JScrollPane scroller = new SubxScrollPane(databaseTree);
        scroller.setName("DatabaseTreeScroller");//$NON-NLS-1$
        scroller.setMinimumSize(new Dimension(125, 100));
        splitter.setLeftComponent(scroller);
        
        clickAction = new SimpleWidgetAction<MetaDataTreeModel.Node>("TreeDoubleClick", this);//$NON-NLS-1$
        addAction(clickAction);
        databaseTree.setDoubleClickInspectorAction(clickAction);
        
        tabPane = new JTabbedPane();
        tabPane.setName("Tabs");//$NON-NLS-1$
        tabPane.setBorder(new EmptyBorder(0, 5, 0, 0));
        splitter.setRightComponent(tabPane);

        // Tabs are added as columns, tables, qualifier, then SQL, which must match sColumnsTab
        // through sSQLTab because update enables and selects tabs by those indices.
        QueryBuilderPane pane = new QueryBuilderColumnsPane();
        pane.setQueryBuilder(this);
        tabs.add(pane);
        currentTab = pane;
        tabPane.addTab(Messages.getString("QueryBuilder7"), null, pane, Messages.getString("QueryBuilder8"));//$NON-NLS-1$ //$NON-NLS-2$

        pane = new QueryBuilderTablesPane();
        pane.setName("QueryBuilderTable");//$NON-NLS-1$
        pane.setQueryBuilder(this);
        tabs.add(pane);
        tabPane.addTab(Messages.getString("QueryBuilder10"), null, pane, Messages.getString("QueryBuilder11"));//$NON-NLS-1$ //$NON-NLS-2$

        pane = new QueryBuilderQualifierPane();
        pane.setName("QueryBuilderQualifier");//$NON-NLS-1$
        pane.setQueryBuilder(this);
        tabs.add(pane);
        tabPane.addTab(Messages.getString("QueryBuilder13"), null, pane, Messages.getString("QueryBuilder14"));//$NON-NLS-1$ //$NON-NLS-2$

        pane = new QueryBuilderSQLPane();
        pane.setName("QueryBuilderSQL");//$NON-NLS-1$
        pane.setQueryBuilder(this);
        tabs.add(pane);
        tabPane.addTab(Messages.getString("QueryBuilder16"), null, pane, Messages.getString("QueryBuilder17"));//$NON-NLS-1$ //$NON-NLS-2$

        // Listens on the tab model so every tab switch, by the user or by update in expert mode,
        // notifies both panes.
        tabPane.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tabChanged(tabPane.getModel().getSelectedIndex());
            }
        });
    }
    
    /**
     * The old pane is told it will hide before the new one is told it will show; the columns pane,
     * for example, commits a pending cell edit on hide.
     */
    protected void tabChanged(int index) {
        if (currentTab != null) {
            currentTab.willHide();
        }
        currentTab = tabs.get(index);
        currentTab.willShow();
    }

    /**
     * Acts only when the database actually changes; it then replaces the query with an empty one
     * for that database and rebuilds the tree, using an empty model for null.
     */
    public void setDatabase(Database database) {
        if (this.database != database) {
            this.database = database;
            setQuery(new Query(database));
            if (database == null) {
                databaseTree.setModel(new DefaultTreeModel(null));
            } else {
                MetaDataTreeModel model = new MetaDataTreeModel(database, this);
                // loads the top level children before the model is shown
                model.getRoot().getChildren();
                databaseTree.setModel(model);
            }
        }
    }

    /**
     * Dispatches by the node's object type: tables go to tableClicked, columns to columnClicked,
     * and other node kinds and null nodes are ignored.
     */
    private void fireMethod(MetaDataTreeModel.Node value, boolean doubleClick) {
        if (value != null) {
            AbstractDatabaseObject<?> object = value.getDatabaseObject();
            if ((Object)object instanceof DatabaseObject) {
                currentTab.tableClicked((DatabaseObject)(Object)object, doubleClick);
            }
            else if ((Object)object instanceof DatabaseColumn) {
                currentTab.columnClicked((DatabaseColumn)(Object)object, doubleClick);
            }            
        }
    }
    
    public void actionDoTreeSingleClick(IWidget<MetaDataTreeModel.Node> widget) {
        fireMethod(widget.getValue(), false);
    }
    
    public void actionDoTreeDoubleClick(IWidget<MetaDataTreeModel.Node> widget) {
        fireMethod(widget.getValue(), true);
    }
    
    /**
     * Moves the single shared listener from the old query to the new one, so only the current
     * query notifies this widget. It neither fires the action nor updates; callers do that.
     */
    public void setQuery(Query newQuery) {
        if (query != null) {
            query.removeListener(getListener());
        }
        query = newQuery;
        if (query != null) {
            query.addListener(getListener());
        }
    }

    public Query getQuery() {
        return query;
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * Expert mode or no query gives the raw string, a query with errors gives null, and otherwise
     * the SQL is generated from the query.
     */
    public String getValue() {
        if (query == null || expert) {
            return string;
        }
        if (query.hasError()) {
            return null;
        }
        return query.generate();
    }
    
    /**
     * Ignored while firing is set, so a value echoed back during this widget's own action is not
     * parsed again. Null resets to an empty query; other text is parsed through setQueryString.
     */
    public void setValue(String value) {
        if (! firing) {
            if (value == null) {
                setQuery(new Query(database));
            }
            else {
                setQueryString(value.toString());
            }
            update();
        }
    }    
    /**
     * Marks tabs whose pane reports an error.
     */
    private final Icon sStopIcon = Images.instance().getIcon("stop.png");//$NON-NLS-1$

    private Query.Listener listener;

    /**
     * Returns early until tabPane has been built. Expert mode selects the SQL tab, disables the
     * other three and clears all icons; otherwise those three are re-enabled and each tab gets the
     * stop icon only if its pane has an error.
     */
    public void update() {
        super.update();
        if (tabPane == null) {
            return;
        }
        if (isExpert()) {
            tabPane.setSelectedIndex(sSQLTab);
            tabPane.setEnabledAt(sColumnsTab, false);
            tabPane.setEnabledAt(sTablesTab, false);
            tabPane.setEnabledAt(sQualifierTab, false);
            for (int ct = 0; ct < tabs.size(); ct++) {
                tabPane.setIconAt(ct, null);
            }
        }
        else {
            tabPane.setEnabledAt(sColumnsTab, true);
            tabPane.setEnabledAt(sTablesTab, true);
            tabPane.setEnabledAt(sQualifierTab, true);
            for (int ct = 0; ct < tabs.size(); ct++) {
                if (tabs.get(ct).hasError()) {
                    tabPane.setIconAt(ct, sStopIcon);
                }
                else {
                    tabPane.setIconAt(ct, null);
                }
            }
        }
    }
    
    public String getQueryString() {
        return string;
    }
    
    /**
     * Blank or null text resets to an empty query at once. Other text is parsed in the background.
     * A parse failure yields a null query, which makes isExpert true, so update forces the SQL tab
     * and getValue returns the raw text.
     */
    public void setQueryString(String newString) {
        string = newString;
        
        if (newString == null || newString.trim().length() == 0) {
            setQuery(new Query(database));
            fireAction();
            update();
        }
        else {
            AsyncUtilities.run(this, Messages.getString("QueryBuilder19"), new AbstractAsyncTask<Query>() {//$NON-NLS-1$
                public Query run() throws Exception {
                    try {
                        // Reads the field string when the task runs, so it parses the most
                        // recently set text.
                        return QueryParser.parseQuery(database, string);
                    } catch (ParserException e) {
                        return null;
                    }
                }
                
                public void success(Query value) {
                    setQuery(value);
                    fireAction();
                    update();
                }
            });
        }        
    }
    
    /**
     * Created once and reused, so removeListener in setQuery gets the same instance that
     * addListener registered.
     */
    private Query.Listener getListener() {
        if (listener == null) {
            listener = new Query.Listener() {
                public void queryChanged(Query query) {
                    fireAction();
                    update();
                }
                
            };
        }
        return listener;
    }

    /**
     * Runs the task asynchronously with a progress message while the widget is displayable;
     * otherwise it runs it through a SynchronousHost.
     */
    public <T> void run(String message, IAsyncTask<T> runnable) {
        if (isDisplayable()) {
            AsyncUtilities.run(this, message, runnable);
        }
        else {
            new SynchronousHost().run(message, runnable);
        }
    }    
    
    /**
     * Explicit expert flag; isExpert also reports true when there is no query.
     */
    boolean expert = false;

    /**
     * Set by the metadata tree model through setFetchingData and read by the tree's processEvent.
     */
    private transient boolean fetchingData = false;
    
    /**
     * True when the flag is set or when no query exists, for example after text that failed to
     * parse.
     */
    public boolean isExpert() {
        if (!expert && query != null) {
            return false;
        }
        return true;
    }

    /**
     * Entering expert mode copies the generated SQL into string so the text starts from the visual
     * query. Leaving it re-parses that string into a new query.
     */
    public void setExpert(boolean expert) {
        this.expert = expert;
        if (expert) {
            if (query != null) {
                string = query.generate();
            }
        }
        else {
            setQueryString(string);
        }
        update();
    }

    /**
     * Tab indices; they must follow the order in which the constructor adds the panes.
     */
    private static final int sColumnsTab = 0;
    private static final int sTablesTab = 1;
    private static final int sQualifierTab = 2;
    private static final int sSQLTab = 3;
    
    
    public boolean isFetchingData() {
        return fetchingData;
    }
    /* (non-Javadoc)
     * @see com.dornelix.jdbc.ui.iapi.MetaDataTreeModel.IMetaDataHost#setFetchingData(boolean)
     */
    public void setFetchingData(boolean fetchingData) {
        this.fetchingData = fetchingData;
    }

    /* (non-Javadoc)
     * @see com.dornelix.jdbc.ui.iapi.MetaDataTreeModel.IMetaDataHost#getComponent()
     */
    public Component getComponent() {
        return this;
    }
}
