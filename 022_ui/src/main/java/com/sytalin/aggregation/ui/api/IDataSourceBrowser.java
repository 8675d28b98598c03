package com.sytalin.aggregation.ui.api;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IHasSource;
import com.sytalin.aggregation.ui.internal.DataSourceBrowserRegistry;
import com.sytalin.aggregation.ui.internal.Images;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.data.core.api.Field;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * IDataSourceBrowser is an interface accessed by an AggregatorDataSourceTree instance to
 * determine how to find all the interesting details of a particular aggregation data source so
 * that the tree can be appropriately maintained and rendered.
 */

public interface IDataSourceBrowser extends TreeCellRenderer, IPluginReferencable
{
    /**
     * A tree can publish it's context to all providers so they can force changes to the tree when
     * their underlying data set has changes.
     */

    public static interface TreeContext
    {
        /**
         * Called whenever a tree has updated it's cached model information.
         */

        public void treeChanged ();
    }

    /**
     * Sets the context the browser will work in. Installing a new context can invoke
     * expensive computation to precache the model.
     *
     * @param source the non null IAggregatedDataSource instance for this provider to render the
     *      context for.
     * @param context - the TreeContext owner of this browser (null to clear
     *      the context). The owner should call this method every time the
     *      underlying model has changed for the given source.
     */

    public void setContext (IAggregatedDataSource source, TreeContext context);

    /**
     * @return a renderable short label to describe the given node user object.
     * @param source the source to use to get a label. Will only be called if the source
     *      is descended from the source in the setContext () call.
     */

    public String getLabel (IHasSource source);

    /**
     * @return any children of the specified descendent of the
     *      source provided from a setContext () call. May be an empty
     *      collection if the node has no children.
     * @param source the source to use to get the children. Will only be called if the source
     *      is descended from the source in the setContext () call.
     */

    public List<? extends IHasSource> getChildren (IHasSource source);

    /**
     * @return any non-interesting interface defined for the given source node.
     * @param source the source to use to get the interface. Will only be called if the source
     *      is descended from the source in the setContext () call.
     * @param cls the interface to query.
     */

    public <T> T getInterface (IHasSource source, Class<T> cls);

    /**
     * @return a set of interfaces implemented by the given node in subtree. Only non-interesting
     * interfaces need to be defined here (the tree will be searched separately for the interesing
     * ones.
     * @param source the non null node.
     */

    public Set<Class<?>> getAllInterfaces (IHasSource source);

    /**
     * @return true if the given node cannot have children.
     */

    public boolean isLeaf (IHasSource source);

    /**
     * Each data source is registered with a global registry that can be used to map the source to the
     * IDataSourceBrowser to use for it.
     */

    public static interface Registry
    {
        /**
         * @return the IDataSourceBrowser for the specified source or a default browser
         *      if the source does not have one registered.
         * @param source the non null data source to find the tree renderer for.
         */

        public IDataSourceBrowser getBrowser (IAggregatedDataSource source);
    }

    /**
     * One registry shared by all users of this interface, created when the interface is
     * initialised.
     */
    static final Registry cRegistry = new DataSourceBrowserRegistry ();

    /**
     * Default browser implementation.
     */

    public static class Default extends DefaultTreeCellRenderer implements IDataSourceBrowser
    {
        /**
         * A source with exactly one table skips the table level: its children are that table's
         * fields. With zero or several tables, the tables themselves are returned. Any other node
         * has no children.
         */
        public List<? extends IHasSource> getChildren (IHasSource source)
        {
            if (source instanceof IAggregationTable)
                return ((IAggregationTable) source).getAvailableFields ();
            else if (source instanceof IAggregatedDataSource)
            {
                if (((IAggregatedDataSource) source).getAvailableTables ().size () == 1)
                    return getChildren ((IHasSource) ((IAggregatedDataSource) source).getAvailableTables ().get (0));
                else
                    return ((IAggregatedDataSource) source).getAvailableTables ();
            }
            else
                return Collections.<IAggregationTable>emptyList ();
        }

        public boolean isLeaf (IHasSource source)
        {
            // Sources and tables are always branches, even when empty; every other node, fields
            // included, is a leaf.
            if (source instanceof IAggregatedDataSource)
                return false;
            else if (source instanceof IAggregationTable)
                return false;
            else
                return true;
        }

        public String getLabel (IHasSource source)
        {
            // Node types not listed fall back to toString.
            if (source instanceof IAggregatedDataSource)
                return ((IAggregatedDataSource) source).getLabel ();
            else if (source instanceof IAggregationTable)
                return ((IAggregationTable) source).getLabel ();
            else if (source instanceof IAggregationField)
                return ((IAggregationField) source).getLabel ();
            else
                return source.toString ();
        }

        public Component getTreeCellRendererComponent (JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass call sets the default text, colours and selection state before the
            // icon and tooltip are overridden.
            super.getTreeCellRendererComponent (tree, value, isSelected, expanded, leaf, row, hasFocus);

            // value must be an IHasSource; any other tree node object fails this cast.
            setToolTipText ("<HTML><div><B>" + getLabel ((IHasSource) value) + "</B></div>");

            if (value instanceof IAggregatedDataSource)
            {
                setIcon (Images.instance ().getIcon ("database.png"));
                // The description is converted to HTML and appended after the bold label so it
                // sits inside the tooltip markup.
                setToolTipText (getToolTipText () + Field.Utilities.toHTML (((IAggregatedDataSource) value).getDescription ()));
            }
            else if (value instanceof IAggregationTable)
                setIcon (Images.instance ().getIcon ("table.png"));
            else if (value instanceof IAggregationField)
                setIcon (Images.instance ().getIcon ("column.png"));

            return this;
        }

        public Set<Class<?>> getAllInterfaces (IHasSource node)
        {
            Set<Class<?>> interfaceSet = AdaptableUtilities.getAllInterfaces (node);

            try
            {
                // Mirrors getChildren: a source with a single table also reports that table's
                // interfaces. If reading the tables throws AggregatorRuntimeException, only the
                // node's own interfaces are returned.
                if (node instanceof IAggregatedDataSource && ((IAggregatedDataSource) node).getAvailableTables ().size () == 1)
                    interfaceSet.addAll (AdaptableUtilities.getAllInterfaces (((IAggregatedDataSource) node).getAvailableTables ().get (0)));
            }
            catch (AggregatorRuntimeException exc)
            {
                // Tables could not be read; keep the node's own interfaces.
            }

            return interfaceSet;
         }

         public <T> T getInterface (IHasSource node, Class<T> cls)
         {
             T t = AdaptableUtilities.getInterface (node, cls);

             try
             {
                 // The single table is asked only when the node itself yields nothing for cls, so
                 // the node's own result takes precedence.
                 if (t == null && node instanceof IAggregatedDataSource && ((IAggregatedDataSource) node).getAvailableTables ().size () == 1)
                     t = AdaptableUtilities.getInterface (((IAggregatedDataSource) node).getAvailableTables ().get (0), cls);
             }
             catch (AggregatorRuntimeException exc)
             {
                 // Tables could not be read; keep the node's own interface.
             }

             return t;
         }

         /**
          * This browser holds no cached model, so the context is ignored.
          */
         public void setContext (IAggregatedDataSource source, TreeContext context)
         {
         }
    }
}
