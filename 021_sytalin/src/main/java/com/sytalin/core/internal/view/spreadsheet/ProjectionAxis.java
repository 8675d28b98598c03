/*
 * Maps the linear offsets of one spreadsheet axis, rows or columns, onto the categories placed on
 * it, and lays those offsets out in pixels. An offset is decoded as a mixed-radix number whose
 * last category varies fastest. Per-offset sizes, locations and collapsed flags come from
 * itemCache, which clearCaches empties whenever categories, groups, sizes or the collapse mode
 * change. The recursive visitChildren walk turns the category trees into positioned callbacks on a
 * ProjectionAxisVisitor, and breadth-first visiting, hit testing and resizing all use that walk.
 * Primary sizes live in node formats, secondary sizes in per-level formats, and a synchronizer
 * links the axis to other views and to the other axis.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QHasAxisNodeProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.NodeArea;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.Span;
import com.sytalin.core.iapi.view.spreadsheet.VisitorBailout;
import com.sytalin.core.internal.view.filter.HideEmptyFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.IntList;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Subclasses supply isOutlineMode and may override sortedToNative and nativeToSorted, which are
 * the identity here, to put a display order between the offsets callers see and the category order
 * used for decoding.
 */
public abstract class ProjectionAxis extends ProjectionAxisAbstract implements
        QInternalProjectionRowColumnAxis {

    /**
     * True for the column axis: getAxisLabel reports columns, the primary size is a width, and the
     * secondary size (the header band across the axis) is a height.
     */
    boolean isHorizontal;

    /**
     * Stays -1 until initialize runs with a view and replaces it with the default primary width or
     * height. _setEmptySize raises any value below 10 to 10, and the value is persisted under the
     * "default-size" tag.
     */
    protected int emptySize = -1;

    /**
     * Created on the first initialize that has a view and reused by later ones, which only add
     * their view to it. The other axis's synchronizer serves as this axis's secondary source for
     * depths, line styles and total secondary size.
     */
    protected ProjectionAxisSynchronizer axisSource;

    /**
     * When set, isHideEmpty asks HideEmptyFilter instead of the inherited rule; changed only
     * through setHideEmptyOffsets, which checks the filter permission.
     */
    protected boolean hideEmptyOffsets;

    /**
     * Lazily built lookup from category index on this axis to matrix axis; null means it must be
     * rebuilt, and clearCaches and clone both reset it.
     */
    protected int[] categoryCoordinateIndices = null;

    /**
     * Holds per-offset geometry and collapse state built from this axis; a clone gets a new cache
     * bound to the copy instead of sharing this one.
     */
    protected ProjectionAxisCache itemCache = new ProjectionAxisCache(this);

    /**
     * With no view, no synchronizer is created and emptySize keeps its -1 marker until a later
     * initialize with a view.
     */
    public ProjectionAxis() {
        this(null);
    }

    protected ProjectionAxis(AbstractProjection view) {
        this(view, false);
    }

    /**
     * The categories list must exist before clearCaches runs, and clearCaches must come after
     * initialize so that the view, and with it the other axis's synchronizer, can be reached.
     */
    protected ProjectionAxis(AbstractProjection view, boolean isHorizontal) {
        super(view);
        this.categories = ChangeList.create();
        initialize(view, isHorizontal);
        clearCaches();
    }

    /**
     * May run more than once: a later call with a new view adds that view to the existing
     * synchronizer instead of replacing it.
     */
    protected void initialize(AbstractProjection view, boolean isHorizontal) {
        if (view != null) {
            if (axisSource == null) {
                axisSource = new ProjectionAxisSynchronizer(view, isHorizontal);
            } else {
                axisSource.addProjection(view);
            }
        }
        super.initialize(view);
        this.isHorizontal = isHorizontal;
        // An unset size (-1), or any size below 10, is replaced by the format default for this
        // direction; an explicit size of 10 or more survives re-initialization.
        if (view != null && (emptySize == -1 || emptySize < 10)) {
            emptySize = isHorizontal ? QNodeFormatMutable.cDefaultPrimaryWidth
                    : QNodeFormatMutable.cDefaultPrimaryHeight;
        }
    }

    // Don't set this member directly. Use setIgnoreCollapsed()
    // instead.
    private boolean ignoreCollapsed = false;

    protected static final int cNoDimensionValue = Integer.MIN_VALUE;

    /**
     * Marks "no value" as -1: an offset still to be computed in isNodeCollapsed, and a size slot
     * not yet assigned in scaleDescendantPrimarySizes.
     */
    static final int cNoValue = -1;

    public boolean getIgnoreCollapsed() {
        return ignoreCollapsed;
    }

    /**
     * Caches are cleared only when the flag really changes. The new value is applied through a
     * posted BooleanValueChange instead of a direct assignment, so it takes the same route as
     * other recorded changes.
     */
    public void setIgnoreCollapsed(boolean ifc) {
        if (ifc != ignoreCollapsed) {
            clearCaches();
        }
        new BooleanValueChange(ignoreCollapsed, ifc) {
            protected void set(boolean aValue) {
                ignoreCollapsed = aValue;
            }
        }.post();
    }

    // =========================================================
    // Basic "accessors" (contd.)
    // =========================================================

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public String getAxisLabel() {
        return Messages.getString(isHorizontal ? "ProjectionAxis_Columns" : "ProjectionAxis_Rows"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public AbstractProjection getProjection() {
        return view;
    }

    /**
     * Returns the column axis only when this is the view's row axis; any other axis, including the
     * column axis itself, gets the row axis.
     */
    public ProjectionAxis otherAxis() {
        if (view.getRowAxis() == this) {
            return view.getColumnAxis();
        }

        return view.getRowAxis();
    }

    // =========================================================
    // Categories
    // =========================================================

    public void addCategory(QCategory category, int location) {
        clearCaches();

        if (!categories.contains(category)) {
            getSynchronizer().addCategory(this, (QInternalCategory) category);
            getSecondarySource().addCategory(this,
                    (QInternalCategory) category);
        }

        super.addCategory(category, location);
        clearCaches();
    }

    /**
     * Mirrors addCategory: the synchronizers are told only when the category is actually on this
     * axis, and caches are cleared on both sides of the removal.
     */
    public void removeCategory(QCategory category) {
        clearCaches();

        if (categories.contains(category)) {
            getSynchronizer().removeCategory(this, (QInternalCategory) category);
            getSecondarySource().removeCategory(this,
                    (QInternalCategory) category);
        }

        super.removeCategory(category);
        clearCaches();
    }

    // =========================================================
    // Caches
    // =========================================================

    protected void clearCaches() {
        // The coordinate lookup and item cache are reset inside a posted NotifyChange. The other
        // axis's synchronizer is cleared as well, because secondary layout there depends on this
        // axis's categories; it is skipped when there is no view or other axis.
        new NotifyChange() {
            protected void change() {
                categoryCoordinateIndices = null;
                itemCache.clear();
            };
        }.post();
        
        if (getSecondarySource() != null) {
            getSecondarySource().clearCaches();
        }

    }

    public int getLeafItemCount() {
        return itemCache.itemCount();
    }

    public int nonCollapsedItemCount() {
        return itemCache.nonCollapsedItemCount();
    }

    public int nonCollapsedNodeCount() {
        return itemCache.nonCollapsedNodeCount();
    }

    public boolean isOffsetCollapsed(int ct) {
        return itemCache.isCollapsed(ct);
    }

    public abstract boolean isOutlineMode();

    // =========================================================
    // Offsets <-> Coordinates
    // =========================================================

    public XCoordinate getCoordinateAtOffset(int offset) {
        // Every dimension starts at Integer.MIN_VALUE, so after filling only the dimensions of
        // categories on this axis carry real values.
        XCoordinate.Mutable value = XCoordinate.cFactory
                .createMutable(getMatrix().getArity());
        value.setAllDimensions(Integer.MIN_VALUE);
        fillCoordinateForOffset(value, offset);
        return value;
    }

    /**
     * Multiplies the item counts of the categories after ac, walking from the last category
     * backwards until ac is reached. With A(3), B(4), C(5): for A it multiplies 5 then 4, giving
     * 20; for C it stops at once with 1. If ac is not on the axis, the product covers every
     * category.
     */
    protected int divisorForCategory(QInternalCategory ac) {
        int ct = categories.size();
        int ret = 1;
        QInternalCategory c = null;

        while ((ct-- > 0) && (c != ac)) {
            c = categories.get(ct);

            if (c != ac) {
                ret *= c.getItemCount();
            }
        }

        return ret;
    }

    /**
     * Decodes both offsets digit by digit like fillCoordinateForOffset and sets, per category's
     * matrix axis, the range between the two digits. The digits are taken independently, so each
     * per-axis range runs from the start digit to the end digit.
     */
    public void fillRangeForOffset(XRange.Mutable range, int fromOffset,
            int toOffset) {
        int ct = categories.size();
        int val1 = sortedToNative(fromOffset), val2 = sortedToNative(toOffset);

        while (ct-- > 0) {
            QInternalCategory c = categories.get(ct);
            int mod1 = val1 % c.getItemCount();
            int mod2 = val2 % c.getItemCount();

            val1 /= c.getItemCount();
            val2 /= c.getItemCount();

            range.setRange(view.getMatrix().getAxisOf(c), mod1, mod2);
        }

    }

    /**
     * Mixed-radix decode with the last category fastest. With A(3), B(4), offset 7 gives B = 7 % 4
     * = 3, then 7 / 4 = 1 gives A = 1 % 3 = 1, so the coordinate is A=1, B=3. Dimensions of other
     * categories are left untouched.
     */
    public void fillCoordinateForOffset(XCoordinate.Mutable coordinate,
            int offset) {
        int ct = categories.size();
        int val = sortedToNative(offset);

        while (ct-- > 0) {
            QInternalCategory c = categories.get(ct);
            int mod = val % c.getItemCount();

            val /= c.getItemCount();

            coordinate.setDimensionValue(view.getMatrix().getAxisOf(c), mod);
        }
    }

    /**
     * Same decode, but the item from the last (leafmost) category is returned, and the items of
     * every outer category are written into context.
     */
    public QInternalItem fillContextForOffset(NodeContext.Mutable context,
            int offset) {
        int ct = categories.size();
        QInternalItem item = null;

        offset = sortedToNative(offset);

        while (ct-- > 0) {
            QInternalCategory c = categories.get(ct);
            int val = offset % c.getItemCount();

            offset /= c.getItemCount();

            if (item == null) {
                item = c.getItemAt(val);
            } else {
                context.setItemForCategory(c.getItemAt(val));
            }
        }
        return item;
    }

    // =========================================================
    // AbstractProjectionProjectionAxis API
    // =========================================================

    public AxisNode<QInternalItem> getAxisNodeAtOffset(int offset) {
        offset = sortedToNative(offset);

        int size = categories.size();
        if (size == 0) {
            return null;
        }

        int ct = categories.size() - 1;
        QInternalCategory c = categories.get(ct);
        QInternalItem item = c.getItemAt(offset % c.getItemCount());

        offset /= c.getItemCount();

        QItemContext.Mutable context = QItemContext.cFactory
                .create();

        while (ct-- > 0) {
            c = categories.get(ct);

            context.setItemForCategory(c.getItemAt(offset % c.getItemCount()));
            offset /= c.getItemCount();
        }

        return new AxisNode<QInternalItem>(this, item, context);
    }

    /**
     * Only the leafmost digit matters, so no full decode is needed: the offset modulo the last
     * category's item count picks the item.
     */
    public QInternalItem itemAt(int offset) {
        if (categories.size() == 0) {
            return null;
        }
        offset = sortedToNative(offset);

        QInternalCategory c = categories.get(categories
                .size() - 1);

        return c.getItemAt(offset % c.getItemCount());
    }

    public int itemSizeAt(int offset) {
        return itemCache.getItemSize(offset);
    }

    public int itemLocationAt(int offset) {
        return itemCache.getItemLocation(offset);
    }

    /**
     * A style stored in the cache for this offset wins. Otherwise the exterior style closes off
     * the last item of its category, or the last visible one when collapsed offsets are hidden;
     * every other offset gets the interior style.
     */
    public QSpreadsheetLineStyle itemLineStyleAt(int offset) {
        QSpreadsheetLineStyle lineStyle = itemCache.getLineStyle(offset);
        if (lineStyle == null) {
            QInternalItem item = itemAt(offset);
            if (item == null || item == item.getCategory().getLastItem()
                    || (view.isHideCollapsed() && lastVisibleItem(offset))) {
                lineStyle = getExteriorLineStyle();
            } else {
                lineStyle = GridStyleConstants.cInteriorLineStyle;
            }
        }
        return lineStyle;
    }

    public QSpreadsheetLineStyle getExteriorLineStyle() {
        return GridStyleConstants.cExteriorLineStyle;
    }

    // Is this item at offset the last visible one.
    public boolean lastVisibleItem(int offset) {

        // The cache returns -1 when no non-collapsed offset follows, which makes this the last
        // visible one.
        int nextVisibleOffset = itemCache.findNextNonCollapsedOffset(offset);
        if (nextVisibleOffset == -1) {
            return true;
        }

        if (itemAt(nextVisibleOffset).getCategory() != itemAt(offset)
                .getCategory()) {
            return true;
        }

        return false;
    }

    /**
     * An axis without categories counts every offset as selected. Otherwise the leaf item and
     * every item in its context must each be selected or constraining; one failure rejects the
     * offset.
     */
    public boolean isOffsetSelected(int offset, QInternalProjectionNodeRange sr) {
        if (categories.size() == 0) {
            return true;
        }

        AxisNode<QInternalItem> an = getAxisNodeAtOffset(offset);

        if (an == null) {
            return false;
        } else if (sr.isItemSelectedOrConstraining(an.getNode())) {
            Iterator iter = an.getItemContext().getContextItems().iterator();
            while (iter.hasNext()) {
                QItem item = (QItem) iter.next();

                if (!sr.isItemSelectedOrConstraining(item)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    // When collapsing a single level, there are no partial collapses, so we can
    // use the offset to find the whole range.
    protected int firstCollapsedOffset(int offset) {
        return itemCache.findFirstCollapsedOffset(offset);
    }

    protected int lastCollapsedOffset(int offset) {
        return itemCache.findLastCollapsedOffset(offset);
    }

    /**
     * Walks the node's native offset span and converts each offset to sorted order before testing
     * it. With no selection every visible offset counts; with a NodeSelection only selected
     * visible offsets count; any other kind of selection counts none.
     */
    public int nonCollapsedItemCount(QAxisNode<? extends QNode> as,
            QInternalProjectionRange selection) {
        OffsetRange r = QInternalAxisNode.cFactory.cast(as).getOffsetRange();
        int ct = 0;

        for (int ct2 = r.from; ct2 <= r.to; ct2++) {
            int off = nativeToSorted(ct2);
            if (!isOffsetCollapsed(off)) {
                if (selection == null) {
                    ct++;
                } else if (selection instanceof NodeSelection) {
                    if (isOffsetSelected(off, (NodeSelection) selection)) {
                        ct++;
                    }
                }
            }
        }

        return ct;
    }

    public int offsetForLeafNodeStack(QAxisNode<? extends QNode> as) {
        return offsetForLeafNodeStack(as, false);
    }

    /**
     * A node spanning several offsets gives -1 unless returnFirst is set, in which case its first
     * offset is returned in sorted order.
     */
    public int offsetForLeafNodeStack(QAxisNode<? extends QNode> as,
            boolean returnFirst) {
        OffsetRange r = QInternalAxisNode.cFactory.cast(as).getOffsetRange();

        if ((r.from != r.to) && (!returnFirst)) {
            return -1;
        }
        return nativeToSorted(r.from);
    }

    public int getFirstOffset(QAxisNode<? extends QNode> n) {
        return nativeToSorted(n.getFirstAxisOffset());

    }

    public int offsetForItemInContext(QInternalItem item, QItemContext context) {
        return getFirstOffset(QInternalAxisNode.cFactory.create(this, item,
                context));
    }

    // =========================================================
    // Hierarchical Nodes
    // =========================================================

    public QInternalAxisNode<? extends QInternalNode> getPreviousNonCollapsedPeer(
            QInternalAxisNode<? extends QInternalNode> x, boolean peersOnly) {
        if (peersOnly) {
            return getNonCollapsedPeerInParent(x, false);
        }

        if (isOutlineMode()) {
            return getNonCollapsedPeerInOutlineMode(x, false);
        }

        return getNonCollapsedPeer(x, false, true);
    }

    public QInternalAxisNode<? extends QInternalNode> getNextNonCollapsedPeer(
            QInternalAxisNode<? extends QInternalNode> x, boolean peersOnly) {
        if (peersOnly) {
            return getNonCollapsedPeerInParent(x, true);
        }

        if (isOutlineMode()) {
            return getNonCollapsedPeerInOutlineMode(x, true);
        }

        return getNonCollapsedPeer(x, true, true);
    }

    /**
     * Steps in outline reading order. Going forwards it goes to the first child, else the next
     * sibling, climbing to ancestors until one has a next sibling, and at the root it moves to the
     * next category peer. Going backwards it goes to the previous sibling's last leaf, else the
     * parent. It repeats until it reaches a node that is not fully collapsed, or null at the end
     * of the axis.
     */
    protected QInternalAxisNode<? extends QInternalNode> getNonCollapsedPeerInOutlineMode(
            QInternalAxisNode<? extends QInternalNode> x, boolean forwards) {

        while (true) {
            if (forwards) {
                if (x.getChildCount() > 0) {
                    x = x.getChild(0);
                } else {
                    QInternalAxisNode<? extends QInternalNode> parent = x
                            .getParent();
                    if (parent == null) {
                        x = x.getCategoryPeer(0, true, true);
                    } else {
                        for (;;) {
                            int index = parent.getIndexOfChild(x) + 1;

                            if (index < parent.getChildCount()) {
                                x = parent.getChild(index);
                                break;
                            } else {
                                x = parent;
                                parent = parent.getParent();

                                if (parent == null) {
                                    x = x.getCategoryPeer(0, true, true);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else { // backwards
                QInternalAxisNode<? extends QInternalNode> parent = x
                        .getParent();

                if (parent == null) {
                    x = x.getCategoryPeer(0, false, true);
                    if (x != null) {
                        x = x.getLastLeafItemNode();
                    }
                } else {
                    int index = parent.getIndexOfChild(x) - 1;

                    if (index >= 0) {
                        x = parent.getChild(index).getLastLeafItemNode();
                    } else {
                        x = parent;
                    }
                }
            }

            if (x == null || !isCollapsed(x)) {
                return x;
            }

        }

        // NOT REACHED
    }

    /**
     * Moves only between siblings. A root-level node moves to its level-0 category peer without
     * crossing into another category, and collapsed siblings are skipped until a visible one or
     * null is found.
     */
    protected QInternalAxisNode<? extends QInternalNode> getNonCollapsedPeerInParent(
            QInternalAxisNode<? extends QInternalNode> stack, boolean forwards) {
        QInternalAxisNode<? extends QInternalNode> parent = stack.getParent();
        do {
            if (parent == null) {
                stack = stack.getCategoryPeer(0, forwards, false);
            } else {
                int i = parent.getIndexOfChild(stack);

                if (forwards && ((i + 1) < parent.getChildCount())) {
                    stack = parent.getChild(i + 1);
                } else if (!forwards && (i > 0)) {
                    stack = parent.getChild(i - 1);
                } else {
                    stack = null;
                }
            }
        } while ((stack != null) && isCollapsed(stack));

        return stack;
    }

    /**
     * Looks for a peer at the same tree level, crossing category boundaries when asked, and skips
     * peers whose whole offset span is collapsed.
     */
    protected QInternalAxisNode<? extends QInternalNode> getNonCollapsedPeer(
            QInternalAxisNode<? extends QInternalNode> stack, boolean forwards,
            boolean acrossCategories) {
        int level = stack.getNode().getLevel();
        QInternalAxisNode<? extends QInternalNode> peer = stack
                .getCategoryPeer(level, forwards, acrossCategories);

        while ((peer != null) && isCollapsed(peer)) {
            peer = peer.getCategoryPeer(level, forwards, acrossCategories);
        }

        return peer;
    }

    /**
     * A node counts as collapsed only if every offset it spans is collapsed; one visible offset
     * makes the whole node visible.
     */
    protected boolean isCollapsed(QAxisNode<? extends QNode> node) {
        int start = node.getFirstAxisOffset();
        int end = node.getLastAxisOffset();

        for (int ct = start; ct <= end; ct++) {
            if (!isOffsetCollapsed(ct)) {
                return false;
            }
        }

        return true;
    }

    /**
     * In outline mode there is no parent step, so this returns null; otherwise it returns the tree
     * parent without checking its collapse state.
     */
    public QInternalAxisNode<? extends QInternalNode> getNonCollapsedParent(
            QInternalAxisNode<? extends QInternalNode> stack) {
        if (isOutlineMode()) {
            return null;
        }
        return stack.getParent();
    }

    /**
     * In outline mode there is no child step, so this returns null. Otherwise it returns the first
     * child with at least one visible offset, or null.
     */
    public QInternalAxisNode<? extends QInternalNode> getFirstNonCollapsedChild(
            QInternalAxisNode<? extends QInternalNode> stack) {
        if (isOutlineMode()) {
            return null;
        }
        for (QInternalAxisNode<? extends QInternalNode> child : stack
                .asIterable()) {
            if (!isCollapsed(child)) {
                return child;
            }
        }
        return null;
    }

    public int getFirstNonCollapsedOffset() {
        return itemCache.findFirstNonCollapsedOffset();
    }

    public int getLastNonCollapsedOffset() {
        return itemCache.findLastNonCollapsedOffset();
    }

    /**
     * A start outside the visible bounds is clipped to them and returned as is. A start inside
     * them walks by increment past collapsed offsets. Example: with visible bounds 2..9, start 0
     * returns 2; start 5, collapsed, with increment 1 and offset 6 visible returns 6.
     */
    public int nonBlankOffsetBeyond(int startOffset, int increment) {
        int newOffset = GeometryFunctions.clipToRange(startOffset,
                getFirstNonCollapsedOffset(), getLastNonCollapsedOffset());
        if (newOffset != startOffset) {
            return newOffset;
        }
        while (isOffsetCollapsed(newOffset)) {
            newOffset += increment;
        }
        return newOffset;
    }

    // =========================================================
    // Sizing
    // =========================================================

    public int primarySizeFrom(QNodeFormatMutable nf) {
        return isHorizontal() ? nf.getPrimaryWidth() : nf.getPrimaryHeight();
    }

    public int primarySizeFor(QAxisNode<? extends QNode> node) {
        return primarySizeFrom(view.getNodeFormatFor(node));
    }

    /**
     * Sums the primary sizes of the leaves under node; collapsed leaves add zero, and line
     * thicknesses are not included.
     */
    public int totalPrimarySize(QAxisNode<? extends QNode> node) {
        int size = 0;

        if (node.getChildCount() > 0) {
            for (QAxisNode<? extends QNode> o : node.asIterable()) {
                size += totalPrimarySize(o);
            }
        } else {

            QNodeFormatMutable nf = view.getNodeFormatFor(node);
            size = isCollapsed(nf) ? 0 : primarySizeFrom(nf);
        }

        return size;
    }

    protected int minimumPrimarySize() {
        return isHorizontal ? 10 : 10;
    }

    /**
     * Each visible leaf contributes minimumPrimarySize, so the result is the smallest total the
     * subtree can be scaled down to.
     */
    public int minimumDescendantPrimarySize(QAxisNode<? extends QNode> node) {
        int size = 0;

        if (node.getChildCount() > 0) {
            for (QAxisNode<? extends QNode> o : node.asIterable()) {
                size += minimumDescendantPrimarySize(o);
            }
        } else {
            QNodeFormatMutable nf = view.getNodeFormatFor(node);
            size = isCollapsed(nf) ? 0 : minimumPrimarySize();
        }

        return size;
    }

    public void scaleDescendantPrimarySizes(QAxisNode<? extends QNode> node,
            int newTtlSize, QInternalProjectionNodeRange selection) {
        scaleDescendantPrimarySizes(node, getDescendantPrimarySizes(node,
                new Vector<Integer>()), newTtlSize, selection);
    }

    /**
     * Collects the sizes of visible leaves in depth-first order. setDescendantPrimarySizes later
     * hands out adjusted sizes in the same order, so the two walks must skip the same collapsed
     * leaves.
     */
    public Vector<Integer> getDescendantPrimarySizes(
            QAxisNode<? extends QNode> node, Vector<Integer> sizes) {
        if (node.getChildCount() > 0) {
            for (QAxisNode<? extends QNode> o : node.asIterable()) {
                getDescendantPrimarySizes(o, sizes);
            }
        } else {

            QNodeFormatMutable nf = view.getNodeFormatFor(node);

            if (!isCollapsed(nf)) {
                sizes.addElement(new Integer(primarySizeFrom(nf)));
            }
        }

        return sizes;

    }

    /**
     * Scales the sizes in proportion to newTtlSize, raising any result below the minimum to it.
     * The shortfall goes into roundingPenalty, and the next pass shares out the remaining space
     * among entries not already at the minimum, for at most 10 passes. Example: sizes 50, 5, 45
     * scaled to 50 with minimum 10 give 25, 10, 15 and a penalty of -8; the second pass uses 42
     * and gives 21, 10, 18, then stops.
     */
    public void scaleDescendantPrimarySizes(QAxisNode<? extends QNode> node,
            Vector<Integer> primarySizes, int newTtlSize,
            QInternalProjectionNodeRange selection) {
        int numSizes = primarySizes.size();
        int adjustedSizes[] = new int[numSizes];
        int originalTtlSize = 0;
        int roundingPenalty;
        int minimumSize = minimumPrimarySize();

        for (int i = 0; i < numSizes; i++) {
            originalTtlSize += primarySizes.elementAt(i).intValue();
            adjustedSizes[i] = cNoValue;
        }

        roundingPenalty = 0;

        for (int hack_ct = 0; hack_ct < 10; hack_ct++) {
            // Scale sizes proportionally within the available
            // space.

            int tempRoundingPenalty = 0;
            int myTtlSize = newTtlSize + roundingPenalty;
            int intermediateSize = originalTtlSize;

            for (int i = 0; i < numSizes; i++) {
                // Entries already held at the minimum are skipped on later passes and do not
                // reduce myTtlSize or intermediateSize.
                if (adjustedSizes[i] != minimumSize) {
                    int size = primarySizes.elementAt(i).intValue();
                    int idealSize = Math.round((size * myTtlSize)
                            / intermediateSize);

                    if (idealSize < minimumSize) {
                        adjustedSizes[i] = minimumSize;
                        tempRoundingPenalty += (idealSize - minimumSize);
                    } else {
                        adjustedSizes[i] = idealSize;
                    }
                    myTtlSize -= adjustedSizes[i];
                    intermediateSize -= size;
                }
            }

            // No entry fell below the minimum on this pass, so the sizes are final.
            if (tempRoundingPenalty == 0) {
                break;
            }

            roundingPenalty += tempRoundingPenalty;
        }

        // For each category before the node's own category, the items covered by the selection's
        // range for that category are written into the context, so the new sizes are stored for
        // the selected outer items.
        NodeContext.Mutable context = new NodeContext.Mutable();
        QInternalNode actualLeaf = (QInternalNode) node.getNode();

        for (int cc = 0; cc < categories.size(); cc++) {
            QInternalCategory category = getCategory(cc);

            if (category == actualLeaf.getCategory()) {
                break;
            }

            NodeSelection.NodeSelectionRange range = (NodeSelection.NodeSelectionRange) selection
                    .getRangeFor(category);

            if (range != null) {
                int first = category.indexOf(range.from().getFirstItem());
                int last = category.indexOf(range.to().getLastItem());

                for (int ct = first; ct <= last; ct++) {
                    QInternalItem item = category.getItemAt(ct);

                    context.setItemForCategory(item);
                }
            }
        }

        setDescendantPrimarySizes(node, adjustedSizes, 0, context);

    }

    /**
     * Consumes sizes in the same depth-first order they were collected and returns the next unused
     * index. An item with children gets a copied context extended with itself, so its siblings
     * never see it.
     */
    private int setDescendantPrimarySizes(QAxisNode<? extends QNode> node,
            int sizes[], int lastSizeAssigned, NodeContext.Mutable context) {
        if (node.getChildCount() > 0) {
            if (node.getNode() instanceof QInternalItem) {
                context = new NodeContext.Mutable(context);
                context.setItemForCategory((QInternalItem) node.getNode());
            }

            for (QAxisNode<? extends QNode> o : node.asIterable()) {
                lastSizeAssigned = setDescendantPrimarySizes(o, sizes,
                        lastSizeAssigned, context);
            }
        } else {

            QNodeFormatMutable nf = view.getNodeFormatFor(node);

            if (!isCollapsed(nf)) {
                int size = sizes[lastSizeAssigned++];
                setPrimarySize((QInternalNode) node.getNode(), context, size);
            }
        }

        return lastSizeAssigned;
    }

    /**
     * Sets the size and records in the node format whether it was set by hand.
     */
    public void setPrimarySize(QNode node, QItemContext context, int newSize, boolean manual) {
        // The size is stored first; the manual flag then goes to manualWidth on a column axis and
        // manualHeight on a row axis.
        setPrimarySize((QInternalNode) node, context, newSize);
        view.getFormatSource().setInternalNodeFormatProperty(node, context,
                isHorizontal() ? QHasAxisNodeProperties.manualWidth : QHasAxisNodeProperties.manualHeight, manual);
    }

    /**
     * A column axis always stores a width. In outline mode on a row axis, groups and items of
     * non-leaf categories store an outline height, which is what outlineHeight reads back; only
     * leaves of the leaf category store the primary height.
     */
    public void setPrimarySize(QInternalNode node, QItemContext context,
            int newSize) {
        QNodeFormatMutable nf = view.getNodeFormat(node, context);
        if (isHorizontal()) {
            nf.setPrimaryWidth(newSize);
        } else if (isOutlineMode()
                && (node.hasChildren() || node.getCategory() != leafCategory())) {
            nf.setOutlineHeight(newSize);
        } else {
            nf.setPrimaryHeight(newSize);
        }
    }

    /**
     * Does nothing without a selection, or when the selection has no range with an anchor that has
     * a parent for the node's category. Otherwise it resizes the anchor's siblings from the
     * anchor's child index to the end's child index, in either order, together with everything
     * under them.
     */
    public void setDescendantPrimarySizes(QInternalNode node, int newSize,
            QInternalProjectionNodeRange selection) {
        if (selection != null) {
            NodeSelection.NodeSelectionRange range = (NodeSelection.NodeSelectionRange) selection
                    .getRangeFor(node.getCategory());

            if ((range == null) || (range.anchor() == null)
                    || (range.anchor().getParent() == null)) {
                return;
            }

            QInternalParentNode parent = range.anchor().getParent();
            int anchorOffset = range.anchor().getChildIndex();
            int endOffset = range.end().getChildIndex();

            _setDescendantPrimarySizes(parent, Math.min(anchorOffset,
                    endOffset), Math.max(anchorOffset, endOffset), newSize,
                    selection);
        }
    }

    /**
     * Leaves are resized directly. Parents are resized themselves only in outline mode, where they
     * occupy a row of their own, and are always descended into across all their children.
     */
    public void _setDescendantPrimarySizes(QInternalParentNode node,
            int startOffset, int endOffset, int newSize,
            QInternalProjectionNodeRange selection) {
        for (int o = startOffset; o <= endOffset; o++) {
            QInternalNode child = node.getChildAt(o);

            if (child.hasChildren()) {
                QInternalParentNode grandchild = (QInternalParentNode) child;

                if (isOutlineMode()) {
                    _setNodePrimarySize(grandchild, newSize,
                            (NodeSelection) selection);
                }

                _setDescendantPrimarySizes(grandchild, 0,
                        grandchild.getChildCount() - 1, newSize, selection);
            } else {
                _setNodePrimarySize(child, newSize, (NodeSelection) selection);
            }
        }
    }

    public void setNodePrimarySize(QInternalNode node, int newSize,
            QInternalProjectionNodeRange selection) {
        _setNodePrimarySize(node, newSize, (NodeSelection) selection);
    }

    /**
     * With a selection, the size is applied in every context in which the selection visits the
     * target node; without one, it is applied once in the empty context.
     */
    public void _setNodePrimarySize(QInternalNode node, int newSize,
            NodeSelection selection) {
        if (selection != null) {
            selection.traverse(new NodePrimarySizeSetter(node, newSize));
        } else {
            setPrimarySize(node, QItemContext.cEmptyContext, newSize);
        }

    }

    /**
     * Selection visitor that skips cells and applies the stored value as the new primary size each
     * time the visited node is the target, using the node context of that visit.
     */
    private class NodePrimarySizeSetter extends SelectionVisitor {

        QInternalNode target;

        int delta;

        NodePrimarySizeSetter(QInternalNode target, int delta) {
            this.target = target;
            this.delta = delta;
        }

        public boolean visitCells() {
            return false;
        }

        public void visitNode(QNode n, NodeContext nc) {
            if (target == n) {
                setPrimarySize((QInternalNode) n, nc, delta);
            }
        }
    }

    /**
     * The node's level width plus that level's line. A leaf also spans every deeper level of its
     * category, so its header cell reaches the edge. Example: category depth 3, leaf at level 1,
     * so endLevel 2 and level 2 is added as well.
     */
    protected int secondarySize(QInternalNode node) {
        int level = node.getLevel();
        int total_level_width = secondarySizeForLevel(node.getCategory(), level)
                + getSecondaryLineThickness(node.getCategory(), level);

        // Add the widths of the deeper levels if node is a leaf
        if (!node.hasChildren()) { // i.e., this is an end node (leaf) of the
                                   // tree
            int endLevel = getSecondarySource().getDepth(node.getCategory(),
                    this) - 1;
            while (level++ < endLevel) {
                total_level_width += secondarySizeForLevel(node.getCategory(),
                        level)
                        + getSecondaryLineThickness(node.getCategory(), level);

            }
        }
        
        return total_level_width;
    }

    /**
     * Without a descriptor name, this is the node's span from its format level, widened to the
     * deepest level for leaves as in secondarySize. With a name, only that descriptor's band is
     * returned: its height on a column axis, its width on a row axis.
     */
    public int totalSecondarySize(QInternalNode node, String descriptorName) {
        // If there is no associated item descriptor to match, then just get
        // the node's width.
        if (descriptorName == null) {
            int level = secondaryLevel(node);
            int total_level_width = secondarySizeForLevel(node.getCategory(),
                    level)
                    + getSecondaryLineThickness(node.getCategory(), level);

            // Adjust for item descriptors
            if (!node.hasChildren()) { // i.e., this is an end node (leaf) of
                                        // the tree
                int endLevel = getSecondarySource().getDepth(
                        node.getCategory(), this) - 1;
                while (level++ < endLevel) {
                    total_level_width += secondarySizeForLevel(node
                            .getCategory(), level)
                            + getSecondaryLineThickness(node.getCategory(),
                                    level);
                }
            }
            
            return total_level_width;
        }

        // If there is an associated item descriptor to match, then just get the
        // descriptor's width.
        QLevelFormat ilf = (QLevelFormat) view.getSecondaryFormatFor(
                node.getCategory()).getDescriptorFormat(descriptorName);

        if (isHorizontal()) {
            return ilf.getSecondaryHeight();
        } else {
            return ilf.getSecondaryWidth();
        }
    }

    protected int minimumSecondarySize() {
        return isHorizontal ? 10 : 10;
    }

    /**
     * The level is found through the category's secondary format rather than taken from the tree
     * level, and the size is applied to that whole level of the category.
     */
    public void setSecondarySize(QInternalNode node, int newSize) {
        QInternalCategory cat = node.getCategory();
        int level = secondaryLevel(node);

        setSecondarySize(cat, level, newSize);
    }

    /**
     * Sets the size and records whether it was set by hand (only widths, on vertical axes, keep
     * the flag).
     */
    public void setSecondarySize(QInternalCategory cat, int level, int newSize, boolean manual) {
        if (!isHorizontal()) {
            ((QInternalLevelFormat) view.getSecondaryFormatFor(cat).getFormatForLevel(level)).setManualSecondaryWidth(manual);
        }
        setSecondarySize(cat, level, newSize);
    }

    /**
     * The secondary size of the node's level across this axis.
     */
    public int getSecondarySize(QInternalNode node) {
        // Gives the size of one level only, without line thickness and without the deeper levels a
        // leaf spans.
        return secondarySizeForLevel(node.getCategory(), secondaryLevel(node));
    }

    /**
     * Clamps to minimumSecondarySize, so 4 becomes 10. A column axis stores the level's height, a
     * row axis its width; either way categoryFormatSizeChanged clears caches and refreshes the
     * sheet layout.
     */
    public void setSecondarySize(QInternalCategory cat, int level, int newSize) {
        QHasSecondarySizeInfo secondarySizeInfo = view.getSecondaryFormatFor(cat);

        newSize = Math.max(newSize, minimumSecondarySize());

        if (isHorizontal()) {
            secondarySizeInfo.getFormatForLevel(level).setSecondaryHeight(newSize);
            categoryFormatSizeChanged(cat);
        } else {
            secondarySizeInfo.getFormatForLevel(level).setSecondaryWidth(newSize);
            categoryFormatSizeChanged(cat);
        }
    }

    /**
     * Size of the deepest level of the leaf category.
     */
    public int leafmostSecondarySize() {
        return secondarySizeForLevel(leafCategory(),
                leafCategory().getDepth() - 1);
    }

    /**
     * Acts only on a row axis in outline mode and stores the width without the minimum clamp that
     * setSecondarySize applies.
     */
    public void setLeafmostSecondarySize(int newSize) {
        if (!isHorizontal() && isOutlineMode()) {
            QInternalCategory cat = leafCategory();
            int level = cat.getDepth() - 1;
            QHasSecondarySizeInfo secondarySizeInfo = view.getSecondaryFormatFor(cat);

            secondarySizeInfo.getFormatForLevel(level).setSecondaryWidth(newSize);
            categoryFormatSizeChanged(cat);

        }
    }

    /**
     * Every change of a secondary size runs through here, so cached geometry is dropped before the
     * view lays the sheet out again.
     */
    public void categoryFormatSizeChanged(QCategory g) {
        clearCaches();
        view.notifySheetLayoutChanged();
    }

    /**
     * Asks the category's secondary format which of its levels holds the node; without a
     * descriptor name it looks for the node's own level.
     */
    public int secondaryLevel(QInternalNode node) {
        return view.getSecondaryFormatFor(node.getCategory()).findLevel(node,
                null);
    }

    public int secondaryLevel(QInternalNode node, String descriptorName) {
        return view.getSecondaryFormatFor(node.getCategory()).findLevel(node,
                descriptorName);
    }

    /**
     * The top category's level 0 always has no indent, so the outline starts flush with the axis
     * edge; every other level reads the indent from its level format.
     */
    public int getOutlineIndent(QInternalCategory cat, int level) {
        if ((cat == topCategory()) && (level == 0)) {
            return 0;
        }

        return view.getSecondaryFormatFor(cat).getFormatForLevel(level)
                .getIndent();
    }

    public int indentForNode(QNode node) {
        QInternalNode inode = (QInternalNode) node;
        return getOutlineIndent(inode.getCategory(), inode.getLevel());
    }

    public void setIndentForNode(QNode node, int newIndent) {
        QInternalNode inode = (QInternalNode) node;
        QInternalCategory cat = inode.getCategory();
        QHasSecondarySizeInfo secondarySizeInfo = view.getSecondaryFormatFor(cat);
        secondarySizeInfo.getFormatForLevel(inode.getLevel()).setIndent(newIndent);
        categoryFormatSizeChanged(cat);
    }

    /**
     * Leaves of the leaf category use the primary height as their row height; groups and items of
     * outer categories use the separate outline height, matching what setPrimarySize writes.
     */
    public int outlineHeight(QInternalNode node, QHasNodeFormat.Single nf) {
        if (!node.hasChildren() && (node.getCategory() == leafCategory())) {
            return nf.getPrimaryHeight();
        }

        return nf.getOutlineHeight();

    }

    // =========================================================
    // Axis widths/heights
    // =========================================================
    public int totalWidth() {
        // The width of a column axis runs along it (primary), while the width of a row axis is the
        // header band across it (secondary); totalHeight is the mirror image.
        return isHorizontal ? totalPrimarySize() : totalSecondarySize();
    }

    public int totalHeight() {
        return isHorizontal ? totalSecondarySize() : totalPrimarySize();
    }

    /**
     * The cache's total over all offsets; collapsed offsets contribute whatever size the cache
     * gives them.
     */
    public int totalPrimarySize() {
        return itemCache.getTotalSize();
    }

    public int secondarySizeForLevel(QInternalCategory category, int level) {
        QLevelFormat ilf = view.getSecondaryFormatFor(category)
                .getFormatForLevel(level);
        if (isHorizontal) {
            return ilf.getSecondaryHeight();
        } else {
            return ilf.getSecondaryWidth();
        }
    }

    /**
     * A level without its own line style is counted with the interior style's thickness.
     */
    protected int getSecondaryLineThickness(QInternalCategory category,
            int level) {
        QSpreadsheetLineStyle sls = getSecondaryLineStyle(category, level);
        if (sls != null) {
            return sls.totalThickness();
        } else {
            return GridStyleConstants.cInteriorLineStyle.totalThickness();
        }
    }

    protected QSpreadsheetLineStyle getSecondaryLineStyle(
            QInternalCategory category, int level) {
        QLevelFormat lf = view.getSecondaryFormatFor(category)
                .getFormatForLevel(level);
        return lf.getSecondaryLineStyle();
    }

    public int totalSecondarySize() {
        return getSecondarySource().getTotalSecondarySize(this);
    }

    /**
     * Total band across the axis taken by the category's item descriptors: heights on a column
     * axis, widths on a row axis.
     */
    protected int getDescriptorSecondary(QInternalCategory category) {
        if (isHorizontal) {
            return view.getSecondaryFormatFor(category)
                    .getTotalDescriptorHeight();
        } else {
            return view.getSecondaryFormatFor(category)
                    .getTotalDescriptorWidth();
        }
    }

    // =========================================================
    // Coordinate -> Offset Conversion
    // =========================================================

    protected int[] categoryCoordinateIndices() {
        if (categoryCoordinateIndices == null) {
            this.categoryCoordinateIndices = new int[categories.size()];

            for (int i = 0; i < categories.size(); i++) {
                categoryCoordinateIndices[i] = getProjection().getMatrix()
                        .getAxisOf(getCategory(i));
            }
        }

        return categoryCoordinateIndices;
    }

    /**
     * The superclass encodes the coordinate in category order; the result is converted to the
     * sorted order that callers use.
     */
    public int getOffsetForCoordinate(XCoordinate c) {
        return nativeToSorted(super.getOffsetForCoordinate(c));
    }

    /**
     * Both bounds are inclusive and compared in sorted offsets.
     */
    public boolean isBetween(XCoordinate location, int fromOffset, int toOffset) {
        int off = getOffsetForCoordinate(location);

        if ((fromOffset <= off) && (off <= toOffset)) {
            return true;
        } else {
            return false;
        }
    }

    // =========================================================
    // Axis Traversal.
    // =========================================================

    public List<? extends QNode> firstChildren() {
        return firstChildren(null);
    }

    /**
     * Treats the first category as the root node and returns its children, optionally limited by
     * range; null means the axis has no categories, which visitNodes relies on.
     */
    public List<? extends QNode> firstChildren(QInternalProjectionRange range) {
        if (categories.size() == 0) {
            return null;
        }

        QNode category = (QNode) categories.get(0);

        return children(category, range);
    }

    /**
     * The context starts with the page axis items, so leaves are visited in the context of the
     * current page selection.
     */
    public void simpleVisitNodes(SimpleAxisVisitor visitor) {
        NodeContext.Mutable context = new NodeContext.Mutable();
        view.addPageAxisContext(context);

        visitAxis(visitor, context);
    }

    /**
     * The format's collapsed flag is ignored completely while ignoreCollapsed is set.
     */
    protected boolean isCollapsed(QNodeFormatMutable nf) {
        if (nf.isCollapsed()) {
            if (!ignoreCollapsed) {
                return true;
            }
        }
        return false;
    }

    protected boolean isNodeCollapsed(QNode node, QItemContext nc,
            QNodeFormatMutable pnf) {
        return isNodeCollapsed(node, nc, pnf, cNoValue);

    }

    /**
     * A node without children on the axis reads its collapse state from the item cache at its
     * offset, which is computed from the context when none is given. A parent reads its format
     * flag, preferring the format passed in. Everything reports expanded while ignoreCollapsed is
     * set.
     */
    private boolean isNodeCollapsed(QNode node, QItemContext nc,
            QNodeFormatMutable pnf, int offset) {

        if (ignoreCollapsed) {
            return false;
        }

        if (!hasChildren(node)) {
            if (offset < 0) {
                offset = offsetForItemInContext((QInternalItem) node, nc);
            }
            return itemCache.isCollapsed(offset);
        }

        if (pnf != null) {
            if (pnf.isCollapsed()) {
                return true;
            }
        } else if (view.getNodeFormat(node, nc).isCollapsed()) {
            return true;
        }
        return false;
    }

    /**
     * True only when the cache marks every offset in the parent's span as collapsed.
     */
    protected boolean areAllChildrenCollapsed(QNode parent, QItemContext nc) {
        QInternalAxisNode<QNode> stack = QInternalAxisNode.cFactory.create(
                this, parent, nc);
        return itemCache.isCollapsed(stack.getFirstAxisOffset(), stack
                .getLastAxisOffset());
    }

    public void visitNodes(ProjectionAxisVisitor visitor) {
        visitNodes(visitor, null);
    }

    public void visitNodes(ProjectionAxisVisitor visitor,
            QInternalProjectionRange selection) {
        visitNodes(visitor, selection, 0);
    }

    /**
     * With primarySizeToVisit above zero, the walk starts at the offset covering that position,
     * and nodes wholly before it are not visited; offsets 0 and -1 fall back to a full walk from
     * the start. The context is sized for this axis's categories plus the page axis categories.
     */
    public void visitNodes(ProjectionAxisVisitor visitor,
            QInternalProjectionRange selection, int primarySizeToVisit) {

        List<? extends QNode> kids = firstChildren(selection);

        if (kids == null) {
            // No categories on this axis.
            return;
        }

        NodeContext.Mutable context = new NodeContext.Mutable(categories.size()
                + view.getPageAxis().getCategories().size());
        XCoordinate startingOffsets = null;
        int primarySize = 0;
        
        view.addPageAxisContext(context);
        
        if (primarySizeToVisit > 0) {
                int offset = itemCache.findOffset(primarySizeToVisit);
                if (offset > 0) {
                    startingOffsets = getCoordinateAtOffset(offset);
                    primarySize = itemCache.getItemLocation(offset);
                }
        }

        int x = 0;
        int y = 0;
        if (isHorizontal) {
            x = primarySize;
        } else {
            y = primarySize;
        }
        
        visitChildren(null, kids, false, visitor, selection, startingOffsets, x, y, new Stack<QNode>(),
                context, null);
    }

    /**
     * Visits one list of siblings and everything under them, calling the visitor with positions,
     * sizes and line styles, and returns how far the primary position moved. indent and y are the
     * x and y positions. On a column axis indent carries the primary position and y the secondary
     * one; on a row axis it is the other way round. The node stack holds the path from the root
     * and is popped in a finally so it stays balanced when a visitor throws.
     */
    private int visitChildren(QAxisNode<? extends QNode> parent,
            List<? extends QNode> kids, boolean isAlreadyCollapsed,
            ProjectionAxisVisitor apv, QInternalProjectionRange selection,
            XCoordinate startingOffsets, int indent, int y, Stack<QNode> node,
            NodeContext.Mutable nc, QSpreadsheetLineStyle parentChildStyle) {

        // The visitor may prune this subtree; it then takes no primary space.
        if (!apv.shouldVisitChildren(parent, indent, y)) {
            return 0;
        }

        // Start position along the primary direction; the return value is the distance from here
        // to where the walk ended.
        int totalPrimarySize;

        if (isHorizontal) {
            totalPrimarySize = indent;
        } else {
            totalPrimarySize = y;

        }

        try {
            QAxisNode<? extends QNode> collapsedStart = null;
            int numChildren = kids.size();
            int firstChildOff = 0;

            // Optimization -- If starting offsets for visit are specified,
            // then figure out which child is the next one we should visit
            if (startingOffsets != null) {

                QInternalNode myNode = (QInternalNode) kids.get(0).getParent();
                QInternalCategory currentCategory = myNode.getCategory();
                int axis = getMatrix().getAxisOf((QCategory) currentCategory);
                int myLeafOff = startingOffsets.getDimensionValue(axis);

                QInternalItem startingLeafItem = currentCategory
                        .getItemAt(myLeafOff);
                if (myNode.isAncestorOfOrEqualTo(startingLeafItem)) {
                    firstChildOff = startingLeafItem
                            .getAncestorChildIndex(myNode);
                } else {
                    firstChildOff = 0;
                }
            }

            for (int ct = firstChildOff; ct < numChildren; ct++) {
                QInternalNode parentNode = (QInternalNode) kids.get(ct);

                node.push(parentNode);

                QAxisNode<? extends QNode> parentStack = QInternalAxisNode.cFactory
                        .create(this, node);

                try {
                    // The level indent is added once per sibling list, on the first child visited,
                    // so every sibling at this level shares the same x.
                    if (isOutlineMode()) {
                        if (ct == firstChildOff) {
                            indent += indentForNode(parentNode);
                        }
                    }

                    QNodeFormatMutable nf = view.getNodeFormat(parentNode, nc);
                    
                    boolean isLastNode = ct == (numChildren - 1);
                    boolean isLastChild = isLastNode;

                    boolean isCollapsed = isNodeCollapsed(parentNode, nc, nf);
                    
                    // When collapsed nodes are hidden, a node followed only by collapsed siblings
                    // is drawn as the last child. Example: siblings A, B, C with B and C collapsed
                    // makes A the last child.
                    if (view.isHideCollapsed() && !isLastNode && !isCollapsed) {
                        isLastChild = true;
                        for (int ct2 = ct + 1; ct2 < numChildren; ct2++) {
                            QNode collapsedNeighbor = kids.get(ct2);
                            if (isNodeCollapsed(collapsedNeighbor, nc, null)) {
                                continue;
                            } else {
                                isLastChild= false;
                                break;
                            } 
                        }
                    }

                    // Consecutive collapsed siblings form one run, starting at collapsedStart. The
                    // run's marker is drawn only when the current node's last offset has a
                    // non-zero cached size; otherwise the run keeps growing. No markers are drawn
                    // inside an already collapsed parent or when collapsed nodes are hidden.
                    if (!isAlreadyCollapsed && isCollapsed
                            && !view.isHideCollapsed()) {
                        if (collapsedStart == null) {
                            collapsedStart = parentStack;
                        }

                        if (itemCache.getItemSize(parentStack
                                .getLastAxisOffset()) > 0) {
                            QAxisNode<? extends QNode> collapsedEnd = parentStack;

                            QInternalNode collapsedNode = (QInternalNode) collapsedEnd
                                    .getNode();
                            QSpreadsheetLineStyle collapsedLineStyle;

                            // In outline mode only runs of outer-category nodes get the exterior
                            // line; elsewhere the last child takes the parent's line for children.
                            // Any remaining gap is filled by the default style.
                            if (isOutlineMode()) {
                                collapsedLineStyle = collapsedNode.getCategory() != leafCategory() ? GridStyleConstants.cExteriorLineStyle
                                        : null;
                            } else {
                                collapsedLineStyle = isLastChild ? parentChildStyle : null;
                            }

                            if (collapsedLineStyle == null) {
                                collapsedLineStyle = defaultPrimaryLineStyle(
                                        collapsedNode, isLastChild);
                            }

                            // The marker is 3 pixels thick plus its line, so a 1-pixel line gives
                            // 4.
                            int primarySize = 3
                                    + collapsedLineStyle.totalThickness();
                            int leadingSize;
                            int trailingSize;
                            int secondarySize;

                            if (isHorizontal) {
                                leadingSize = y;
                                trailingSize = 0;
                            } else {
                                leadingSize = indent;
                                trailingSize = 0;
                            }

                            // Outside outline mode the marker runs from its leading edge to the
                            // end of the header band, and trailingSize adds the level bands from
                            // the node's level down to its category's depth. In outline mode the
                            // marker spans the whole band, with trailingSize equal to it.
                            if (!isOutlineMode()) {
                                secondarySize = totalSecondarySize()
                                        - leadingSize;

                                for (int ct2 = parentNode.getLevel(); ct2 < collapsedNode
                                        .getCategory().getDepth(); ct2++) {
                                    trailingSize += secondarySizeForLevel(
                                            collapsedNode.getCategory(), ct2)
                                            + getSecondaryLineThickness(
                                                    collapsedNode.getCategory(),
                                                    ct2);
                                }
                            } else {
                                secondarySize = totalSecondarySize()
                                        - trailingSize;
                                trailingSize = secondarySize;
                            }

                            int width;
                            int height;

                            if (isHorizontal) {
                                width = primarySize;
                                height = secondarySize;
                            } else {
                                height = primarySize;
                                width = secondarySize;
                            }

                            apv.visitCollapsed(collapsedStart, collapsedEnd,
                                    indent, y, width, height,
                                    collapsedLineStyle, trailingSize, isLastChild);

                            // The marker takes primary space, so the next sibling starts after it.
                            if (isHorizontal) {
                                indent += width;
                            } else {
                                y += height;
                            }

                            collapsedStart = null;
                            collapsedEnd = null;
                        }
                    }

                    // A last child inherits the parent's style for children; otherwise the node's
                    // format decides what it passes down.
                    boolean hasParentChildStyle = parentChildStyle != null;

                    QSpreadsheetLineStyle thisParentChildStyle = isLastChild && hasParentChildStyle ? parentChildStyle
                            : FormatUtilities.getLineStyle(nf);

                    // In outline mode a node with children takes its primary line from the default
                    // rule instead of its format. If that default is the exterior line, it is also
                    // passed down so the last row of the group closes the block.
                    QSpreadsheetLineStyle nodePrimaryLineStyle = isOutlineMode()
                            && (children(parentNode) != null) ? null
                            : thisParentChildStyle;
                    QSpreadsheetLineStyle primaryLineStyle = nodePrimaryLineStyle;

                    if (primaryLineStyle == null) {
                        primaryLineStyle = defaultPrimaryLineStyle(parentNode,
                                isLastChild);
                        if (primaryLineStyle == getExteriorLineStyle()) {
                            thisParentChildStyle = primaryLineStyle;
                        }
                    }

                    int primaryThickness = primaryLineStyle.totalThickness();

                    QSpreadsheetLineStyle secondaryLineStyle = findSecondaryLineStyle(parentNode);

                    // Outline layout: each node has its own row, indented, and its children follow
                    // below it. Auto-collapse from the synchronizer hides the row as well.
                    if (isOutlineMode()) {
                        boolean isParentCollapsed = isAlreadyCollapsed || isCollapsed;

                        if (!isParentCollapsed) {
                            isParentCollapsed |= isNodeAutoCollapsed(parentNode, nc);
                        }

                        int primarySize = 0;
                        QSpreadsheetLineStyle sslToUse = secondaryLineStyle;
                        // The row spans from its indent to the end of the header band, minus the
                        // descriptor columns when the category shows any.
                        int secondarySize = totalSecondarySize() - indent;
                        QHasSecondarySizeInfo leafCat = getDescriptorCategory(parentNode
                                .getCategory());

                        // If the category has visible item descriptors, then
                        // subtract their width
                        if (leafCat.getVisibleDescriptors().size() > 0) {
                            secondarySize -= leafCat.getTotalDescriptorWidth();
                        }

                        // When the walk starts mid-axis, rows of ancestors with children are not
                        // visited again; only leaves and deeper rows are reported.
                        if ((startingOffsets == null)
                                || !hasChildren(parentNode)) {
                            // A collapsed row takes no height; otherwise its outline height plus
                            // its primary line.
                            primarySize = isParentCollapsed ? 0
                                    : outlineHeight(parentNode, nf)
                                            + primaryThickness;

                            apv.visit((QAxisNode<QInternalNode>) parentStack,
                                    isParentCollapsed, indent, y, secondarySize,
                                    primarySize, nf, primaryLineStyle,
                                    sslToUse, isLastChild);

                            if (!hasChildren(parentNode)) {
                                visitDescriptors(apv, parentStack.asItemNode(),
                                        isParentCollapsed, indent, y,
                                        secondarySize, primarySize,
                                        primaryLineStyle);
                            }

                            apv.didVisitNode(parentStack, isParentCollapsed,
                                    primaryLineStyle);
                        }

                        int childrenHeight = 0;
                        if (hasChildren(parentNode)) {
                            int startX = indent;
                            int startY = y + primarySize;

                            apv.visitBeforeChildren(parentStack, //
                                    isParentCollapsed, //
                                    nf, //
                                    secondarySize, //
                                    primaryLineStyle, //
                                    secondaryLineStyle);

                            // A node that is an item with no tree children but with nodes under it
                            // on the axis is put into the context while those nodes are visited,
                            // and removed afterwards so its siblings do not inherit it.
                            if (!parentNode.hasChildren()) {
                                nc.setItemForCategory((QInternalItem) parentNode);
                            }

                            childrenHeight = visitChildren(parentStack,
                                    children(parentNode, selection),
                                    isParentCollapsed, apv, selection,
                                    startingOffsets, startX, startY, node, nc,
                                    thisParentChildStyle);

                            if (!parentNode.hasChildren()) {
                                nc.removeItemForCategory(parentNode
                                        .getCategory());
                            }

                            apv.visitAfterChildren(parentStack,
                                    isParentCollapsed, nf, secondarySize,
                                    primaryLineStyle, secondaryLineStyle);
                        }

                        // The next sibling starts below this row and all rows under it.
                        y += (primarySize + childrenHeight);

                    } else { // end outline mode

                        // Block layout: each node is a header cell whose primary extent is the sum
                        // of its children's, so it is reported after its children have been
                        // walked.
                        boolean isParentCollapsed = isAlreadyCollapsed || isCollapsed;

                        int secondarySize = secondarySize(parentNode);
                        int primarySize = 0;

                        if (hasChildren(parentNode)) {
                            int startX;
                            int startY;
                            int refX;
                            int dim = 0;

                            // A leaf item with nodes under it on the axis reserves the descriptor
                            // band first, so the nested category starts after both the cell and
                            // its descriptors.
                            if (!parentNode.hasChildren()) { // Is adjust size of
                                                              // leaf cell for
                                                              // item desc (if
                                                              // any)
                                dim = getDescriptorSecondary(parentNode
                                        .getCategory());
                            }
                            if (isHorizontal) {
                                refX = indent;
                                startX = refX;
                                startY = y + secondarySize + dim;
                            } else {
                                refX = indent;
                                startX = refX + secondarySize + dim;
                                startY = y;
                            }

                            apv.visitBeforeChildren(parentStack, //
                                    isParentCollapsed, //
                                    nf, //
                                    secondarySize, //
                                    primaryLineStyle, //
                                    secondaryLineStyle);

                            if (!parentNode.hasChildren()) {
                                nc.setItemForCategory((QInternalItem) parentNode);
                            }

                            primarySize = visitChildren(parentStack,
                                    children(parentNode, selection),
                                    isParentCollapsed, apv, selection,
                                    startingOffsets, startX, startY, node, nc,
                                    thisParentChildStyle);

                            if (!parentNode.hasChildren()) {
                                nc.removeItemForCategory(parentNode
                                        .getCategory());
                            }

                            apv.visitAfterChildren(parentStack,
                                    isParentCollapsed, nf, secondarySize,
                                    primaryLineStyle, secondaryLineStyle);
                        } else {
                            // A leaf takes its own primary size plus its line, or no space when
                            // collapsed.
                            primarySize = isParentCollapsed ? 0
                                    : primarySizeFrom(nf) + primaryThickness;
                        }

                        int width;
                        int height;

                        if (isHorizontal) {
                            width = primarySize;
                            height = secondarySize;
                        } else {
                            height = primarySize;
                            width = secondarySize;
                        }

                        apv.visit((QAxisNode<QInternalNode>) parentStack,
                                isParentCollapsed, indent, y, width, height, nf,
                                primaryLineStyle, secondaryLineStyle,
                                isLastChild);

                        // Render Item Desc's.
                        if (!parentNode.hasChildren()) {
                            // Descriptor cells follow each leaf item across the axis; collapsed
                            // items still report them, with their collapse state passed on.
                            visitDescriptors(apv, parentStack.asItemNode(),
                                    isParentCollapsed, indent, y, width, height,
                                    primaryLineStyle);
                        }

                        apv.didVisitNode(parentStack, isParentCollapsed,
                                primaryLineStyle);

                        if (isHorizontal) {
                            indent += width;
                        } else {
                            y += height;
                        }
                    }

                } finally {
                    node.pop();
                }

                // The shortcut applies only to the first child visited; its later siblings and
                // their subtrees are always walked in full.
                startingOffsets = null;

            } // end for (...) {

        } catch (VisitorBailout vb) {
                    // The visitor stopped the walk. The position jumps to the cached end of the
                    // parent's last offset, or of the whole axis at the top, so the return value
                    // still covers the skipped span.
                    int endOffset = parent == null ? getLeafItemCount() - 1 : parent.getLastAxisOffset();
                    // Skip to the end location of the parent's range
                    // before returning.
                    int skippedPrimarySize = itemCache.getItemEndLocation(endOffset);
                    if (isHorizontal) {
                        indent = skippedPrimarySize;
                    } else {
                        y = skippedPrimarySize;
                    }
        }

        // end try {...}

        if (isHorizontal) {
            return indent - totalPrimarySize;
        } else {
            return y - totalPrimarySize;
        }

    }

    /**
     * Items ask the synchronizer. In outline mode a group is auto-collapsed only when every child
     * is, which includes a group without children. Outside outline mode groups never are.
     */
    protected boolean isNodeAutoCollapsed(QNode node, QItemContext nc) {
        if (node instanceof QInternalItem) {
            return getSynchronizer().isItemAutoCollapsed((QItem) node, nc);
        }

        if (isOutlineMode()) {
            for (Object o : node.getChildren()) {
                QNode kid = (QNode) o;
                if (!isNodeAutoCollapsed(kid, nc)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    protected QHasSecondarySizeInfo getDescriptorCategory(QInternalCategory cat) {
        return getSecondarySource().getDescriptorCategory(cat, this);
    }

    /**
     * Placeholder format for descriptor slots without a value: blank outline color, centered text.
     */
    private static final ItemDescriptorFormat cMissingDescriptorFormat = ItemDescriptorFormat.cFactory.create(
            FontPreferences.getDefaultFont(),
            SubxColor.wrap(GridStyleConstants.cBlankOutlineColor),
            GridStyleConstants.cBlankOutlineColor,
            Alignment.HorizontalAlignment.Center,
            Alignment.VerticalAlignment.Middle);;

    /**
     * Descriptor cells start where the node's cell ends across the axis. The slot count comes from
     * the descriptor category, but values come from this category's visible descriptors, so slots
     * beyond them, and any item with tree children, get the placeholder format and a null
     * descriptor. maxLevelWidth and maxLevelHeight are reused as the size of each slot.
     */
    protected void visitDescriptors(ProjectionAxisVisitor apv,
            QAxisNode<? extends QItem> stack, boolean isCollapsed, int x1,
            int y1, int maxLevelWidth, int maxLevelHeight,
            QSpreadsheetLineStyle leftStyle) {
        QInternalItem item = (QInternalItem) stack.getNode();
        QHasSecondarySizeInfo ac = getDescriptorCategory(item
                .getCategory());
        QCategoryFormat cf = view.getCategoryFormatFor(item.getCategory());
        
        if (isHorizontal) {
            y1 += maxLevelHeight;
        } else {
            x1 += maxLevelWidth;
        }

        List<String> descriptors = cf.getVisibleDescriptors();

        int maxLevel = ac.getVisibleDescriptors().size();
        for (int ct = 0; ct < maxLevel; ct++) {
            boolean hasValue = (ct < descriptors.size());
            QItemDescriptor id = null;
            QItemDescriptorFormat idf = null;
            
            if (hasValue && !item.hasChildren()) {
                String descriptor = descriptors.get(ct);
                id = QInternalItemDescriptor.cFactory.create(stack, descriptor);
                idf = view.getDescriptorFormat(id);
            } else {
                idf = cMissingDescriptorFormat;
            }

            QLevelFormat ilf;
            if (id != null) {
                ilf = ac.getDescriptorFormat(ac.getVisibleDescriptors().get(ct));
            } else {
                ilf = ac.getDesriptorLevelFormat(ct);
            }

            QSpreadsheetLineStyle sls = ilf.getSecondaryLineStyle();
            
            // Only an unset or interior line is replaced: the last slot gets the exterior line,
            // empty slots the no-descriptor line, and filled slots the descriptor line.
            if (sls == null || ObjectUtilities.equals(sls, GridStyleConstants.cInteriorLineStyle)) {
                sls = GridStyleConstants.cDescriptorLineStyle;

                if (ct == maxLevel - 1) {
                    sls = GridStyleConstants.cExteriorLineStyle;
                } else if (id == null) {
                    sls = GridStyleConstants.cNoDescriptorLineStyle;
                }
            }

            if (isHorizontal) {
                maxLevelHeight = ilf.getSecondaryHeight() + sls.totalThickness();
            } else {
                maxLevelWidth = ilf.getSecondaryWidth() + sls.totalThickness();
            }

            apv.visitItemDescriptor(id, false, x1, y1, maxLevelWidth,
                    maxLevelHeight, idf, leftStyle, sls, ct);

            if (isHorizontal) {
                y1 += maxLevelHeight;
            } else {
                x1 += maxLevelWidth;
            }
        }
    }

    /**
     * For a last child, the decision is made on the parent's actual last child. In outline mode
     * the exterior line closes only the last item of the leaf category; elsewhere it goes to any
     * node that is or contains its category's last item.
     */
    protected QSpreadsheetLineStyle defaultPrimaryLineStyle(QInternalNode node,
            boolean isLastChild) {
        if (isLastChild) {
            node = node.getParent().getLastChild();
        }

        if (isOutlineMode()) {
            boolean lastVisibleInCategory = (node == node.getCategory()
                    .getLastItem())
                    && (node.getCategory() == leafCategory());

            return lastVisibleInCategory ? getExteriorLineStyle()
                    : GridStyleConstants.cInteriorLineStyle;
        }

        boolean lastVisibleInCategory = node.isAncestorOfOrEqualTo(node
                .getCategory().getLastItem());

        return lastVisibleInCategory ? getExteriorLineStyle()
                : GridStyleConstants.cInteriorLineStyle;
    }

    protected int getLevel(QNode node) {
        return getLevel(node, true);
    }

    /**
     * Global depth of a node across the whole axis: the depths of the categories before its own,
     * counted with visible descriptors when asked, plus its level in its own tree. Example: A has
     * depth 2 and 1 descriptor, and a B node sits at level 1, giving 3 + 1 = 4.
     */
    protected int getLevel(QNode node, boolean includeDescriptors) {
        QInternalNode inode = (QInternalNode) node;
        QInternalCategory cat = inode.getCategory();
        int level = 0;

        for (int ct = 0; ct < categories.size(); ct++) {
            QInternalCategory cat2 = categories.get(ct);

            if (cat2 == cat) {
                break;
            }

            level += depth(cat2, includeDescriptors);
        }

        level += inode.getLevel();

        return level;
    }

    /**
     * The first level past the deepest items of cat, where its descriptor rows begin; the
     * breadth-first visitor adds the descriptor index to it.
     */
    protected int getMaxItemLevel(QInternalCategory cat) {
        int level = 0;

        for (int ct = 0; ct < categories.size(); ct++) {
            QInternalCategory cat2 = categories.get(ct);

            if (cat2 == cat) {
                break;
            }

            level += depth(cat2);
        }

        level += cat.getDepth();

        return level;
    }

    /**
     * An explicit non-interior style from the secondary source wins. Otherwise outline mode uses
     * the descriptor line when the category shows descriptors and the exterior line when not.
     * Block mode does the same for leaves but keeps the interior line between a parent and its
     * children.
     */
    protected QSpreadsheetLineStyle findSecondaryLineStyle(QNode n) {
        QInternalNode inode = (QInternalNode) n;
        QInternalCategory cat = inode.getCategory();
        int lev = secondaryLevel(inode);
        QSpreadsheetLineStyle gridLineStyle = getSecondarySource()
                .getSecondaryLineStyle(inode, lev, this);

        if (gridLineStyle == null
                || gridLineStyle.equals(GridStyleConstants.cInteriorLineStyle)) {
            boolean hasDescriptor = getDescriptorCategory(cat)
                    .getVisibleDescriptors().size() > 0;

            if (isOutlineMode()) {
                if (hasDescriptor) {
                    return GridStyleConstants.cDescriptorLineStyle;
                } else {
                    return GridStyleConstants.cExteriorLineStyle;
                }
            }

            if (!n.hasChildren()) {
                if (hasDescriptor) {
                    return GridStyleConstants.cDescriptorLineStyle;
                } else {
                    return GridStyleConstants.cExteriorLineStyle;
                }
            } else {
                return GridStyleConstants.cInteriorLineStyle;
            }

        } else {
            return gridLineStyle;
        }
    }

    public void visitNodesBreadthFirst(ProjectionAxisBreadthFirstVisitor visitor) {
        new BreadthFirstVisitor(visitor).visit();
    }

    /**
     * Walks the whole axis once for each global level and reports only nodes and descriptors at
     * the current level, so a depth of d costs d full walks.
     */
    private class BreadthFirstVisitor extends ProjectionAxisVisitor {

        ProjectionAxisBreadthFirstVisitor visitor;

        int desiredLev = 0;

        BreadthFirstVisitor(ProjectionAxisBreadthFirstVisitor visitor) {
            this.visitor = visitor;
        }

        void visit() {
            int ttlDepth = getDepth();

            for (desiredLev = 0; desiredLev < ttlDepth; desiredLev++) {
                visitor.startLevel(desiredLev);
                visitNodes(this);
                visitor.endLevel(desiredLev);
            }
        }

        public void visit(QAxisNode<? extends QNode> node, boolean isCollapsed,
                int x1, int y1, int maxLevelWidth, int maxLevelHeight,
                QNodeFormatMutable nf, QSpreadsheetLineStyle axisLineStyle,
                QSpreadsheetLineStyle gridLineStyle, boolean isLastChild) {
            int level = getLevel(node.getNode());

            if (level == desiredLev) {
                visitor.visit(node, isCollapsed, x1, y1, maxLevelWidth,
                        maxLevelHeight, nf, axisLineStyle, gridLineStyle,
                        isLastChild);
            }

        }

        /**
         * Collapsed markers are not reported level by level.
         */
        public void visitCollapsed(QAxisNode<? extends QNode> one,
                QAxisNode<? extends QNode> two, int x1, int y1,
                int maxLevelWidth, int maxLevelHeight,
                QSpreadsheetLineStyle lineStyle, int renderedCollapsed,
                boolean isLastChild) {
        }

        /**
         * Children are pruned once the parent is already at or below the level being reported,
         * since nothing deeper can match.
         */
        public boolean shouldVisitChildren(QAxisNode<? extends QNode> stack,
                int maxIndent, int y) {
            if (stack != null) {
                int level = getLevel(stack.getNode());

                if (level >= desiredLev) {
                    return false;
                }
            }

            return true;
        }

        /**
         * A descriptor's level is its category's maximum item level plus its slot index.
         */
        public void visitItemDescriptor(QItemDescriptor id, boolean isCollapsed, int x1,
                int y1, int maxLevelWidth, int maxLevelHeight,
                QItemDescriptorFormat idf, QSpreadsheetLineStyle leftStyle,
                QSpreadsheetLineStyle sls, int descriptor_level) {
            if (getMaxItemLevel((QInternalCategory) id.getItem().getCategory())
                    + descriptor_level == desiredLev) {
                visitor.visitItemDescriptor(id, x1, y1, maxLevelWidth,
                        maxLevelHeight, idf, leftStyle, sls);
            }
        }

    }

    public Span spanContainingPositions(int minLoc, int maxLoc) {
        return fillSpanContainingPositions(new Span(), minLoc, maxLoc);
    }

    /**
     * Finds the offsets under minLoc and maxLoc, treating -1 as 0. The end grows by one when its
     * cell ends before maxLoc and it is not the last offset. startPosition is the start offset's
     * location, so callers can draw from the span's true edge.
     */
    public Span fillSpanContainingPositions(Span span, int minLoc, int maxLoc) {

        span.endIndex = -1;
        span.startIndex = -1;

        span.startIndex = itemCache.findOffset(minLoc);

        if (span.startIndex == -1) {
            span.startIndex = 0;
        }

        span.endIndex = itemCache.findOffset(maxLoc);

        if (span.endIndex == -1) {
            span.endIndex = 0;
        }

        if ((itemCache.getItemEndLocation(span.endIndex) < maxLoc)
                && (span.endIndex < itemCache.itemCount() - 1)) {
            span.endIndex++;
        }

        span.startPosition = itemCache.getItemLocation(span.startIndex);

        return span;
    }

    protected int positionOfItemIndex(int index) {
        return itemCache.getItemLocation(index);
    }

    protected int itemIndexAtPosition(int position) {
        return itemCache.findOffset(position);
    }

    public NodeArea findNode(Point location) {
        NodeArea na = new NodeArea(location);
        // The walk starts from the offset found 3 pixels before the point along the primary
        // direction, clamped at 0, so earlier nodes are skipped.
        visitNodes(na, null, (int) Math.max(0, isHorizontal() ? location.getX() - 3 : location.getY() - 3));
        return na;
    }

    public NodeArea findNode(QAxisNode<? extends QNode> node) {
        NodeArea na = new NodeArea(node);
        int firstOffset = getFirstOffset(node);
        // In outline mode the walk starts one offset earlier when there is one.
        if (isOutlineMode() && firstOffset > 0) {
            firstOffset--;
        }
        int start = itemCache.getItemLocation(firstOffset);
        visitNodes(na, null, start);
        return na;
    }

    public NodeArea findNode(QItemDescriptor id) {
        NodeArea na = new NodeArea(id);
        int offset = id.getAxisNode().getFirstAxisOffset();
        if (isOutlineMode() && offset > 0) {
            offset--;
        }
        int start = itemCache.getItemLocation(offset);
        visitNodes(na, null, start);
        return na;
    }

    // =========================================================
    // Element Extraction
    // =========================================================

    public int getDepth() {
        // Counts the tree depths of all categories plus their descriptor levels as the current
        // mode shows them.
        return depth((QInternalProjectionRange) null);
    }

    /**
     * Counts every category's visible descriptors, even in outline mode.
     */
    public int getBlockDepth() {
        return depth((QInternalProjectionRange) null, true);
    }

    public int depth(QInternalProjectionRange range) {
        return depth(range, false);
    }
    
    /**
     * Any range other than null or a NodeSelection gives depth 0.
     */
    protected int depth(QInternalProjectionRange range, boolean ignoreOutlineMode) {
        int depths = 0;

        if ((range == null) || (range instanceof NodeSelection)) {
            for (QInternalCategory cd : categories) {
                depths += depth(cd, true, ignoreOutlineMode);
            }
        }

        return depths;
    }

    public int depth(QCategory cat) {
        return depth(cat, true);
    }

    private int depth(QCategory category, boolean includeDescriptors) {
        return depth(category, includeDescriptors, false);
    }

    /**
     * Outside outline mode, or when forced, each category adds its own visible descriptors. In
     * outline mode only the leaf category adds descriptors, taken from its descriptor category.
     */
    private int depth(QCategory c, boolean includeDescriptors, boolean forceNonOutlineMode) {
        QInternalCategory cat = (QInternalCategory) c;
        int depth = cat.getDepth();

        if (includeDescriptors) {
            if (forceNonOutlineMode || !isOutlineMode()) {
                depth += view.getCategoryFormatFor(cat)
                        .getVisibleDescriptors().size();
            } else {
                if (leafCategory() == cat) {
                    depth += getDescriptorCategory(cat)
                            .getVisibleDescriptors().size();
                }
            }
        }

        return depth;
    }

    /**
     * An axis without categories gives a localized fallback name instead of null.
     */
    public String getFullNameAt(int offset) {
        AxisNode<QInternalItem> stack = getAxisNodeAtOffset(offset);

        if (stack == null) {
            return Messages.getString("ProjectionAxis4"); //$NON-NLS-1$
        }

        return stack.getFullName();
    }

    /*
     * Methods for persistence.
     */
    private final static XMLTag sEmptySizeTag = new XMLIntegerTag("default-size");

    /**
     * Persisted with a default of false.
     */
    private final static XMLTag sHideEmptyTag = new XMLBooleanTag("hide-empty-offsets", false);

    private final static XMLTag sSynchronizerTag = XMLObjectTag
            .createGlobalObjectTag("synchronizer",
                    ProjectionAxisSynchronizer.class);

    /**
     * The superclass tags come first; these three are appended after them.
     */
    public List<XMLTag> getXMLTags() {
        List<XMLTag> al = super.getXMLTags();

        al.add(sEmptySizeTag);
        al.add(sHideEmptyTag);
        al.add(sSynchronizerTag);

        return al;
    }

    /**
     * Tags are matched by identity against the static tag instances.
     */
    public Object getXMLTagValue(XMLTag tags) {
        if (tags == sEmptySizeTag) {
            return new Integer(emptySize);
        }
        if (tags == sHideEmptyTag) {
            return hideEmptyOffsets;
        }
        if (tags == sSynchronizerTag) {
            return axisSource;
        }

        return super.getXMLTagValue(tags);
    }

    public void setXMLTagValue(XMLTag tags, Object value) {
        if (tags == sEmptySizeTag) {
            emptySize = ((Integer) value).intValue();
        } else if (tags == sSynchronizerTag) {
            axisSource = (ProjectionAxisSynchronizer) value;
        } else if (tags == sHideEmptyTag) {
            hideEmptyOffsets = ((Boolean) value).booleanValue();
        } else {
            super.setXMLTagValue(tags, value);
        }
    }

    // =========================================================
    // Cloning
    // =========================================================

    public ProjectionAxis clone() {
        XCloneContext.cInstance.begin();
        try {
            ProjectionAxis rv = (ProjectionAxis) XCloneContext.cInstance
                    .clone(this, (ProjectionAxis) super.clone());

            rv.axisSource = (ProjectionAxisSynchronizer) XCloneContext.cInstance
                    .clone(axisSource);
            rv.itemCache = new ProjectionAxisCache(rv);
            rv.categoryCoordinateIndices = null;
            return rv;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    // =========================================================
    // Implementations of QInternalProjectionRowColumnAxis
    // =========================================================

    public int getEmptySize() {
        return emptySize;
    }

    /**
     * When the synchronizer links several views, the change goes through it so that all views can
     * share it; otherwise it is applied here.
     */
    public void setEmptySize(int psize) {
        if (axisSource.isSynchronizingMulipleViews()) {
            axisSource.setEmptySize(this, psize);
        } else {
            _setEmptySize(psize);
        }
    }

    /**
     * Sizes below 10 become 10. The value is applied through a posted change, then caches are
     * cleared and the view's layout invalidated, so the new size reaches the next layout.
     */
    protected void _setEmptySize(int psize) {
        if (psize < 10) {
            psize = 10;
        }

        new IntValueChange(emptySize, psize) {
            protected void set(int aValue) {
                emptySize = aValue;
            }
        }.post();
        clearCaches();
        view.invalidateLayout(true);
    }

    protected int getDimension(QNodeFormatMutable format) {
        return isHorizontal ? format.getPrimaryWidth() : format
                .getPrimaryHeight();
    }

    /**
     * Identity here: sorted and native offsets are the same unless a subclass overrides both
     * conversions.
     */
    protected int sortedToNative(int offset) {
        return offset;
    }

    protected int nativeToSorted(int offset) {
        return offset;
    }

    // =========================================================
    // Pagination Support
    // =========================================================

    public ArrayList<Integer> breakUpRanges(int first, int last) {
        ArrayList<Integer> ranges = new ArrayList<Integer>();

        if (first == last) {
            ranges.add(IntegerCache.get(first));
            ranges.add(IntegerCache.get(first + 1));
        } else {
            XCoordinate start = getCoordinateAtOffset(first), end = getCoordinateAtOffset(last);
            ranges.add(IntegerCache.get(first));
            breakUpRanges(0, start, end, ranges);
        }
        return ranges;
    }

    /**
     * Example with A(3), B(4), first 2 (A0, B2) and last 9 (A2, B1): the head block ends at 4, a
     * break is added at 8, and the tail ends at 10, giving 2, 4, 8, 10 with the blocks 2-3, 4-7
     * and 8-9. Levels past level are treated as spanning their whole item range.
     */
    private void breakUpRanges(int level, XCoordinate start, XCoordinate end,
            List<Integer> ranges) {
        // level tells which level we are vectoring on. Levels > level are pegged wide open.
        if (level == categories.size()) {
            ranges.add(IntegerCache.get(getOffsetForCoordinate(end) + 1));
            return;
        }
        // If every deeper category spans its whole range, the rest forms one block and only its
        // end is recorded.
        if (pegged(level + 1, start, end)) {
            ranges.add(IntegerCache.get(getOffsetForCoordinate(end) + 1));
            return;
        }
        QInternalCategory qcd = getCategory(level);
        int axis = view.getMatrix().getAxisOf(qcd);
        int s = start.getDimensionValue(axis);
        int e = end.getDimensionValue(axis);

        if (s != e) {
            boolean pegLow2Top = true;
            boolean pegHigh2Bottom = true;

            for (int q = level + 1; q < categories.size(); q++) {
                QInternalCategory qcd2 = categories.get(q);
                int a2 = view.getMatrix().getAxisOf(qcd2);

                // pegLow2Top means the start sits at item 0 in every deeper category;
                // pegHigh2Bottom means the end sits at the last item in every deeper one.
                pegLow2Top = pegLow2Top && (start.getDimensionValue(a2) == 0);
                pegHigh2Bottom = pegHigh2Bottom && (end.getDimensionValue(a2) == qcd2.getItemCount() - 1);
            }

            XCoordinate.Mutable xc = XCoordinate.cFactory.createMutable(view
                    .getMatrix().getArity());

            // An unaligned start first closes its partial head block by recursing up to the
            // deepest last item within the start's digit.
            if (!pegLow2Top) {
                xc.copy(start);

                for (int q = level + 1; q < categories.size(); q++) {
                    xc
                            .setDimensionValue(view.getMatrix().getAxisOf(
                                    (QCategory) categories.get(q)),
                                    categories.get(q)
                                            .getItemCount() - 1);
                }

                breakUpRanges(level + 1, start, xc, ranges);
            }

            if (pegHigh2Bottom) {
                ranges.add(IntegerCache.get(getOffsetForCoordinate(end) + 1));
            } else {
                xc.copy(end);

                for (int q = level + 1; q < categories.size(); q++) {
                    xc.setDimensionValue(view.getMatrix().getAxisOf(
                            (QCategory) categories.get(q)), 0);
                }

                // Add a break at the start of the last partial block.
                if (pegLow2Top || e - 1 > s) {
                    ranges.add(IntegerCache.get(getOffsetForCoordinate(xc)));
                }

                // Recurse into the remaining partial block.
                breakUpRanges(level + 1, xc, end, ranges);
            }
        } else {
            breakUpRanges(level + 1, start, end, ranges);
        }
    }

    /**
     * True when every category from level onwards spans from item 0 to its last item, and also for
     * a level past the last category.
     */
    private boolean pegged(int level, XCoordinate start, XCoordinate end) {
        if (level == categories.size()) {
            return true;
        }
        QInternalCategory qcd = getCategory(level);
        int axis = view.getMatrix().getAxisOf(qcd);
        if (start.getDimensionValue(axis) == 0
                && end.getDimensionValue(axis) == qcd.getItemCount() - 1) {
            return pegged(level + 1, start, end);
        }

        return false;
    }

    public int[] getPageBreakOffsets(int innerWidth, int outerWidth,
            boolean includePageBreaks) {
        // At scale 1.0 the cached positions are used directly; any other scale walks the leaves.
        if (view.getScale() == 1.0) {
            return unscaledGetPageBreakOffsets(innerWidth, outerWidth, includePageBreaks);
        }
        return scaledGetPageBreakOffsets(innerWidth, outerWidth, includePageBreaks);
    }
    
    /**
     * Walks the leaves in order with a running offset, adding up each cell's size and lines. Lines
     * are counted for visible cells, and for the first cell of a collapsed run when collapsed
     * cells stay shown. A cell that crosses the page end ends the page at the previous cell's
     * cached end. A first cell too wide for its page is split, with each break at the scaled page
     * end. Example: pages of 100 and a first cell of 250 give breaks at 100 and 200, and the cell
     * ends at 250.
     */
    public int[] scaledGetPageBreakOffsets(final int innerWidth, final int outerWidth,
            final boolean includePageBreaks) {
        final IntList list = new IntList();

        simpleVisitNodes(new SimpleAxisVisitor() {
            int pageEnd = innerWidth;
            int start = 0;
            int end = start;
            boolean horizontal = isHorizontal();
            int offset = 0;
            
            public void visitLeaf(QItem leafNode, QItemContext nc) {
                QNodeFormatMutable nf = view.getNodeFormat(leafNode,
                        nc, false);
                int cellSize = 0;
                boolean collapsed = false;
                collapsed = itemCache.isCollapsed(offset);
                if (!collapsed) {
                    if (horizontal) {
                        cellSize = nf.getPrimaryWidth();
                    } else {
                        cellSize = nf.getPrimaryHeight();
                    }
                }
                if (!collapsed
                        || (!view.isHideCollapsed() && 
                            (offset == 0 || !itemCache.isCollapsed(offset-1)))) {
                    cellSize += (LineUtilities.getTotalLineThickness(nf));
                }

                while (end + cellSize > pageEnd) {
                    if (end == start) { // first cell too wide for outer width
                        list.add((int) Math.round(pageEnd * view.getScale()));
                        cellSize -= pageEnd - start;
                        end = pageEnd;
                    } else { // reverse the previous count and try again
                        list.add(itemCache.getItemEndLocation(offset - 1));
                    }
                    start = end;
                    pageEnd = start + outerWidth;
                }
                end += cellSize;
                if (offset < itemCache.itemCount() - 1 && includePageBreaks
                        && itemCache.isPageBreak(offset)) {
                    list
                            .add(-(itemCache.getItemEndLocation(offset) + 1));
                    // treat as explicit page end; negative so we can easily tell later
                    start = end;
                    pageEnd = start + outerWidth;
                }
                offset ++;
            }
            
            public void visitBeforeChildren(QNode parent, QItemContext nc) {
                // nothing to do
            }
            
            public void visitAfterChildren(QNode parent, QItemContext nc) {
                // nothing to do
            }
        });
        // The total primary size always closes the list.
        int ttl = totalPrimarySize();
        list.add(ttl);
        return list.toArray();
    }

    /**
     * Uses only cached end locations. When the next cell would cross the page end, the page breaks
     * at the last cell that fits, or at the page end when the page's first cell is too wide, and
     * the same offset is tried again on the next page. Example: first page 100, later pages 200,
     * cells ending at 60, 120 and 250 give 60, 250. A non-positive innerWidth gives only the
     * total.
     */
    public int[] unscaledGetPageBreakOffsets(int innerWidth, int outerWidth,
            boolean includePageBreaks) {
        IntList list = new IntList();
        int totalSize = totalPrimarySize();
        int pageEnd = innerWidth;
        int start = 0;
        int end = start;
        int offset = 0;
 
        if (pageEnd > 0) {
            while (end < totalSize) {
                int newEnd = itemCache.getItemEndLocation(offset);
                if (newEnd > pageEnd) {
                    if (end == start) { // first cell too wide for outer width
                        end = pageEnd;
                    }
                    list.add(end);
                    start = end;
                    pageEnd = start + outerWidth;
                } else {
                    end = newEnd;
                    if (end < totalSize && includePageBreaks
                            && itemCache.isPageBreak(offset)) {
                        list.add(-(end + 1));
                        // treat as explicit page end; negative so we can easily tell
                        // later
                        start = end;
                        pageEnd = start + outerWidth;
                    }
                    offset++;
                }
            }
        }
        
        list.add(totalSize);
        return list.toArray();
    }

    // =========================================================
    // Miscellaneous
    // =========================================================

    public QAxisNode<? extends QNode> getFirstAxisNode(QNode parent) {
        return QInternalAxisNode.cFactory.createFirstInstance(this, parent);
    }

    public void dimensionsWillChange() {
        // Passed on to the cache before dimensions change.
        itemCache.dimensionsWillChange();
    }

    // =========================================================
    // View Synchronization
    // =========================================================

    public void setSynchronizer(ProjectionAxisSynchronizer axisSource) {
        new ValueChange<ProjectionAxisSynchronizer>(this.axisSource,
                axisSource) {

            @Override
            protected void set(ProjectionAxisSynchronizer value) {
                ProjectionAxis.this.axisSource = value;
            }

        }.post();
    }

    public ProjectionAxisSynchronizer getSynchronizer() {
        return axisSource;
    }

    /**
     * The other axis's synchronizer, or null when the axis has no view or the view has no other
     * axis.
     */
    protected ProjectionAxisSynchronizer getSecondarySource() {
        if (view != null) {
            ProjectionAxis secAxis = view.getOtherAxis(this);
            if (secAxis != null) {
                return secAxis.getSynchronizer();
            }
        }

        return null;
    }

    /**
     * Group changes alter the offset layout, so both this cache and the other axis's secondary
     * data are refreshed.
     */
    public void groupAdded(QInternalGroup g) {
        clearCaches();

        ProjectionAxisSynchronizer src = getSecondarySource();

        if (src != null) {
            src.groupAddedRemoved();
        }
    }

    public void groupRemoved(QInternalParentNode g) {
        clearCaches();

        ProjectionAxisSynchronizer src = getSecondarySource();

        if (src != null) {
            src.groupAddedRemoved();
        }
    }

    // =========================================================
    // Hide Empty Support
    // =========================================================

    // Hide offsets that are empty after filtering.
    public boolean isHideEmptyOffsets() {
        return hideEmptyOffsets;
    }

    /**
     * The filter permission is checked only for a real change, which is posted and then reported
     * to the projection.
     */
    public void setHideEmptyOffsets(boolean flag) {
        if (flag != hideEmptyOffsets) {
            AbstractProjection.cCanFilter.assertPermission(getProjection(), null);
            new ValueChange<Boolean>(hideEmptyOffsets, flag) {

                @Override
                protected void set(Boolean value) {
                    hideEmptyOffsets = value;
                }

            }.post();
            getProjection().hideEmptyChanged(this);
        }
    }

    /**
     * With hide-empty on, the filter decides from the matrix whether the coordinate is hidden;
     * otherwise the inherited rule applies.
     */
    public boolean isHideEmpty(XCoordinate c) {
        if (isHideEmptyOffsets()) {
            return HideEmptyFilter.instance().isCollapsed(c,
                    getProjection().getMatrix());
        } else {
            return super.isHideEmpty(c);
        }
    }

    public boolean hasManuallyCollapsedNodes() {
        return itemCache.hasManuallyCollapsedNodes();
    }
}
