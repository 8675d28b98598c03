package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * Ordered categories along one axis of a projection, with a single mutable visibility flag.
 */
public interface QCategoryAxis extends QHasCategories, IXMLable, IHasVisibility.SingleMutable
{

    /**
     * Ordinal is the position on this axis; indexOf maps a category back to it.
     */
    QCategory getCategory(int ordinal);

    /**
     * Return the category that is "farthest in" from the origin, i.e.
     * closest to the cells.
     */
    QCategory leafCategory();

    /**
     * Return the category that is "farthest out" from the origin.
     */
    QCategory topCategory();

    /**
     * Return the index of the supplied category in this axis.
     */
    int indexOf(QCategory category);

    boolean hasCategory(QCategory category);

    QModel getModel();

    /**
     * Return count of leaf items on this axis.
     */
    int getLeafItemCount();

    /**
     * Returns the items at the given offset on this axis.
     */
    List<? extends QItem> getItemsAtOffset(int offset);

    /**
     * Reads this axis's part of the coordinate and returns the matching offset, the reverse of
     * fillCoordinateForOffset.
     */
    int getOffsetForCoordinate(XCoordinate coordinate);

    /**
     * Fill the appropriate part of the coordinate for this axis to be the
     * item context of the input index on this axis.
     */
    void fillCoordinateForOffset(XCoordinate.Mutable coord, int offset);

    QProjection getProjection();

    QFormatSource getFormatSource();
}
