package com.sytalin.core.api.grid;

import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.Collection;

public interface QItemContext
{
    int size();

    /**
     * True for the context of no items (a node at the top of an axis).
     */
    default boolean isEmpty()
    {
        return size() == 0;
    }

    Collection<QCategory> getContextCategories();

    Collection<QItem> getContextItems();

    QItem getContextItem(QCategory category);

    boolean subsumes(QItemContext ctx);

    String getContextString(QMatrix matrix);

    /**
     * Redeclared so implementations override equals and hashCode together and compare contexts by
     * value.
     */
    boolean equals(Object object);

    int hashCode();

    Immutable immutableCopy();

    Mutable mutableCopy();

    void fillCoordinate(XCoordinate.Mutable out, QMatrix matrix);

    /**
     * Whether this context is valid in the given table, i.e. its categories
     * and items match up with those of the table.
     */
    boolean isValidInTable(QMatrix matrix);

    interface Mutable extends QItemContext
    {
        void reset();

        /**
         * Takes no category: the slot is chosen by the item itself, one item per category.
         */
        void setItemForCategory(QItem item);

        QItem removeItemForCategory(QCategory category);

        void addAll(QItemContext ctx);
    }
    interface Immutable extends QItemContext
    {
    }

    class Factory
    {

        public Mutable create()
        {
            return new NodeContext.Mutable();
        }

        public Mutable create(int size)
        {
            return new NodeContext.Mutable(size);
        }

        public Mutable create(QItemContext ctx)
        {
            // The cast assumes a NodeContext; any other QItemContext fails with
            // ClassCastException.
            return new NodeContext.Mutable((NodeContext) ctx);
        }

        /**
         * With no items the result is an empty immutable context.
         */
        public Immutable create(QItem... items)
        {
            Mutable mutable = create();

            for (QItem item : items)
            {
                mutable.setItemForCategory(item);
            }

            // Returns a frozen copy so the mutable builder does not escape.
            return mutable.immutableCopy();
        }

    }
    class Util
    {

        /**
         * Use this to construct a new nodeFormatContext from a string of nodeFormatContext in the form of:
         * Category1:ItemA,Category2:ItemB,Category3:ItemC
         */
        public static QItemContext getNodeContextFromString(String contextString, QMatrix table)
        {
            return NodeContext.nodeFormatContextFromString(contextString, table);
        }

        public static QItemContext getNodeContext(Collection<? extends QNode> nodes)
        {
            return NodeContext.getNodeContext(nodes);
        }
    }
    /**
     * Shared empty instance, typed as QItemContext so it offers no mutators.
     */
    QItemContext cEmptyContext = new NodeContext();
    Factory cFactory = new Factory();
}
