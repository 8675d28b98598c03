/*
 * Caches, for each item along a projection axis, its pixel start location and size, which items
 * are collapsed, their line styles and a few totals, and rebuilds all of it lazily once marked
 * stale. A rebuild runs CacheVisitor depth-first over the axis nodes. Its before- and
 * after-children callbacks keep collapse and page-break flags on stacks, while leaves advance a
 * running pixel location; the finished arrays then replace the State in a single assignment.
 * Nearly every read goes through read(), which takes the axis read lock and calls ensureCache
 * first, so clear() only sets a flag and the next read does the rebuild. Page-break items store
 * their location as -(location + 1).
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.Span;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.collection.Searchable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Stack;
import java.util.stream.IntStream;

class LegacyProjectionAxisCache implements ProjectionAxisCache {

    ProjectionAxis axis;
    /**
     * Starts true so the first read builds the cache; clear() sets it again, and only a successful
     * rebuild resets it.
     */
    boolean stale = true;
    /**
     * Stands in until the first rebuild; a failed rebuild leaves whatever State was there before.
     */
    State state = new State(0);

    /**
     * Snapshot of all cached per-item data; ensureCache fills a new one completely before it
     * replaces the current one.
     */
    class State {
        /**
         * Start offset of each item, or -(offset + 1) when the item carries a page break; a
         * page-break item at 120 is stored as -121.
         */
        int[] locations;
        /**
         * Size of each item in pixels, including its trailing line; collapsed items are 0 unless
         * they hold a collapsed indicator.
         */
        short[] dimensions;
        int nonCollapsedItemCount;
        int nonCollapsedNodeCount;
        /**
         * End of the laid-out axis, including outline headers and collapsed indicators that belong
         * to no item's start.
         */
        int totalSize;
        boolean hasHiddenItems;
        /**
         * Bit i is set when item i is collapsed.
         */
        BitSet collapsedCache;
        Int2ObjectMap<QSpreadsheetLineStyle> lineStyles = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

        /**
         * Creates an all-zero snapshot for length items; the empty-axis path writes index 0, so it
         * needs length of at least 1.
         */
        State(final int length) {
            this.nonCollapsedItemCount = 0;
            this.nonCollapsedNodeCount = 0;
            this.locations = new int[length];
            this.dimensions = new short[length];

            Arrays.fill(locations, 0);
            Arrays.fill(dimensions, (short) 0);
            lineStyles.clear();

            this.hasHiddenItems = false;
            this.collapsedCache = new BitSet(length);
        }
    }

    LegacyProjectionAxisCache(final ProjectionAxis axis) {
        this.axis = axis;
    }

    /**
     * Counts consecutive failed rebuilds and is reset to 0 after a successful one.
     */
    volatile int tries = 0;

    /**
     * While stale, itemCount() multiplies the item counts of all categories, so an axis with no
     * categories gets length 1.
     */
    private void ensureCache() {
        if (stale) {
            // Axis changed! Recreate the cache!
            final State newState = new State(itemCount());
            final int length = itemCount();
            if (!axis.getCategories().isEmpty()) {
                try {
                    TaskProgress.beginTask(Messages.getString("ProjectionAxisCache_ProgressPanelStatus")); //$NON-NLS-1$
                    final CacheVisitor visitor = new CacheVisitor(length);
                    TaskProgress.update(0);
                    // The visitor fills its own arrays, so the current state stays readable until
                    // the swap below.
                    axis.simpleVisitNodes(visitor);
                    // Places a collapsed indicator still pending after the last node.
                    visitor.finish();
                    newState.locations = visitor.locations;
                    newState.dimensions = visitor.dimensions;
                    newState.nonCollapsedItemCount = visitor.nonCollapsedItemCount;
                    newState.nonCollapsedNodeCount = visitor.nonCollapsedNodeCount;
                    newState.lineStyles = visitor.lineStyles;
                    newState.totalSize = visitor.currentLocation;
                    newState.hasHiddenItems = visitor.hasHiddenItems;
                    newState.collapsedCache = visitor.collapseCache;
                } catch (final Exception e) {
                    // tries++ compares the old value, so failures seen at counts 0 through 3 are
                    // reported softly and the fifth consecutive failure throws.
                    if (tries++ > 3) {
                        throw new RuntimeException("Repopulating cache failed!", e);
                    } else {
                        SoftException.raise(getClass(), e); // rebuild and try again.
                        if(state == null)
                            state = new State(0);
                        // stale stays true, so the next read attempts the rebuild again.
                        return; // don't update stale or state!
                    }
                } finally {
                    TaskProgress.endTask();
                }

            } else {
                // empty axis -- special case
                newState.locations[0] = 0;
                // One placeholder item of the axis's empty size stands in for the missing
                // categories and counts as one visible item and node.
                newState.dimensions[0] = (short) axis.getEmptySize();
                newState.totalSize = (short) axis.getEmptySize();
                newState.nonCollapsedItemCount = 1;
                newState.nonCollapsedNodeCount = 1;
                newState.collapsedCache = new BitSet();
            }
            // replace old state
            tries = 0;
            // The new snapshot replaces the old one in a single assignment, after all its fields
            // are set.
            state = newState;
            stale = false;
        }
    }

    /**
     * Most reads come through here, directly or via another method; itemCount, clear, isStale and
     * readConsistent do not.
     */
    private <T> T read(final IOperation<T> op) {
        return axis.readLock(() -> {
            ensureCache();
            return op.perform();
        });
    }

    @Override
    public int findOffset(final int position) {
        // Maps a pixel position to the index of the item covering it: -1 before the first item,
        // the last index at or past totalSize, otherwise a binary search over start locations.
        return read(() -> {
            int offset;
            if (position < getItemLocation(0)) {
                offset = -1; // Before the start
            } else if (position >= state.totalSize) {
                offset = itemCount() - 1; // After the end
            } else { // In the table
                offset = BinarySearch.search(new SearchableAdaptor(), position);
            }
            // back it up just in case it's a zero-height label
            while (offset > 0 && getItemLocation(offset - 1) == position) {
                offset--;
            }
            return offset;
        });
    }

    @Override
    public void clear() {
        // Only flags the cache; the rebuild happens on the next read.
        axis.readLock((VoidOperation) () -> LegacyProjectionAxisCache.this.stale = true);
    }

    @Override
    public int itemCount() {
        return axis.readLock(() -> {
            if (stale) {
                // this value is only ever read as the length, so we calculate it only
                // when needed.
                return axis.getCategories().stream().mapToInt(n -> n.getItemCount()).reduce(1, (x, y) -> x * y);
            } else {
                return state.locations.length;
            }
        });
    }

    @Override
    public int nonCollapsedNodeCount() {
        return read(() -> state.nonCollapsedNodeCount);
    }

    @Override
    public int nonCollapsedItemCount() {
        return read(() -> state.nonCollapsedItemCount);
    }

    @Override
    public int getItemSize(final int index) {
        return read(() -> (int) state.dimensions[index]);
    }

    @Override
    public int getItemLocation(final int index) {
        return read(() -> {
            final int location = state.locations[index];
            // Decodes the page-break encoding: a stored -121 yields 120.
            if (location < 0) {
                return -location - 1;
            }
            return location;
        });
    }
    
    @Override
    public boolean isPageBreak(final int index) {
        return read(() -> {
            // Only a negative stored value marks a page break, so a page break at location 0 is
            // stored as -1.
            return state.locations[index] < 0;
        });
    }

    @Override
    public int getItemEndLocation(final int index) {
        return read(() -> getItemLocation(index) + getItemSize(index));
    }

    @Override
    public int getTotalSize() {
        return read(() -> state.totalSize);
    }

    @Override
    public boolean isCollapsed(final int index) {
        return read(() -> state.collapsedCache.get(index));
    }
    
    @Override
    public boolean isCollapsed(final int from, final int to) {
        // Inclusive range; an empty range (from > to) yields true because allMatch on an empty
        // stream is true.
        return read(() -> IntStream.rangeClosed(from, to).allMatch(state.collapsedCache::get));
    }

    @Override
    public QSpreadsheetLineStyle getLineStyle(final int index) {
        return read(() -> state.lineStyles.get(index));
    }

    @Override
    public int findNextNonCollapsedOffset(final int startIndex) {
        return read(() -> {
            // Skips the run of collapsed items right after startIndex without testing startIndex
            // itself; -1 means the run reaches the last item.
            int next = findLastCollapsedOffset(startIndex) + 1;
            if (next == state.dimensions.length) {
                next = -1;
            }
            return next;
        });
    }

    @Override
    public int findPreviousNonCollapsedOffset(final int startIndex) {
        // One before the run of collapsed items that precedes startIndex, so -1 when that run
        // reaches index 0 or startIndex is 0.
        return findFirstCollapsedOffset(startIndex) - 1;
    }

    @Override
    public int findFirstCollapsedOffset(final int offset) {
        return read(() -> {
            int firstCollapsed = offset;
            // Tests only items before offset, never offset itself.
            while (firstCollapsed > 0 && isCollapsed(firstCollapsed - 1)) {
                firstCollapsed--;
            }
            return firstCollapsed;
        });
    }

    @Override
    public int findLastCollapsedOffset(final int offset) {
        return read(() -> {
            int lastCollapsed = offset;
            while (lastCollapsed < state.dimensions.length - 1 && isCollapsed(lastCollapsed + 1)) {
                lastCollapsed++;
            }
            return lastCollapsed;
        });
    }

    @Override
    public int findFirstNonCollapsedOffset() {
        // Starting at -1 makes the scan begin with item 0; -1 comes back when every item is
        // collapsed.
        return findNextNonCollapsedOffset(-1);
    }

    @Override
    public int findLastNonCollapsedOffset() {
        // Starting one past the end makes the scan begin with the last item.
        return read(() -> findPreviousNonCollapsedOffset(state.dimensions.length));
    }

    /**
     * Lays the axis out in one depth-first pass: visitBeforeChildren and visitAfterChildren
     * bracket each node, visitLeaf handles items in order, and index counts leaves so it matches
     * item positions. An explicitly collapsed node leaves its items at size 0 and sets
     * needsCollapsedIndicator. The indicator is later written into the slot of a collapsed item
     * next to the run.
     */
    private class CacheVisitor implements SimpleAxisVisitor {
        int[] locations;
        short[] dimensions;
        int nonCollapsedItemCount;
        int nonCollapsedNodeCount;
        Int2ObjectMap<QSpreadsheetLineStyle> lineStyles = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());
        final double length;
        final int progressIncrement;
        /**
         * Index of the last leaf visited, -1 before the first one.
         */
        int index = -1;
        /**
         * Last item given a nonzero size, whose trailing line visitAfterChildren may restyle.
         */
        int lastVisibleIndex = -1;
        /**
         * Thickness of the line most recently added to a slot, kept so visitAfterChildren can
         * subtract it again.
         */
        int lastLineStyleHeight;
        int currentLocation = 0;
        /**
         * True inside a collapsed node; it starts as the projection's entirely-collapsed flag.
         */
        boolean withinCollapsed = false;
        /**
         * True when a page break must land on the last leaf of the current node.
         */
        boolean withinPageBreak = false;
        boolean needsCollapsedIndicator = false;
        boolean hasHiddenItems;
        /**
         * Each stack gets one push in visitBeforeChildren and one pop in visitAfterChildren,
         * restoring the enclosing node's flags; the top of childrenCollapsedStack stays true until
         * the current node shows a visible leaf.
         */
        Stack<Boolean> collapsedStack = new Stack<>();
        Stack<Boolean> childrenCollapsedStack = new Stack<>();
        Stack<Boolean> pageBreakStack = new Stack<>();
        BitSet collapseCache;

        public CacheVisitor(final int length) {
            this.length = length;
            nonCollapsedItemCount = 0;
            nonCollapsedNodeCount = 0;
            withinCollapsed = axis.getProjection().isEntirelyCollapsed();
            locations = new int[length];
            dimensions = new short[length];
            collapseCache = new BitSet(length);

            Arrays.fill(locations, 0);
            Arrays.fill(dimensions, (short) 0);

            // only update progress for 1% increments
            progressIncrement = (int) Math.max(1, Math.round(length / 100.0));

            hasHiddenItems = false;
        }

        /**
         * Insert a collapsed indicator into the axis at the given index.
         * Unless collapsed items are hidden, the indicator gets the
         * height of cInteriorLineStyle plus a small fixed size.
         */
        private void insertCollapsedIndicator(final int indicatorIndex) {
            // The slot keeps the location recorded for its collapsed item; adding the size to
            // currentLocation shifts every later item. When collapsed items are hidden the size
            // stays 0 and lastVisibleIndex does not move.
            int size = 0;

            if (!axis.getProjection().isHideCollapsed()) {
                lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
                // If that thickness were 1, the indicator would be 4 pixels.
                size = 3 + lastLineStyleHeight;
                lastVisibleIndex = indicatorIndex;
            }
            dimensions[indicatorIndex] = (short) size;
            currentLocation += size;

            needsCollapsedIndicator = false;
        }

        @Override
        public void visitLeaf(final QItem leaf, final QItemContext context) {
            // update progress for 1% increments
            index++;
            if (index % progressIncrement == 0) {
                TaskProgress.update(index / length);
            }

            final QNodeFormatMutable format = axis.getProjection().getNodeFormat(leaf, context);
            boolean isPageBreak = format.isPageBreak();
            
            // A page break pending from enclosing nodes lands on this leaf only when it is its
            // parent's last child.
            if(leaf.getParent().getLastChild() == leaf) {
                isPageBreak = isPageBreak || withinPageBreak;
            }

            // Handle "ignore collapsed" case.
            if (axis.getIgnoreCollapsed()) {
                visitUncollapsedLeaf(QInternalAxisNode.cFactory.createQuick(axis, leaf, context), format, isPageBreak);
                return;
            }

            // Otherwise check if each leaf is collapsed
            final boolean autoCollapsed = withinCollapsed ||
                    axis.getSynchronizer().isItemAutoCollapsed(leaf, context);
            if (format.isCollapsed() || autoCollapsed) {
                // If entire leaf is collapsed, ensure there is a collapsed indicator where it begins.
                hasHiddenItems = true;
                // Only an explicit collapse asks for an indicator; auto-collapsed items take no
                // space at all.
                needsCollapsedIndicator = needsCollapsedIndicator || !autoCollapsed;
                dimensions[index] = 0;
                // Zero size at the current location, so the item occupies no space but still has a
                // start for searches.
                locations[index] = isPageBreak ? -(currentLocation + 1) : currentLocation;
                collapseCache.set(index);
                return;
            }

            // Add uncollapsed leaf
            visitUncollapsedLeaf(QInternalAxisNode.cFactory.createQuick(axis, leaf, context), format, isPageBreak);
        }

        private void visitUncollapsedLeaf(final QAxisNode<?> leaf,
                                          final QNodeFormatMutable format,
                                          final boolean isPageBreak) {
            int size = 0;

            // Ensure there is a collapsed indicator where this leaf would begin.
            if (!axis.getIgnoreCollapsed() && needsCollapsedIndicator) {
                // The indicator goes into the previous slot, the last collapsed item of the run.
                insertCollapsedIndicator(index - 1);
            }

            // Add space for leaf
            size = axis.getPrimarySizeFor(leaf);

            // A custom line style from the format is stored by index; otherwise the default
            // interior line thickness is added.
            final QSpreadsheetLineStyle style = FormatUtilities.getLineStyle(format);
            if (style != null) {
                lastLineStyleHeight = style.totalThickness();
                lineStyles.put(index, style);
            } else {
                lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
            }
            size+= lastLineStyleHeight;

            dimensions[index] = (short) size;
            if (isPageBreak) {
                locations[index] = -(currentLocation + 1);
            } else {
                locations[index] = currentLocation;
            }
            // If this is a leaf, notify its parent that collapse indicators
            // are no longer needed on the row/column.
            if (!childrenCollapsedStack.isEmpty() && childrenCollapsedStack.peek()) {
                childrenCollapsedStack.pop();
                childrenCollapsedStack.push(false);
            }
            currentLocation += size;
            lastVisibleIndex = index;

            nonCollapsedItemCount++;
            nonCollapsedNodeCount++;
        }

        @Override
        public void visitBeforeChildren(final QNode node,
                                        final QItemContext context) {
            // If we're in a collapsed parent, we need to note that
            // we're going to have a collapsed indicator instead
            // due to nested collapsed items.
            final QNodeFormatMutable format = axis.getProjection().getNodeFormat(node, context);
            // On a row axis in sort mode, only the filter state decides auto-collapse; otherwise
            // an enclosing collapse or the axis's auto-collapse does, since the ternary operator
            // binds more loosely than ||.
            final boolean sorted = (axis instanceof ProjectionRowAxis) && 
                    ((ProjectionRowAxis)axis).getMode() == QRowAxis.Mode.Sort;
            final boolean autoCollapsed = sorted ? axis.isFiltered(node) : withinCollapsed
                    || axis.isNodeAutoCollapsed(node, context);
            // ignoreCollapsed overrides both explicit and automatic collapse.
            final boolean isCollapsed = !axis.getIgnoreCollapsed() && (format.isCollapsed() || autoCollapsed);
            hasHiddenItems |= isCollapsed;

            // Entering a visible node ends a run of collapsed items, so its indicator goes into
            // the slot of the last leaf visited.
            if (!withinCollapsed && needsCollapsedIndicator && !isCollapsed) {
                insertCollapsedIndicator(index);
            }

            // A node that is explicitly collapsed, not nested in a collapsed node and not
            // auto-collapsed means its items need an indicator.
            needsCollapsedIndicator |= !axis.getIgnoreCollapsed() && !withinCollapsed
                    && format.isCollapsed() && !autoCollapsed;

            if (!withinCollapsed && !isCollapsed) {
                nonCollapsedNodeCount++;
            }

            collapsedStack.push(withinCollapsed);
            withinCollapsed = withinCollapsed || isCollapsed;
            childrenCollapsedStack.push(true);

            final boolean isPageBreak = format.isPageBreak();
            pageBreakStack.push(withinPageBreak);
            // On a last child, a pending break combines with this node's own; otherwise only this
            // node's flag counts, so a break travels down the last-child chain to the node's final
            // leaf.
            if(node.getParent().getLastChild() == node) {
                withinPageBreak = withinPageBreak || isPageBreak;
            }else {
                withinPageBreak = isPageBreak;
            }
            // Update size -- outline mode!
            if (axis.isOutlineMode() && !withinCollapsed) {
                int size = 0;
                size += format.getOutlineHeight();
                size += lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
                currentLocation += size;
            }

        }

        /**
         * Has to run after the walk so a collapsed run at the very end still gets its indicator.
         */
        public void finish() {
            if(needsCollapsedIndicator) {
                insertCollapsedIndicator(index);
            }
        }

        @Override
        public void visitAfterChildren(final QNode node,
                                       final QItemContext context) {
            // A collapsed run that closes with this node gets its indicator in the slot of the
            // last leaf.
            if (needsCollapsedIndicator && !withinCollapsed) {
                insertCollapsedIndicator(index);
            }

            withinCollapsed = collapsedStack.pop();
            withinPageBreak = pageBreakStack.pop();
            // The enclosing node's flag stays true only if this node also had no visible item.
            final boolean allChildrenCollapsed = childrenCollapsedStack.pop();
            if (!childrenCollapsedStack.isEmpty()) {
                childrenCollapsedStack.push(childrenCollapsedStack.pop() && allChildrenCollapsed);
            }

            // If this is the last item in this row, update the last item
            // with the line style
            if (!allChildrenCollapsed && !needsCollapsedIndicator && lastVisibleIndex >= 0) {
                final QNodeFormatMutable format = axis.getProjection().getNodeFormat(node,
                        context);
                final QSpreadsheetLineStyle style = FormatUtilities.getLineStyle(format);
                if (style != null) {
                    dimensions[lastVisibleIndex] -= lastLineStyleHeight;
                    currentLocation -= lastLineStyleHeight;
                    lineStyles.put(lastVisibleIndex, style);
                    lastLineStyleHeight = style.totalThickness();
                    currentLocation += lastLineStyleHeight;
                    dimensions[lastVisibleIndex] += lastLineStyleHeight;
                    final int lastVisibleLocation = locations[lastVisibleIndex] < 0 ? -locations[lastVisibleIndex] - 1 : locations[lastVisibleIndex];
                    final int endOfLastVisible = lastVisibleLocation + dimensions[lastVisibleIndex];
                    // Zero-size items after the last visible one move to its new end and keep
                    // their page-break sign.
                    for (var ct = lastVisibleIndex + 1; ct <= index; ct++) {
                        locations[ct] = locations[ct] < 0 ? -(endOfLastVisible + 1) : endOfLastVisible;
                    }
                }
            }
        }
    }

    /**
     * Presents the items to the binary search: EqualTo when the value lies from an item's start up
     * to the next item's start (or up to totalSize for the last item), GreaterThan when the item
     * starts after it.
     */
    private class SearchableAdaptor implements Searchable<Object> {
        @Override
        public Comparison compareAt(final int index,
                                    final Object valueObject) {
            final int value = (Integer) valueObject;
            if (getItemLocation(index) > value) {
                return Comparison.GreaterThan;
            } else if (index < state.locations.length - 1) {
                if (getItemLocation(index + 1) > value) {
                    return Comparison.EqualTo;
                }
                return Comparison.LessThan;
            } else if (state.totalSize > value) {
                return Comparison.EqualTo;
            }
            return Comparison.LessThan;
        }

        @Override
        public int size() {
            return state.locations.length;
        }
    }

    @Override
    public void dimensionsWillChange() {
        clear();

    }

    @Override
    public boolean hasHiddenItems() {
        return read(() -> state.hasHiddenItems);
    }

    @Override
    public boolean isStale() {
        // this implementation never becomes stale by itself -- the axis is
        // responsible for invalidating it on dimension changes.
        return stale;
    }

    /**
     * Runs the operation directly, without the axis read lock and without a rebuild.
     */
    @Override
    public <T> T readConsistent(final IOperation<T> operation) {
        return operation.perform();
    }

    @Override
    public int getLastItemEndLocation() {
        // End of the last item; for the empty-axis placeholder this is its empty size.
        return getItemEndLocation(itemCount() - 1);
    }

    @Override
    public int getDistanceBetween(final int from, final int to) {
        // Pixels from the start of from to the end of to, both items included.
        return getItemEndLocation(to) - getItemLocation(from);
    }

    @Override
    public Span fillSpanContainingPositions(final Span span, final int from, final int to) {
        span.endIndex = span.startIndex = -1;
        // A position before the first item clamps to index 0.
        span.startIndex = findOffset(from);
        if (span.startIndex == -1) {
            span.startIndex = 0;
        }
        // findOffset backs up to the first zero-size item at a boundary: with locations 0, 10, 10,
        // sizes 10, 0, 5 and to = 10 it returns 1, and the loop below moves on to 2 because item 1
        // ends at 10.
        span.endIndex = findOffset(to);
        if (span.endIndex == -1) {
            span.endIndex = 0;
        }

        // in case we're in an already established range, we need to extend to it's end
        while (getItemEndLocation(span.endIndex) <= to && span.endIndex < itemCount() - 1)
            span.endIndex++;

        // Pixel start of the first item in the span.
        span.startPosition = getItemLocation(span.startIndex);

        return span;
    }

}
