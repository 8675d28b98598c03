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
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.collection.Searchable;
import com.dornelix.general.core.iapi.logging.Level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * A ProjectionAxisCache that keeps an immutable snapshot of the axis geometry. The snapshot is
 * rebuilt off to the side and swapped in whole, so readers always see a consistent state.
 * <p>
 * Locations and sizes are stored per item offset. An item that carries a page break has its
 * location stored as -(location + 1).
 * <p>
 * A thread can pin the current snapshot (see {@link #readConsistent(IOperation)}) so that a
 * series of reads all see the same state.
 */
class SnapshotProjectionAxisCache implements ProjectionAxisCache
    {
    // ---------------------------------------------------------------------------------------------
    private static Int2ObjectMap<QSpreadsheetLineStyle> newLineStyles() {
    	// Snapshots are read from the event thread and from calculation threads, so the map is
    	// wrapped for synchronized access.
    	return Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());
    	}

    // ---------------------------------------------------------------------------------------------
    /**
     * An atomic update long that just nudges up with each change.
     */
    private final AtomicLong changeCount = new AtomicLong();
    
    // ---------------------------------------------------------------------------------------------
    /**
     * The current snapshot; replaced whole on each rebuild.
     */
    private volatile State state = new State();
    
    // ---------------------------------------------------------------------------------------------
    private final ReentrantLock rebuildLock = new ReentrantLock();
    
    // ---------------------------------------------------------------------------------------------
    /**
     * The snapshot pinned by the current thread, if any.
     */
    private final ThreadLocal<State> pinnedState = new ThreadLocal<>();
    
    // =============================================================================================
    /**
     * a Completely consistent view of the cache, rebuilt off to the side.
     * <p>
     * If rebuilding, the state continues to work perfectly. Nothing changes. When done, the
     * old state (and data) is just GC'd and it is not possible to get a read half way through
     * because the new state is swapped in with a single assignment.
     */
    class State 
        {
        final long builtFromChangeCount;
    	/**
    	 * An item that carries a page break stores -(location + 1), so a break at location 40 is
    	 * stored as -41 and a break at 0 as -1. A plain location is never negative, so the sign
    	 * alone marks the break.
    	 */
    	final int[] locations;
    	final short[] dimensions;
    	final int nonCollapsedItemCount;
    	final int nonCollapsedNodeCount;
    	final int totalSize;
    	final boolean hasHiddenItems;
    	final BitSet collapsedCache;
    	final Int2ObjectMap<QSpreadsheetLineStyle> lineStyles;
    	
        /**
         * The change count starts at 0 and only goes up, so -1 never matches it. This empty state
         * is therefore always stale, and the first read rebuilds it.
         */
        State() { // construct empty state
            builtFromChangeCount = -1;
			locations = new int[0];
            dimensions = new short[0];
            nonCollapsedItemCount = 0;
            nonCollapsedNodeCount = 0;
            totalSize = 0;
            hasHiddenItems = false;
            collapsedCache = new BitSet();
            lineStyles = newLineStyles();
            }

        /**
         * With no categories the axis still has one item of emptySize at location 0. Offset 0
         * stays readable, and both visible counts are 1.
         */
        State(long builtFromChangeCount, int emptySize) {
            this.builtFromChangeCount = builtFromChangeCount;
            locations = new int[] {0};
            dimensions = new short[] { (short) emptySize };
            totalSize = emptySize;
            nonCollapsedItemCount = 1;
            nonCollapsedNodeCount = 1;
            hasHiddenItems = false;
            collapsedCache = new BitSet();
            lineStyles = newLineStyles();
        	}

        /**
         * The visitor's arrays and map are taken as they are, so the visitor must not write to
         * them after this.
         */
        State(long builtFromChangeCount, CacheVisitor visitor) {
            this.builtFromChangeCount = builtFromChangeCount;
    		locations = visitor.locations;
    		dimensions = visitor.dimensions;
    		nonCollapsedItemCount = visitor.nonCollapsedItemCount;
    		nonCollapsedNodeCount = visitor.nonCollapsedNodeCount;
    		totalSize = visitor.currentLocation;
    		hasHiddenItems = visitor.hasHiddenItems;
    		collapsedCache = visitor.collapseCache;
    		lineStyles = visitor.lineStyles;
    	    }
        }
    
    // ---------------------------------------------------------------------------------------------
    /**
     * The axis that we are caching
     */
    ProjectionAxis axis;
    
    // =============================================================================================
    /**
     * Most of the calculation work happens in here; visit all of the nodes and use a stack of
     * supporting structures to keep the axis rebuilt. 
     */
    private class CacheVisitor implements SimpleAxisVisitor 
        {
        // -----------------------------------------------------------------------------------------
        int[] locations;
        short[] dimensions;
        int nonCollapsedItemCount;
        int nonCollapsedNodeCount;
        Int2ObjectMap<QSpreadsheetLineStyle> lineStyles = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());
        final double length;
        final int progressIncrement;
        /**
         * Starts at -1 because it is incremented before use, so the first leaf gets offset 0.
         */
        int index = -1;
        /**
         * -1 means no item has been laid out yet.
         */
        int lastVisibleIndex = -1;
        int lastLineStyleHeight;
        int currentLocation = 0;
        boolean withinCollapsed = false;
        boolean withinPageBreak = false;
        boolean needsCollapsedIndicator = false;
        boolean hasHiddenItems;
        Stack<Boolean> collapsedStack = new Stack<Boolean>();
        Stack<Boolean> childrenCollapsedStack = new Stack<Boolean>();
        Stack<Boolean> pageBreakStack = new Stack<Boolean>();
        BitSet collapseCache;
        
        // -----------------------------------------------------------------------------------------
        public CacheVisitor(int length) {
        	this.length = length;
	        nonCollapsedItemCount = 0;
	        nonCollapsedNodeCount = 0;
	        // If the whole projection is collapsed, every item starts out hidden.
	        withinCollapsed = axis.getProjection().isEntirelyCollapsed();
			// size the arrays for our current length
	        locations = new int[length];
	        dimensions = new short[length];
	        collapseCache = new BitSet(length);

	        Arrays.fill(locations, 0);
	        Arrays.fill(dimensions, (short) 0);
	        // target 100 updates total
	        progressIncrement = (int) Math.max(1, Math.round((double) length / 100));
	        hasHiddenItems = false;
	    	}
        
        // -----------------------------------------------------------------------------------------
        private void insertCollapsedIndicator(int offset) {
            // Gives the hidden item at offset the indicator's size: 3 plus the interior line, or 0
            // when collapsed items are hidden. The item's location was already recorded when it
            // was hidden.
            int size = 0;

            if(!axis.getProjection().isHideCollapsed()) {
                lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
                // fixed indicator height plus its line
                size = 3 + lastLineStyleHeight;
                // This makes a following group line style apply to the indicator row.
                lastVisibleIndex = offset;
            	}

            dimensions[offset] = (short) size;
            currentLocation += size;
            needsCollapsedIndicator = false;
        	}

        @Override
		public void visitLeaf(QItem node, QItemContext context) {
            this.index++;
            if (index % progressIncrement == 0) {
            	TaskProgress.update((double) index / length);
            }
            QNodeFormatMutable format = axis.getProjection().getNodeFormat(node, context);
            boolean isPageBreak = format.isPageBreak();
            // a page break on the parent is passed to its last item
            if (node.getParent().getLastChild() == node) {
                isPageBreak = isPageBreak || withinPageBreak;
            }
            if (axis.getIgnoreCollapsed()) {
                visitUncollapsedLeaf(QInternalAxisNode.cFactory.createQuick(axis, node, context), format, isPageBreak);
                return;
            }
            // determine to see if we collapsed the item
            boolean autoCollapsed = withinCollapsed || axis.getSynchronizer().isItemAutoCollapsed(node, context);
            if (format.isCollapsed() || autoCollapsed) {
            	// were hiding it, so no size
                hasHiddenItems = true;
                // Only an explicit collapse asks for an indicator. Auto-collapsed items vanish
                // without one.
                needsCollapsedIndicator = needsCollapsedIndicator || !autoCollapsed;
                dimensions[index] = 0;
                // A hidden item has size 0 and sits where the next visible item will start. It
                // still keeps its page-break flag.
                locations[index] = isPageBreak ? -(currentLocation + 1) : currentLocation;
                collapseCache.set(index);
                return;
            	}
            
            QAxisNode<?> axisNode = QInternalAxisNode.cFactory.createQuick(axis, node, context);
            visitUncollapsedLeaf(axisNode, format, isPageBreak);
        	}

        // -----------------------------------------------------------------------------------------
        private void visitUncollapsedLeaf(QAxisNode<?> axisNode, QNodeFormatMutable format, boolean isPageBreak) {
            int size = 0;
            
            // put a collapsed node indicator in if we need to
            if (!axis.getIgnoreCollapsed())
                if (needsCollapsedIndicator) {
                    // The indicator goes on the hidden item just before this leaf, which is the
                    // last item of the hidden run.
                    insertCollapsedIndicator(index - 1);
                	}
            
            size = axis.getPrimarySizeFor(axisNode);
            QSpreadsheetLineStyle style = FormatUtilities.getLineStyle(format);
            if (style != null) {
                lastLineStyleHeight = style.totalThickness();
                lineStyles.put(index, style);
            	}
            else {
                lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
            	}
            
            size += lastLineStyleHeight;
            // Sizes are stored as short, so an item plus its line must stay within 32767.
            dimensions[index] = (short)size;
            if (isPageBreak) {
                locations[index] = -(currentLocation + 1);
            	}
            else {
                locations[index] = currentLocation;
            	}
            
            // A visible leaf clears the enclosing group's "all children collapsed" flag.
            if (!childrenCollapsedStack.isEmpty() && childrenCollapsedStack.peek()) {
                childrenCollapsedStack.pop();
                childrenCollapsedStack.push(false);
            	}
            
            currentLocation += size;
            lastVisibleIndex = index;
            
            ++nonCollapsedItemCount;
            ++nonCollapsedNodeCount;
        	}

        // -----------------------------------------------------------------------------------------
        @Override
		public void visitBeforeChildren(QNode node, QItemContext context) {
            QNodeFormatMutable format = axis.getProjection().getNodeFormat(node, context);
            
            boolean sorted = (axis instanceof ProjectionRowAxis &&
                ((ProjectionRowAxis) axis).getMode() == QRowAxis.Mode.Sort);
            
            // In Sort mode, a node is auto-collapsed only by filtering.
            boolean autoCollapsed = sorted ? axis.isFiltered(node) :
                withinCollapsed || axis.isNodeAutoCollapsed(node, context);
            // When collapse is ignored, no node counts as collapsed, whatever its format says.
            boolean isCollapsed = !axis.getIgnoreCollapsed() && (format.isCollapsed() || autoCollapsed);
            
            hasHiddenItems |= isCollapsed;
            
            // put a collapsed node indicator in if we need to
            if (!withinCollapsed && needsCollapsedIndicator && !isCollapsed)
                insertCollapsedIndicator(index);
            
            // figure out if we need a collapsed node indicator
            needsCollapsedIndicator |= (!axis.getIgnoreCollapsed() && !withinCollapsed && format.isCollapsed() && !autoCollapsed);
            
            if (!withinCollapsed && !isCollapsed) {
                ++nonCollapsedNodeCount;
            	}
            
            // This push, and the pushes to childrenCollapsedStack and pageBreakStack below, must
            // pair with the pops in visitAfterChildren. Otherwise the outer group's state is lost.
            collapsedStack.push(withinCollapsed);
            
            // collapsed should be set for all children
            withinCollapsed = withinCollapsed || isCollapsed;
            
            childrenCollapsedStack.push(true);
            
            boolean isPageBreak = format.isPageBreak();
            pageBreakStack.push(withinPageBreak);
            // The last child inherits its parent's break as well as its own. Other children carry
            // only their own.
            if(node.getParent().getLastChild() == node)
            	{
                withinPageBreak = withinPageBreak || isPageBreak;
            	}
            else
            	{
                withinPageBreak = isPageBreak;
            	}
            
            // The outline region and its line belong to no item, so the next item's location jumps
            // past them. For example, an outline of 20 with a line of 1 moves it 21 further.
            if (axis.isOutlineMode() && !withinCollapsed) {
                // fixed outline region
                currentLocation += format.getOutlineHeight();
                // and a line style
                currentLocation += lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
            	}
        	}

        // -----------------------------------------------------------------------------------------
        public void finish()
            {
            // A collapsed group at the very end of the axis gets its indicator here, on the last
            // item.
            if (needsCollapsedIndicator) {
                insertCollapsedIndicator(index);
            	}
        	}

        // -----------------------------------------------------------------------------------------
        @Override
		public void visitAfterChildren(QNode node, QItemContext context) {
            // put a collapsed node indicator in if we need to
            if (needsCollapsedIndicator && !withinCollapsed)
                insertCollapsedIndicator(index);
            
            withinCollapsed = collapsedStack.pop();
            withinPageBreak = pageBreakStack.pop();
            boolean allChildrenCollapsed = childrenCollapsedStack.pop();

            // The parent's flag stays true only if this group also had no visible leaf.
            if (!childrenCollapsedStack.isEmpty()) {
		        	childrenCollapsedStack.push(childrenCollapsedStack.pop() && allChildrenCollapsed);
            	}
            
            // Nothing is restyled when the group had no visible leaf, when an indicator is still
            // pending, or when nothing has been laid out yet (lastVisibleIndex is -1).
            if(allChildrenCollapsed || needsCollapsedIndicator || lastVisibleIndex < 0) return;
            
            QNodeFormatMutable format = axis.getProjection().getNodeFormat(node, context);
            QSpreadsheetLineStyle style = FormatUtilities.getLineStyle(format);
            // The group's own line style replaces the line under its last visible item. For
            // example, an item of 21 with a line of 1 and a group style of 3 becomes 23, and the
            // total grows by 2.
            if (style != null) {
                        
                // subtract the old style if one is defined
                dimensions[lastVisibleIndex] -= lastLineStyleHeight;
                currentLocation -= lastLineStyleHeight;
                
                // and add the new
                lineStyles.put(lastVisibleIndex,style);
                lastLineStyleHeight = style.totalThickness();
                currentLocation += lastLineStyleHeight;
                dimensions[lastVisibleIndex] += lastLineStyleHeight;
                
                // The stored value is decoded so the page-break sign does not disturb the
                // arithmetic.
                int lastVisibleLocation = locations[lastVisibleIndex] < 0 ? -locations[lastVisibleIndex] - 1
                		: locations[lastVisibleIndex];
                
                int endOfLastVisible = lastVisibleLocation + dimensions[lastVisibleIndex];
                
                // Hidden items after the last visible item are moved to its new end, keeping their
                // page-break sign. For example, an end of 123 gives 123, or -124 if the item has a
                // break.
                for (int ct = lastVisibleIndex + 1; ct <= index; ++ct) {
                    locations[ct] = locations[ct] < 0 ? -(endOfLastVisible + 1) : endOfLastVisible;
            	}
        	}
        }
        }

        
    
    // =============================================================================================
    private class SearchableAdaptor implements Searchable<Object>
        {
    	private final State snapshot;
    	
    	SearchableAdaptor(State snapshot) {
    		this.snapshot = snapshot;
    		}

        public Comparison compareAt(int index, Object valueObject)
            {
            int value = (Integer) valueObject;

            // EqualTo means the value lies in [this location, next location). The last item runs
            // to totalSize.
            if (itemLocation(snapshot, index) > value) {
                return Comparison.GreaterThan;
            	}

            if (index < snapshot.locations.length - 1) {
                if (itemLocation(snapshot, index + 1) > value) {
                    return Comparison.EqualTo;
                	}
                else {
                    return Comparison.LessThan;
                	}
            	}
            else {
                // the last item extends to the total size
                if (snapshot.totalSize > value) {
                    return Comparison.EqualTo;
                	}
                else {
                    return Comparison.LessThan;
                	}
            	}
        	}

        public int size()
            {
            return snapshot.locations.length;
        	}
        }

    // =============================================================================================
    /**
     * Create the cache
     * @param axis - this cache is valid for the axis
     */
    SnapshotProjectionAxisCache(ProjectionAxis axis) {
        this.axis = axis;
    	}

    // ---------------------------------------------------------------------------------------------
    volatile int tries = 0;
    
    // =============================================================================================
    /**
     * Rebuild the cache by processing the axis into arrays.
     */
    private void ensureCache() {
        // This check runs without the lock for speed. It is repeated below because another thread
        // may have rebuilt the state while this one waited.
        if(!isStale()) return;

        rebuildLock.lock();
        try {
            if(!isStale()) return;
            
            // The count is read before the walk. A clear() during the rebuild leaves the new state
            // stale, and the next read rebuilds again.
            long changeCountAtStart = changeCount.get();

            // The empty case returns before any progress task is started.
            if (axis.getCategories().isEmpty()) {
                tries = 0;
				state = new State(changeCountAtStart, axis.getEmptySize());
                return;
            	}

            try {
                TaskProgress.beginTask(Messages.getString("ProjectionAxisCache_ProgressPanelStatus"));
            	// The state is stale here, so itemCount() takes the product of the categories'
            	// item counts.
            	CacheVisitor visitor = new CacheVisitor(itemCount());
                TaskProgress.update(0.0);
                axis.simpleVisitNodes(visitor);
                visitor.finish();
                tries = 0;
                // swap in the new state atomically
				state = new State(changeCountAtStart, visitor);
                } catch (Exception e)
                {
                // The first four failures in a row are reported and leave the old state in place.
                // The fifth throws. The counter resets on any successful build.
                if (tries++ > 3) {
                    throw new RuntimeException("Repopulating cache failed!", e);
                	}
                SoftException.raise(getClass(), e);
            	}
			finally {
            	// Runs even when the walk fails, matching beginTask above.
            	TaskProgress.endTask();
            	}
        	}
        finally {
        	rebuildLock.unlock();
        	}
    	}
    
    // =============================================================================================
    /**
     * A read method used by all the read operations
     * <p>
     * Runs the operation against the thread's pinned snapshot if it still fits, otherwise against
     * the current state, rebuilding it first when stale.
     * 
     * @param op - the operation
     * @return the result of the operation
     */
    private <T> T withSnapshot(Function<State, T> op) {
        // A pinned snapshot is read without taking any lock.
        State pinned = pinnedPictureThatStillFits();
        if (pinned != null) {
            return op.apply(pinned);
            }

        // defer the ensureCache() until inside the structure read lock
        return axis.readLock(() -> withTheCategoriesHeldStill(
            () -> {
                // This branch rebuilds first. The fallback, used when the event thread cannot get
                // the lock, reads the current state as is, even if stale.
                ensureCache();
                return op.apply(state);
                },
            () -> op.apply(state)));
    	}

    // ---------------------------------------------------------------------------------------------
    /**
     * Runs {@code op} while the model's structure read lock is held, so the categories cannot
     * be rebuilt from underneath it. On the event dispatch thread the lock is only tried, and
     * {@code whileChanging} runs instead when it cannot be taken. Without a model, {@code op}
     * runs without a lock.
     */
    private <T> T withTheCategoriesHeldStill(IOperation<T> op, IOperation<T> whileChanging)
        {
        QInternalModel model = axis.getModel();
        // If we cannot reach the model, there is no lock to take
        if (model == null) {
        	return op.perform(); 
        	}
        
        // If we are on the event dispatch thread,
        if (EventQueue.isDispatchThread()) {
            // then only try the lock and fall back to whileChanging
            return model.performWithStructureReadLockOrElse(op, whileChanging);
            }
        else {
            // otherwise, we're in a separate calculation thread, we *can* wait
            return model.performWithStructureReadLock(op);
        	}
    	}

    // =============================================================================================
    /**
     * Returns the snapshot pinned by this thread if it still fits the axis, dropping it otherwise.
     */
    private State pinnedPictureThatStillFits() {
        State pinned = pinnedState.get();
        if (pinned == null) {
            return null;
        	}
        if (stillFitsTheAxis(pinned)) {
            // a stable picture ... OK, go with that
            return pinned;
        	}
        // the axis no longer matches, drop it
        pinnedState.remove();
        return null;
    	}

    // ---------------------------------------------------------------------------------------------
    private boolean stillFitsTheAxis(State pinned) {
        // A pinned snapshot survives a clear() as long as the axis still has the same number of
        // items.
        if (pinned.builtFromChangeCount == changeCount.get()) {
            return true;
        	}
        return pinned.locations.length == itemCountFromCategories();
    	}

    // ---------------------------------------------------------------------------------------------
    /**
     * A warn and return when someone reaches outside the range of our identifier index
     */
    private boolean reportIfOutOfRange(String method, int index, int length)
        {
        if (index < 0 || index >= length) {
        SoftException.raise(getClass(), Level.cWarning,
            "ProjectionAxisCache." + method + ": index "
                + index + " is out of range for length " + length
                + "; the cache changed while it was being read.", (Throwable) null);
            return true;
        	}
        return false;
    	}

    // =============================================================================================
    /**
     * Find the offset/item index that contains the given location. This is a binary search.
     */
    @Override
	public int findOffset(int location) {
        return withSnapshot(snapshot -> offsetAt(snapshot, location));
    	}

    // ---------------------------------------------------------------------------------------------
    private int offsetAt(State snapshot, int location) {
        int offset;
        
        // A location before the first item gives -1.
        if (location < itemLocation(snapshot, 0)) {
            offset = -1;
        	}
        else if (location >= snapshot.totalSize) {
            // Locations at or past the total size clamp to the last item.
            offset = snapshot.locations.length - 1;
        	}
        else {
            // Zero-size hidden items share their location with the next item, so the search may
            // land on any of them. For example, with items 3 and 4 hidden at 50 and item 5 at 50,
            // the loop below returns 3.
            offset = BinarySearch.search(new SearchableAdaptor(snapshot), location);
        	}
        
        // step back to the first item starting at the same location
        while (offset > 0 && itemLocation(snapshot, offset - 1) == location) offset--;
        return offset;
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public void clear() {
    	// This only marks the state stale. The rebuild waits for the next read.
    	changeCount.incrementAndGet();
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int itemCount() {
        State pinned = pinnedPictureThatStillFits();
        if (pinned != null) {
            return pinned.locations.length;
        	}

        // While stale, the count comes from the categories, so callers see the new size before any
        // rebuild.
        return axis.readLock(() -> withTheCategoriesHeldStill(
            () -> isStale() ? itemCountFromCategories() : state.locations.length,
            () -> state.locations.length));
    	}

    // ---------------------------------------------------------------------------------------------
    private int itemCountFromCategories() {
        // The item count is the product of the categories' item counts. For example, 3 and 4 give
        // 12. With no categories it is 1, which matches the single item of the empty-size state.
        return axis.getCategories().stream().mapToInt(QNode::getItemCount).reduce(1, (x, y) -> x * y);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int nonCollapsedNodeCount() {
        return withSnapshot(snapshot -> snapshot.nonCollapsedNodeCount);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int nonCollapsedItemCount() {
        return withSnapshot(snapshot -> snapshot.nonCollapsedItemCount);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int getItemSize(int offset) {
        return withSnapshot(snapshot -> itemSize(snapshot, offset));
    	}
    
    // ---------------------------------------------------------------------------------------------
    private int itemSize(State snapshot, int offset) {
        short[] dimensions = snapshot.dimensions;
        // a warn and return if someone reaches outside the range
        if (reportIfOutOfRange("getItemSize", offset, dimensions.length)) {
        	// An out-of-range offset is reported and reads as size 0.
        	return 0;
        	}
        return dimensions[offset];
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int getItemLocation(int index)
        {
        return withSnapshot(snapshot -> itemLocation(snapshot, index));
    	}

    // ---------------------------------------------------------------------------------------------
    private int itemLocation(State snapshot, int index)
        {
        // a warn and return if someone reaches outside the range
        if (reportIfOutOfRange("getItemLocation", index, snapshot.locations.length)) {
            // An out-of-range index is reported and reads as the end of the axis.
            return snapshot.totalSize;
        	}

        int location = snapshot.locations[index];
        if (location < 0) {
            return -location - 1;
        	}
        return location;
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public boolean isPageBreak(int index) {
        return withSnapshot(
            snapshot -> {
                int[] locations = snapshot.locations;
                // a warn and return if someone reaches outside the range
                if (reportIfOutOfRange("isPageBreak", index, locations.length)) {
                    return false;
                }
                return locations[index] < 0;
            	});
    	}
    
    // ---------------------------------------------------------------------------------------------
    @Override
	public int getItemEndLocation(int index) {
        return withSnapshot(snapshot -> itemLocation(snapshot, index) + itemSize(snapshot, index));
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int getTotalSize() {
        return withSnapshot(snapshot -> snapshot.totalSize);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public boolean isCollapsed(int offset) {
        return withSnapshot(snapshot -> collapsed(snapshot, offset));
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public boolean isCollapsed(int from, int to) {
        return withSnapshot(snapshot -> allCollapsed(snapshot, from, to));
    	}

    // ---------------------------------------------------------------------------------------------
    private boolean collapsed(State snapshot, int offset) {
    	// An offset past the BitSet's set bits reads as not collapsed. A negative offset makes
    	// BitSet throw.
    	return snapshot.collapsedCache.get(offset);
    	}
    
    // ---------------------------------------------------------------------------------------------
    private boolean allCollapsed(State snapshot, int from, int to) {
	    // The range is inclusive. When from > to, the result is true.
	    for (int offset = from; offset <= to; offset++) {
	    	if (collapsed(snapshot, offset) == false) {
	    		return false;
	    		}
	    	}
	    return true;
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public QSpreadsheetLineStyle getLineStyle(int offset) {
        return withSnapshot(snapshot -> snapshot.lineStyles.get(offset));
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int findNextNonCollapsedOffset(int offset) {
        return withSnapshot(
            snapshot -> {
                // For example, with 10 items and 7–9 hidden, offset 6 runs to 9, then 10, which
                // equals the length and gives -1.
                int nextVisible = endOfHiddenRunAfter(snapshot, offset) + 1;
                if (nextVisible == snapshot.dimensions.length) { 
                	nextVisible = -1;
                	}        
                return nextVisible;
            	});
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int findPreviousNonCollapsedOffset(int offset) {
        // The result is -1 when every item before offset is hidden.
        return withSnapshot(snapshot -> startOfHiddenRunBefore(snapshot, offset) - 1);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int findFirstCollapsedOffset(int offset) {
        return withSnapshot(snapshot -> startOfHiddenRunBefore(snapshot, offset));
    	}

    // ---------------------------------------------------------------------------------------------
    private int startOfHiddenRunBefore(State snapshot, int offset) {
        int previousOffset = offset;
	    while ((previousOffset > 0) && collapsed(snapshot, previousOffset - 1)) { previousOffset--; }
	    return previousOffset;
    	}
    
    // ---------------------------------------------------------------------------------------------
    @Override
	public int findLastCollapsedOffset(int offset) {
        return withSnapshot(snapshot -> endOfHiddenRunAfter(snapshot, offset));
    	}

    // ---------------------------------------------------------------------------------------------
    private int endOfHiddenRunAfter(State snapshot, int offset) {
        int nextOffset = offset;
	    while ((nextOffset < snapshot.dimensions.length - 1) && collapsed(snapshot, nextOffset + 1)) { nextOffset++; }
	    return nextOffset;
    	}
    
    // ---------------------------------------------------------------------------------------------
    @Override
	public int findFirstNonCollapsedOffset() {
        // Starting at -1 makes the hidden-run scan begin at offset 0.
        return findNextNonCollapsedOffset(-1);
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public int findLastNonCollapsedOffset() {
        // Starting at the length walks back over trailing hidden items. For example, with 10 items
        // and 8–9 hidden, it stops at 8 and returns 7.
        return withSnapshot(snapshot -> startOfHiddenRunBefore(snapshot,snapshot.dimensions.length) - 1);
    	}

    // =============================================================================================
    /**
     * Marks the cache stale so it is rebuilt on the next read.
     */
    @Override
	public void dimensionsWillChange() {
        clear();
    	}

    // =============================================================================================
    @Override
	public boolean hasHiddenItems() {
        return withSnapshot(snapshot -> snapshot.hasHiddenItems);
    	}

    // =============================================================================================
    /**
     * Is the cache stale?
     */
    @Override
	public boolean isStale() {
        return state.builtFromChangeCount != changeCount.get();
    	}


    // =============================================================================================
    /**
     * Pin the current snapshot for the duration of the passed callback. Any number of reads
     * inside that callback will read the same state.
     */
    @Override
	public <T> T readConsistent(IOperation<T> op) {
        // A nested call reuses the outer pin and leaves it in place for the outer call to remove.
        if (pinnedState.get() != null) {
            // already pinned, nesting is idempotent
        	return op.perform();
            }
        // pin the current snapshot, rebuilding it first if it is stale
        pinnedState.set(withSnapshot(snapshot -> snapshot));
        // The pinned state is whatever withSnapshot returned. On the event thread with the lock
        // busy, this can be a stale state.
        try {
            return op.perform();
            }
        finally {
            // The pin is removed in finally, so a throwing op does not leave the thread pinned.
            pinnedState.remove();
        	}
    	}

    // =============================================================================================
    /**
     * The end location of the last item.
     */
    @Override
	public int getLastItemEndLocation() {
        return withSnapshot(
            snapshot -> {
                // With no items, lastOffset is -1, and the range checks yield totalSize plus 0.
                int lastOffset = snapshot.locations.length - 1;
                return itemLocation(snapshot, lastOffset) + itemSize(snapshot, lastOffset);
            	});
    	}

    // =============================================================================================
    /**
     * Compute the distance from the start of the first offset to the end of the last offset.
     */
    @Override
    public int getDistanceBetween(int firstOffset, int lastOffset)
        {
        // The result includes the size of lastOffset but not anything before firstOffset.
        return withSnapshot(
            snapshot -> itemLocation(snapshot, lastOffset)
                + itemSize(snapshot, lastOffset)
                - itemLocation(snapshot, firstOffset));
    	}

    // ---------------------------------------------------------------------------------------------
    @Override
	public Span fillSpanContainingPositions(Span span, int fromPosition, int toPosition) {
        return withSnapshot(
            snapshot -> {
                span.endIndex = -1;
                span.startIndex = -1;
                
                // A position before the first item clamps to offset 0.
                span.startIndex = offsetAt(snapshot, fromPosition);
                if (span.startIndex == -1) {
                    span.startIndex = 0;
                	}
                
                span.endIndex = offsetAt(snapshot, toPosition);
                if (span.endIndex == -1) {
                    span.endIndex = 0;
                	}

                // The end is moved forward while the item ends at or before toPosition, stopping
                // at the last item. For example, an item at 80 of size 20 ends at 100, so
                // toPosition 100 moves to the next item.
                while (itemLocation(snapshot, span.endIndex) + itemSize(snapshot, span.endIndex) <= toPosition) {
                    if (span.endIndex < (snapshot.locations.length - 1)) {
                        span.endIndex++;
                    	}
                    else
                        break;
                	}

                // The start position is the decoded location of the start item, without its
                // page-break sign.
                span.startPosition = itemLocation(snapshot, span.startIndex);
                return span;
                });
    	}
    }
