package com.sytalin.core.api.grid;

import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

/**
 * The row or column axis of a QProjection.
 */
public interface QProjectionRowColumnAxis extends QCategoryAxis {

    /**
     * Flag indicating this axis is horizontal (on the x axis).
     *
     * @return true when the axis is on the X axis and false when it is on y.
     */
    public boolean isHorizontal();

    /**
     * Returns the number of non collapsed items this QProjectionRowColumnAxis contains.
     *
     * @return the number of non collapsed items this QProjectionRowColumnAxis contains
     */
    public int nonCollapsedItemCount();

    /**
     * Returns {@code true} if the item on this QProjectionRowColumnAxis at offset {@code offset} is collapsed.
     *
     * @param offset the offset to test
     * @return {@code true} if the item on this QProjectionRowColumnAxis at offset {@code offset} is collapsed
     */
    public boolean isOffsetCollapsed(final int offset);

    /**
     * Gets the coordinate at this offset along this axis.
     *
     * @param offset the offset of the node to return in this axis.
     * @return the coordinate at this offset along this axis.
     */
    public XCoordinate getCoordinateAtOffset(final int offset);

    /**
     * Fills the given XRange.Mutable object with the range for the given offset.
     *
     * @param mutable  the mutable to fill with a range
     * @param offset the offset of the node
     * @param count number of nodes in this range
     */
    public void fillRangeForOffset(final XRange.Mutable mutable, final int offset, final int count);

    /**
     * Gets the axis node at this offset along this axis.
     * @param offset the offset along this axis to get the node from
     * @return the axis node at this offset
     */
    public QAxisNode<? extends QItem> getAxisNodeAtOffset(final int offset);

    /**
     * Gets the depth of this axis.
     * @return the depth of this axis.
     */
    public int getDepth();

    /**
     * Returns the empty size of this axis.
     * @return the empty size
     */
    public int getEmptySize();

    /**
     * Sets the empty size of this axis.
     * @param emptySize the empty size
     */
    public void setEmptySize(int emptySize);

    /**
     * Returns the full name at the given index.
     * @param index given index
     * @return the full name at the given index
     */
    public String getFullNameAt(final int index);
}
