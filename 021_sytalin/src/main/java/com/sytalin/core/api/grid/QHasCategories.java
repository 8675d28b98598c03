/*
 * Describes an object holding a list of a matrix's categories that notifies listeners as
 * categories are added or removed. Listener calls come in will/did pairs around each add and
 * remove, passing the category and its ordinal, plus a general didChange. ListenerAdapter gives
 * empty bodies, so a listener overrides only the calls it needs. Two permission constants gate
 * taking a category off such an object and placing one on a given axis.
 */
package com.sytalin.core.api.grid;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.permission.XPermission;

import java.util.List;

/**
 * Object that holds a set of categories of a matrix.
 */
public interface QHasCategories extends INotifier
{
    List<? extends QCategory> getCategories();

    QMatrix getMatrix();

    interface Listener extends IListener
    {
        void willAddCategory(QHasCategories source, QCategory c, int ordinal);

        void didAddCategory(QHasCategories source, QCategory c, int ordinal);

        void willRemoveCategory(QHasCategories source, QCategory c, int ordinal);

        void didRemoveCategory(QHasCategories source, QCategory c, int ordinal);

        void didChange(QHasCategories source);
    }

    /**
     * Empty implementations; the parameter named offset here receives the value that Listener
     * declares as ordinal.
     */
    class ListenerAdapter implements Listener
    {
        public void didChange(QHasCategories source)
        {
        }

        public void didAddCategory(QHasCategories source, QCategory c, int offset)
        {
        }

        public void willRemoveCategory(QHasCategories source, QCategory c, int offset)
        {
        }

        public void willAddCategory(QHasCategories source, QCategory c, int offset)
        {
        }

        public void didRemoveCategory(QHasCategories source, QCategory c, int offset)
        {
        }
    }
    /**
     * Permission to remove a category from this object, e.g. to move it elsewhere.
     */
    XPermission<QHasCategories, Void> cCanRemoveCategoryFromAxis = XPermission.cFactory.create(QHasCategories.class, Void.class,
            "CanMoveCategoryTiles");
    /**
     * Permission to put a category on the given axis.
     */
    XPermission<QHasCategories, QCategoryAxis> cCanPutCategoryOnAxis = XPermission.cFactory.create(QHasCategories.class, QCategoryAxis.class,
            "CanPutCategoryOnAxis");
}
