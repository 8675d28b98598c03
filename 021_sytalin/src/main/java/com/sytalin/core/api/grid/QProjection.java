package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.api.grid.range.QProjectionEmptyRange;
import com.sytalin.core.api.grid.range.QProjectionItemDescriptorRange;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IHasScale;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

/**
 * Defines the layout of a {@link QMatrix}. Determines how the categories of a
 * {@link QMatrix} are arranged in the rows, columns and pages.
 * <P>
 * The owner of a projection is an {@link IProjectionOwner}.
 */
public interface QProjection extends QHasProjectionProperties, ICanShowPageBreaks.Single, IHasAnonymousProperties, SubxPublicCloneable, IHasScale.SingleMutable, IHasName.SingleMutable, IFormatable, QHasCategorySlicer {
    /**
     * Registry of the factories producing projections, keyed by type name.
     */
    IFactoryRegistry<QProjection> cRegistry = new AbstractFactoryRegistry<QProjection>() {
        // Fills the registry with its built-in factories; each key is the type name a projection
        // factory is looked up by. A lookup finds a factory only under the exact string it was
        // registered with.
        @Override
        protected void prime() {
            // Type name for full projections, produced by the factory of QInternalFullProjection.
            register("com.sytalin.core.QProjection", QInternalFullProjection.cFactory);
            // Type name for partial projections, produced by the factory of
            // QInternalPartialProjection. Lookups match this string exactly as written, so it has
            // to stay character for character as it is.
            register("com.sytalin.core.QPartialProjecton", QInternalPartialProjection.cFactory);
        }

        // Every factory registered above has to produce a QProjection, since that is the type the
        // registry reports for what it hands out.
        public Class<QProjection> getProducedType() {
            return QProjection.class;
        }
    };

    /**
     * Permission checks on a projection. The string is the permission's name, and the Void
     * argument type means these checks carry nothing beyond the projection itself.
     */
    XPermission<QProjection, Void> cCanFormatProjection = XPermission.cFactory.create(QProjection.class, Void.class, "CanFormatProjection"); //$NON-NLS-1$
    XPermission<QProjection, Void> cCanSort = XPermission.cFactory.create(QProjection.class, Void.class, "CanSort"); //$NON-NLS-1$
    XPermission<QProjection, Void> cCanSetScale = XPermission.cFactory.create(QProjection.class, Void.class, "CanSetScale"); //$NON-NLS-1$ 
    XPermission<QProjection, Void> cCanFilter = XPermission.cFactory.create(QProjection.class, Void.class, "CanFilter"); //$NON-NLS-1$ 
    XPermission<QProjection, Void> cCanToggleHideCategoryTiles = XPermission.cFactory.create(QProjection.class, Void.class, "CanToggleHideCategoryTiles"); //$NON-NLS-1$
    /**
     * Unlike the others, this permission carries a QRowAxis.Mode, so the check can depend on which
     * mode is being asked for.
     */
    XPermission<QProjection, QRowAxis.Mode> cCanSetMode = XPermission.cFactory.create(QProjection.class, QRowAxis.Mode.class, "CanSetMode"); //$NON-NLS-1$

    /**
     * Get the Matrix this QProjection references.
     * @return The Matrix this QProjection references.
     */
    QMatrix getMatrix();

    /**
     * Provides the Projection's QProjectionNodeRange object via its identifier.
     *
     * @param id - a Identifier of a QProjectionNodeRange object.
     * @return The instance of QProjectionNodeRange with the given id.
     */
    QProjectionNodeRange getNodeRange(String id);

    /**
     * Get the rows axis for the Matrix of this QProjection.
     * @return The rows axis for the Matrix of this QProjection.
     */
    QRowAxis getRowAxis();

    /**
     * Get the column axis for the Matrix of this QProjection.
     * @return The column axis for the Matrix of this QProjection.
     */
    QColumnAxis getColumnAxis();

    /**
     * Get the page axis for the Matrix of this QProjection.
     * @return The page axis for the Matrix of this QProjection.
     */
    QProjectionPageAxis getPageAxis();

    /**
     * Gets the scale of this QProjection.
     *
     * @return The scale of this QProjection.
     */
    double getScale();

    /**
     * Returns {@code true} if the page shown is the page containing the given cell coordinates,
     * {@code false} otherwise.
     */
    boolean isPageShowing(XCoordinate location);

    /**
     * Returns whether we are currently showing notes or not.
     *
     * @return Whether we are currently showing notes or not.
     */
    @Override
    boolean isShowingNotes();

    /**
     * Returns whether we are currently showing page breaks or not.
     *
     * @return Whether we are currently showing page breaks or not.
     */
    boolean isShowingPageBreaks();

    /**
     * Returns {@code true} if we want to hide collapsed rows or columns in projection
     */
    @Override
    boolean isHideCollapsed();

    /**
     * Returns {@code true} if we want to hide category tiles in projection
     */
    @Override
    boolean isHideCategoryTiles();

    /**
     * Checks if the given category can be moved to the given axis.
     * @param category The {@link QCategory} to check.
     * @param destinationAxis The destination {@link QCategoryAxis axis}.
     * @return {@code true} if the category can be moved to the destination axis.
     * @see #moveCategory(QCategory, QCategoryAxis)
     * @see #moveCategory(QCategory, QCategoryAxis, int)
     */
    boolean canMoveCategory(final QCategory category, final QCategoryAxis destinationAxis);

    /**
     * Moves a category. Category should already exist in this QProjection.
     *
     * @param category The Category to move.
     * @param newAxis The target Axis for the category
     * @see #moveCategory(QCategory, QCategoryAxis, int)
     * @see #canMoveCategory(QCategory, QCategoryAxis)
     * @see #linkCategory(QCategory, QCategoryAxis, int, QFormatSource)
     */
    void moveCategory(final QCategory category, final QCategoryAxis newAxis);

    /**
     * Moves a category to the given position of the given axis.
     *
     * @param category The Category to move.
     * @param axis The axis to which to move the category.
     * @param position The index on the axis where the category is to be placed.
     * @see #moveCategory(QCategory, QCategoryAxis)
     * @see #linkCategory(QCategory, QCategoryAxis, int, QFormatSource)
     * @see #canMoveCategory(QCategory, QCategoryAxis)
     */
    void moveCategory(final QCategory category, final QCategoryAxis axis, final int position);

    /**
     * Returns the QCategoryAxis which a given node is on.
     *
     * @param node The QNode to find the axis for.
     * @return The QCategoryAxis which a given node is on.
     * @see #moveCategory(QCategory, QCategoryAxis)
     */
    QCategoryAxis getAxisOf(QNode node);

    /**
     * Gets the format for the given category.
     *
     * @param category The category whose format you want to retrieve.
     * @return The QCategoryFormat for the given category.
     * @see #getSecondaryFormatFor(QCategory)
     * @see #getDescriptorFormat(QItemDescriptor)
     */
    QCategoryFormat getCategoryFormatFor(QCategory category);

    /**
     * Gets the secondary size info such as the width of a column or hight of a row, etc.
     *
     * @param category the category of interest
     * @return the secondary size format.
     * @see #getSecondaryFormatFor(QCategory, boolean)
     * @see #getCategoryFormatFor(QCategory)
     */
    QHasSecondarySizeInfo getSecondaryFormatFor(QCategory category);

    /**
     * Gets the secondary size info such as the width of a column or hight of a row, etc.
     *
     * @param category the category of interest
     * @param create <code>true</code> if this method should create the size
     *        format if the format doesn't exist.
     *
     * @return the secondary size format.
     * @see #getSecondaryFormatFor(QCategory)
     * @see #getCategoryFormatFor(QCategory)
     */
    QHasSecondarySizeInfo getSecondaryFormatFor(QCategory category, boolean create);

    /**
     * Returns true if the one can filter this projection.
     *
     * @return true if the one can filter this layout.
     * @see #canRestoreFilters()
     * @see #canClearFilters()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #getFilters()
     */
    boolean canFilter();

    /**
     * Adds a ISpreadsheetFilter to this projection.
     *
     * @param filter The filter to add.
     * @see #canFilter()
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #restoreFilters()
     * @see #canRestoreFilters()
     * @see #clearFilters()
     * @see #canClearFilters()
     * @see #getFilters()
     */
    void addFilter(ISpreadsheetFilter filter);

    /**
     * Removes a ISpreadsheetFilter from this projection.
     *
     * @param filter The filter to remove.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #restoreFilters()
     * @see #canRestoreFilters()
     * @see #clearFilters()
     * @see #canClearFilters()
     * @see #getFilters()
     */
    void removeFilter(ISpreadsheetFilter filter);

    /**
     * Returns the current filters.
     * @return the current filters.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #restoreFilters()
     * @see #clearFilters()
     * @see #canClearFilters()
     */
    List<ISpreadsheetFilter> getFilters();

    /**
     * Checks by filter class, not by the filter object.
     */
    boolean hasFilter(XCoordinate in_item, Class<?> in_filter);

    /**
     * Whether the permissions allow sorting this projection.
     */
    boolean canSort();

    /**
     * Removes all filters from this projection.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #restoreFilters()
     * @see #canRestoreFilters()
     * @see #getFilters()
     * @see #canClearFilters()
     */
    void clearFilters();

    /**
     * Allows the UI to determine if filters can be removed as a single operation.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #clearFilters()
     * @see #getFilters()
     * @see #restoreFilters()
     * @see #canRestoreFilters()
     */
    boolean canClearFilters();

    /**
     * Re-applies the filters of this projection.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #canClearFilters()
     * @see #getFilters()
     * @see #clearFilters()
     * @see #canRestoreFilters()
     */
    void restoreFilters();

    /**
     * Allows the UI to determine if filters can be re-applied.
     * @see #canFilter()
     * @see #addFilter(ISpreadsheetFilter)
     * @see #removeFilter(ISpreadsheetFilter)
     * @see #canClearFilters()
     * @see #clearFilters()
     * @see #getFilters()
     * @see #restoreFilters()
     */
    boolean canRestoreFilters();

    /**
     * Whether batch updating is in progress.
     * @return true if batch updating is in progress
     */
    boolean isInBatchUpdate();

    /**
     * Sets the secondary size of a give node on the either the row or column axis.
     * @param node the node to set
     * @param size the secondary size
     * @param isRow {@code true} to set the rowSize of the node
     * @see #getSecondarySize(QNode, boolean)
     */
    void setSecondarySize(QNode node, int size, boolean isRow);

    /**
     * Gets the secondary size of a give node on the either the row or column axis.
     * @param node the node to query
     * @param isRow {@code true} to get the rowSize of the node
     * @return the secondary size
     * @see #setSecondarySize(QNode, int, boolean)
     */
    int getSecondarySize(QNode node, boolean isRow);

    /**
     * The projection's owner, of the IProjectionOwner type named in the interface description.
     */
    IProjectionOwner getOwner();

    /**
     * Collapses all ranges other than the given one.
     */
    void collapseAllOther(QProjectionNodeRange range);

    /**
     * Descriptors are named by plain strings within a category; isItemDescriptorVisible reads back
     * what this sets for the same category and name.
     */
    void setItemDescriptorVisible(QCategory category, String descriptor, boolean visible);

    boolean isItemDescriptorVisible(QCategory category, String descriptor);

    /**
     * Takes a List so callers can give the names in order, while getVisibleItemDescriptors returns
     * a Collection that promises no order.
     */
    void setVisibleItemDescriptors(QCategory category, List<String> descriptors);

    Collection<String> getVisibleItemDescriptors(QCategory category);

    /**
     * Takes an axis and position like moveCategory(QCategory, QCategoryAxis, int), plus the
     * QFormatSource to use; unlinkCategory is its counterpart. The moveCategory docs link here
     * because moveCategory expects the category to already be in the projection.
     */
    void linkCategory(QCategory category, QCategoryAxis axis, int position, QFormatSource formatSource);

    void unlinkCategory(QCategory category);

    /**
     * Format lookup from an axis node; the overloads below take the node and its QItemContext
     * separately instead.
     */
    QHasNodeFormat.SingleMutable getNodeFormat(QAxisNode<? extends QNode> axisNode);

    QHasNodeFormat.SingleMutable getNodeFormat(QNode node, QItemContext context);

    /**
     * The create flag has the same role as on getSecondaryFormatFor(QCategory, boolean): true asks
     * for the format to be made when none exists yet.
     */
    QHasNodeFormat.SingleMutable getNodeFormat(QNode node, QItemContext context, boolean create);

    QItemDescriptorFormat getDescriptorFormat(QItemDescriptor descriptor);

    /**
     * Same create flag as getNodeFormat(QNode, QItemContext, boolean), applied to the format of a
     * single item descriptor.
     */
    QItemDescriptorFormat getDescriptorFormat(QItemDescriptor descriptor, boolean create);

    /**
     * Narrows the clone from SubxPublicCloneable to QProjection so callers need no cast.
     */
    QProjection clone();

    /**
     * Whether an item is collapsed depends on the context it appears in, so the same item can give
     * different answers in different places.
     */
    boolean isItemAutoCollapsed(QItem item, QItemContext context);

    /**
     * These getters are redeclared from inherited interfaces; the override annotation makes the
     * compiler fail if an inherited declaration is removed.
     */
    @Override
    boolean isHideEmptyRows();

    @Override
    boolean isHideEmptyColumns();

    void expandAllNodes();

    @Override
    boolean isDrawDefaultLines();

    @Override
    boolean isRowHeaderVisible();

    @Override
    boolean isColumnHeaderVisible();

    /**
     * Axis synchronization flag of this projection.
     */
    boolean isSynchronizedOnAxis();

    /**
     * Format source of the projection, of the same type that linkCategory takes for a category.
     */
    QFormatSource getFormatSource();

    /**
     * Read-only default node format, unlike the SingleMutable formats from getNodeFormat.
     */
    QHasNodeFormat.Single getDefaultNodeFormat();

    /**
     * Row and column here are grid cell indices, as in getCellBounds and createCellRange.
     */
    boolean isCellCollapsed(int row, int column);

    /**
     * Maps a model coordinate to a grid cell; getCellAt does the same from an AWT Point.
     */
    RowColumn getCellForLocation(XCoordinate location);

    /**
     * Returns a coordinate object for each call. fillCoordinate writes into a caller-supplied
     * mutable instead, so a loop over many cells can reuse a single object.
     */
    XCoordinate getCoordinateAt(int row, int column);

    /**
     * Fills the given coordinate with the location of the given cell.
     */
    XCoordinate.Mutable fillCoordinate(XCoordinate.Mutable coordinate, int row, int column);

    /**
     * Bounds of a single cell; the three-argument form lets the caller choose whether collapsed
     * cells are counted.
     */
    Rectangle getCellBounds(int row, int column);

    /**
     * includeCollapsed decides whether collapsed rows and columns are taken into account when the
     * rectangle is worked out.
     */
    Rectangle getCellBounds(int row, int column, boolean includeCollapsed);

    /**
     * Inverse direction of getCellBounds: from a point to the cell whose rectangle holds it.
     */
    RowColumn getCellAt(Point location);

    /**
     * Node ranges can be built from an engine QNodeRange, from nothing, from one axis node, or
     * from two nodes spanning from one to the other.
     */
    QProjectionNodeRange createNodeRange(QNodeRange nodeRange);

    QProjectionNodeRange createNodeRange();

    QProjectionNodeRange createNodeRange(QAxisNode<? extends QNode> axisNode);

    QProjectionNodeRange createNodeRange(QNode from, QNode to);

    /**
     * Single cell range; the four-argument form covers rowCount by columnCount cells, starting at
     * row and column.
     */
    QProjectionCellRange createCellRange(int row, int column);

    /**
     * Example: row 2, column 3, rowCount 2, columnCount 4 covers rows 2 to 3 and columns 3 to 6.
     */
    QProjectionCellRange createCellRange(int row, int column, int rowCount, int columnCount);

    /**
     * The descriptor is named by the same plain string used by setItemDescriptorVisible.
     */
    QProjectionItemDescriptorRange createItemDescriptorRange(QAxisNode<? extends QItem> axisNode, String descriptor);

    /**
     * Factory for the empty range type, used where a range object is needed but no cells are
     * covered.
     */
    QProjectionEmptyRange createEmptyRange();

    /**
     * Narrower than getAxisOf: the result is typed as a row or column axis, which gives access to
     * offsets, collapsing and depth.
     */
    QProjectionRowColumnAxis getRowColumnAxis(QNode node);

    /**
     * Events about a projection; sender is always the projection that changed. Most changes come
     * as a Will/Did pair around the change. itemsDidRemove gets no offset or count, so a listener
     * that needs them has to keep the values from itemsWillRemove.
     */
    interface Listener extends IPropertyObject.Mutable.Listener {
        /**
         * Every event has an empty default, so a listener implements only those it handles.
         */
        @Override
        public default <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue) {}

        /**
         * Called when a projections layout changes.
         * @param sender the source of this event.
         */
        public default void sheetLayoutChanged(final QProjection sender) {}

        /**
         * Called when a projections page changes.
         * @param sender The source of this event.
         * @param pageCategory the page category on which the current page changed
         * @param pageItem the new page item.
         */
        public default void sheetPageChanged(final QProjection sender, final QCategory pageCategory, final QItem pageItem) {}

        /**
         * Called when the values in cells of the spreadsheet change.
         * @param sender The source of this event.
         */
        public default void cellValuesChanged(final QProjection sender) {}

        /**
         * Called when a node has its name changed.
         * @param sender The source of this event.
         * @param node the node affected.
         */
        public default void nodeNameChanged(final QProjection sender, final QNode node) {}

        /**
         * Called when a node has its format changed.
         * @param sender The source of this event.
         * @param node The node affected.
         */
        public default void nodeFormatChanged(final QProjection sender, final QNode node) {}

        /**
         * Called when ranges are about to collapse.
         * @param sender the source of this event.
         * @param axis the axis this event occurred about.
         */
        public default void rangesWillCollapse(final QProjection sender, final QCategoryAxis axis) {}

        /**
         * Called when ranges have collapsed.
         * @param sender the source of this event.
         * @param axis the axis this event occurred about.
         */
        public default void rangesDidCollapse(final QProjection sender, final QCategoryAxis axis) {}

        /**
         * Called when ranges are about to be expanded.
         * @param sender the source of this event.
         * @param axis the axis this event occurred about.
         */
        public default void rangesWillExpand(final QProjection sender, final QCategoryAxis axis) {}

        /**
         * Called when ranges have been expanded.
         * @param sender the source of this event.
         * @param axis the axis this event occurred about.
         */
        public default void rangesDidExpand(final QProjection sender, final QCategoryAxis axis) {}

        /**
         * Called when a contiguous set of items of a category is about to be
         * added.
         * @param sender the source of this event.
         * @param category The category that will have items added.
         * @param offset The offset in the category's axis.
         * @param count The number of items to be added.
         * @see #itemsDidAdd
         */
        public default void itemsWillAdd(final QProjection sender, final QCategory category, final int offset, final int count) {}

        /**
         * Called when a contiguous set of items of a category has been
         * added.
         * @param sender the source of this event.
         * @param category The category that had items added.
         * @param offset The offset in the category's axis.
         * @param count The number of items added.
         * @see #itemsWillAdd
         */
        public default void itemsDidAdd(final QProjection sender, final QCategory category, final int offset, final int count) {}

        /**
         * Called when a number of contiguous items of a category are about to be
         * removed.
         * @param sender the source of this event.
         * @param category The category from which items will be removed.
         * @param offset The offset about to be removed
         * @param count the number of items about the be removed
         * @see #itemsDidRemove
         */
        public default void itemsWillRemove(final QProjection sender, final QCategory category, final int offset, final int count) {}

        /**
         * Called when items of a category have been removed.
         * @param sender the source of this event.
         * @param category The category from which items were removed.
         * @see #itemsWillRemove
         */
        public default void itemsDidRemove(final QProjection sender, final QCategory category) {}

        /**
         * Called when a contiguous set of items of a category is about to be moved.
         * @param sender the source of this event.
         * @param category the category on which this event occurred.
         * @param offset the offset the items are moved from.
         * @param size the number of items moved.
         * @see #itemsDidMove
         */
        public default void itemsWillMove(final QProjection sender, final QCategory category, final int offset, final int size) {}

        /**
         * Called when a contiguous set of items of a category have been moved.
         * @param sender the source of this event.
         * @param category the category on which this event occurred.
         * @param offset the offset the items were moved to.
         * @param size the number of items moved.
         * @see #itemsWillMove
         */
        public default void itemsDidMove(final QProjection sender, final QCategory category, final int offset, final int size) {}

        /**
         * Called when the descriptors of a category have changed.
         * @param sender the source of this event.
         * @param category The category affected.
         */
        public default void descriptorsChanged(final QProjection sender, final QCategory category) {}

        /**
         * Called when a category is about to be added to the layout
         * @param sender the source of this event.
         * @param category the category being added.
         */
        public default void categoryWillAdd(final QProjection sender, final QCategory category) {}

        /**
         * Called when a category has been added to the layout
         * @param sender the source of this event.
         * @param category the category being added.
         */
        public default void categoryDidAdd(final QProjection sender, final QCategory category) {}

        /**
         * Called when a category is about to be removed from the layout
         * @param sender the source of this event.
         * @param category the category being removed.
         */
        public default void categoryWillRemove(final QProjection sender, final QCategory category) {}

        /**
         * Called when a category has been removed from this layout
         * @param sender the source of this event.
         * @param category the category being removed.
         */
        public default void categoryDidRemove(final QProjection sender, final QCategory category) {}

        /**
         * Called when a category is about to be moved in the layout
         * @param sender the source of this event.
         * @param category The category being moved.
         * @param originalAxis The original axis for the category that is being moved.
         * @param targetAxis The axis to which this category is being moved.
         * @param index The index in the target axis where the category is being moved.
         */
        public default void categoryWillMove(final QProjection sender, final QCategory category, final QCategoryAxis originalAxis, final QCategoryAxis targetAxis, final int index) {}

        /**
         * Called when a category has been moved in the layout
         * @param sender the source of this event.
         * @param category The category being moved.
         * @param formerAxis The old axis for the category that was moved.
         * @param newAxis The axis to where this category was moved.
         * @param index The index in newAxis where the category was moved.
         */
        public default void categoryDidMove(final QProjection sender, final QCategory category, final QCategoryAxis formerAxis, final QCategoryAxis newAxis, final int index) {}

        /**
         * Called when the sort has changed.
         * @param sender the source of this event.
         */
        public default void sortChanged(final QProjection sender) {}

        /**
         * Called when the filter results have changed.
         * @param sender the source of this event.
         */
        public default void filterResultsChanged(final QProjection sender) {}

        /**
         * Called when the set of filters is changed.
         * @param sender the source of this event.
         */
        public default void filterSetChanged(final QProjection sender) {}
    }

    /**
     * No-op implementation of every Listener method, so a subclass overrides only the events it
     * handles. Any method added to Listener needs a matching empty body here, or this class stops
     * compiling.
     */
    class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements QProjection.Listener {
        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#sheetLayoutChanged(com.sytalin.core.api.grid.QProjection)
         */
        @Override
        public void sheetLayoutChanged(final QProjection sender) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#sheetPageChanged(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, com.sytalin.engine.api.QItem)
         */
        @Override
        public void sheetPageChanged(final QProjection sender, final QCategory pageCategory, final QItem pageItem) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#cellValuesChanged(com.sytalin.core.api.grid.QProjection)
         */
        @Override
        public void cellValuesChanged(final QProjection sender) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#nodeNameChanged(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QNode)
         */
        @Override
        public void nodeNameChanged(final QProjection sender, final QNode node) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#nodeFormatChanged(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QNode)
         */
        @Override
        public void nodeFormatChanged(final QProjection sender, final QNode node) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#rangesWillCollapse(com.sytalin.core.api.grid.QProjection, com.sytalin.core.api.grid.QCategoryAxis)
         */
        @Override
        public void rangesWillCollapse(final QProjection sender, final QCategoryAxis axis) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#rangesDidCollapse(com.sytalin.core.api.grid.QProjection, com.sytalin.core.api.grid.QCategoryAxis)
         */
        @Override
        public void rangesDidCollapse(final QProjection sender, final QCategoryAxis axis) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#rangesWillExpand(com.sytalin.core.api.grid.QProjection, com.sytalin.core.api.grid.QCategoryAxis)
         */
        @Override
        public void rangesWillExpand(final QProjection sender, final QCategoryAxis axis) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#rangesDidExpand(com.sytalin.core.api.grid.QProjection, com.sytalin.core.api.grid.QCategoryAxis)
         */
        @Override
        public void rangesDidExpand(final QProjection sender, final QCategoryAxis axis) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsWillAdd(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, int, int)
         */
        @Override
        public void itemsWillAdd(final QProjection sender, final QCategory category, final int offset, final int count) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsDidAdd(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, int, int)
         */
        @Override
        public void itemsDidAdd(final QProjection sender, final QCategory category, final int offset, final int count) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsWillRemove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, int, int)
         */
        @Override
        public void itemsWillRemove(final QProjection sender, final QCategory category, final int offset, final int count) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsDidRemove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void itemsDidRemove(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsWillMove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, int, int)
         */
        @Override
        public void itemsWillMove(final QProjection sender, final QCategory category, final int offset, final int size) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#itemsDidMove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, int, int)
         */
        @Override
        public void itemsDidMove(final QProjection sender, final QCategory category, final int offset, final int size) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#descriptorsChanged(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void descriptorsChanged(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryWillAdd(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void categoryWillAdd(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryDidAdd(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void categoryDidAdd(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryWillRemove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void categoryWillRemove(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryDidRemove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory)
         */
        @Override
        public void categoryDidRemove(final QProjection sender, final QCategory category) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryWillMove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory, com.sytalin.core.api.grid.QCategoryAxis, com.sytalin.core.api.grid.QCategoryAxis, int)
         */
        @Override
        public void categoryWillMove(final QProjection sender, final QCategory category, final QCategoryAxis originalAxis, final QCategoryAxis targetAxis, final int index) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#categoryDidMove(com.sytalin.core.api.grid.QProjection, com.sytalin.engine.api.QCategory,com.sytalin.core.api.grid.QCategoryAxis, com.sytalin.core.api.grid.QCategoryAxis, int)
         */
        @Override
        public void categoryDidMove(final QProjection sender, final QCategory category, final QCategoryAxis originalAxis, final QCategoryAxis targetAxis, final int index) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#sortChanged(com.sytalin.core.api.grid.QProjection)
         */
        @Override
        public void sortChanged(final QProjection sender) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#filterResultsChanged(com.sytalin.core.api.grid.QProjection)
         */
        @Override
        public void filterResultsChanged(final QProjection sender) {
        }

        /**
         * @see com.sytalin.core.api.grid.QProjection.Listener#filterSetChanged(com.sytalin.core.api.grid.QProjection)
         */
        @Override
        public void filterSetChanged(final QProjection sender) {
        }
    }
}
