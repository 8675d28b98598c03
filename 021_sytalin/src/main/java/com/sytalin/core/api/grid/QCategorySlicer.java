package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * Slicer over a set of categories; selects items, one for each category
 * on the slicer axis.
 */
public interface QCategorySlicer extends QSlicedCategoryAxis, IXMLable, ILifecycleObject, IHasName.Single
{
    /**
     * Writes the items selected on this slicer into the coordinate for the given table.
     */
    void fillCoordinate(QMatrix table, XCoordinate.Mutable coord);

    void setSelectedItems(List<? extends QItem> selectedItems);

    /**
     * The flag says whether the item joins the current selection; getSelectedItem returns the
     * first when several are selected.
     */
    void setSelectedItem(QItem item, boolean addition);

    /**
     * @param category
     * @return Null if none. The first one if multiple.
     */
    QItem getSelectedItem(QCategory category);

    List<QItem> getSelectedItems();

    boolean isSelected(QItem item);

    void moveCategory(QCategory newCategory, int newOrdinal);

    /**
     * Inserts at the given ordinal; the one-argument overload picks the position itself.
     */
    void addCategory(QCategory newCategory, int newOrdinal);

    void addCategory(QCategory newCategory);

    void removeCategory(QCategory oldCategory);

    /**
     * @return Returns the categories for the given projection.
     */
    List<? extends QCategory> getCategories(QProjection fp);

    QFormatSource getFormatSource();

    /**
     * Slices are indexed from 0 to getSliceCount() - 1; setSlice makes one current and returns a
     * flag.
     */
    int getSliceCount();

    List<? extends QItem> getSlice(int idx);

    boolean setSlice(int idx);

    boolean isItemCollapsed(QItem item);

    interface Listener extends QHasCategories.Listener
    {
        void slicerSliceChanged(QCategorySlicer categorySlicer, QCategory category, QItem item);

        /**
         * Fired when the nodes of a category have changed.
         */
        void categoryNodesDidChange(QCategorySlicer categorySlicer_, QCategory category_);
    }
    /**
     * Empty bodies so a listener overrides only the events it needs.
     */
    class ListenerAdapter extends QHasCategories.ListenerAdapter implements QCategorySlicer.Listener
    {
        public void slicerSliceChanged(QCategorySlicer categorySlicer_, QCategory category_, QItem item_)
        {
        }

        public void categoryNodesDidChange(QCategorySlicer categorySlicer_, QCategory category_)
        {
        }
    }
}
