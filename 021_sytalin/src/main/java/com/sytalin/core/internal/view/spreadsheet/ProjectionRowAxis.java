/*
 * Implements the row axis of a spreadsheet projection. It adds a mode (Normal, Outline or Sort) on
 * top of the inherited projection-axis behavior. In Sort mode most overrides skip the inherited
 * hierarchy walk: they step through leaf offsets one at a time, fetch the node stack at each
 * offset and lay it out as one flat row. In other modes they delegate to the superclass. The mode
 * and a RowAxisSorter are stored as XML tags, and deprecated tags are mapped onto them when
 * reading. Changes to sort contexts, categories or sorted cells reset the sorter's mapping and
 * notify the view, and batched cell edits defer that to a single re-sort.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.NodeArea;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.core.iapi.view.spreadsheet.VisitorBailout;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.SubxList;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link com.sytalin.core.api.grid.QRowAxis} impl for projections.
 */
public class ProjectionRowAxis
        extends ProjectionAxis
        implements QInternalRowAxis, IHasDeprecatedTags {

    /**
     * Current display mode, Normal by default. setMode posts the change and resets the sort
     * mapping. XML reading assigns it directly, which skips both the reset and listener
     * notification.
     */
    QRowAxis.Mode mode = QRowAxis.Mode.Normal;

    /**
     * Holds the sort contexts and the mapping between sorted and native offsets. initialize
     * creates one only when none is assigned yet, and clone gives each copy its own.
     */
    RowAxisSorter sorter;

    public ProjectionRowAxis() {
    }

    public ProjectionRowAxis(AbstractProjection view) {
        super(view);
    }

    public ProjectionRowAxis(AbstractProjection view, boolean isPrimary) {
        super(view, isPrimary);
    }


    @Override
    public ProjectionRowAxis clone() {
        // The copy is made between begin and end on the shared clone context, and the finally
        // block calls end even if cloning throws.
        XCloneContext.cInstance.begin();
        try {
            final ProjectionRowAxis clone = (ProjectionRowAxis) XCloneContext.cInstance.clone(this,
                (ProjectionRowAxis) super.clone());
            // The copy gets its own sorter, and initialize binds that sorter to the copy rather
            // than to this axis.
            clone.sorter = sorter.clone();
            clone.sorter.initialize(clone);
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    protected void initialize(AbstractProjection view, boolean isPrimary) {
        super.initialize(view, isPrimary);
        // Keeps any sorter already assigned, for example by setXMLTagValue, and only then creates
        // a default one. Either way the sorter is bound to this axis.
        if (sorter == null)
            sorter = new RowAxisSorter();
        sorter.initialize(this);
    }

    @Override
    public QSpreadsheetLineStyle itemLineStyleAt(int offset) {
        // In Sort mode the line style comes from the item cache for that offset. When none is
        // cached, the last leaf offset gets the exterior style and every other offset the interior
        // one. With 5 leaf items, offset 4 is exterior and offsets 0–3 are interior.
        if (getMode() == QRowAxis.Mode.Sort) {

            QSpreadsheetLineStyle style = itemCache.getLineStyle(offset);

            if (style == null) {
                if (offset == getLeafItemCount() - 1)
                    return getExteriorLineStyle();
                else
                    return GridStyleConstants.cInteriorLineStyle;
            } else {
                return style;
            }

        } else {
            return super.itemLineStyleAt(offset);
        }
    }

    /////////////////////////////////////////////////////////////////
    // QRowAxis

    public QRowAxis.Mode getMode() {
        return mode;
    }

    public void setMode(QRowAxis.Mode newMode) {
        setMode(newMode, true);
    }

    public void setMode(QRowAxis.Mode newMode, boolean notify) {
        // The mode change is posted as a ValueChange whose setter also clears the sort mapping, so
        // the mapping is reset whenever the value is applied.
        new ValueChange<QRowAxis.Mode>(mode, newMode) {
            protected void set(QRowAxis.Mode value) {
                mode = value;
                clearSortMapping();
            }
        }.post();
        // With notify false only the value changes: there is no layout invalidation and no
        // modeChanged callback. setSorter relies on this.
        if (notify) {
            view.invalidateLayout(true);
            for (QRowAxis.Listener listener : getListenerArray(QRowAxis.Listener.class))
                listener.modeChanged(this);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //    Outline Mode

    public boolean isOutlineMode() {
        if (getMode() == QRowAxis.Mode.Outline)
            return true;
        else
            return false;
    }

    /**
     * Outline switches to Normal, and both Normal and Sort switch to Outline.
     */
    public void doToggleOutlineMode() {
        setMode(isOutlineMode() ?
            QRowAxis.Mode.Normal : QRowAxis.Mode.Outline);
    }

    /////////////////////////////////////////////////////////////////////////
    // XMLObject

    private static final XMLTag sModeTag = new XMLStringTag("mode");
    private static final XMLTag sSortTag = XMLObjectTag.createGlobalObjectTag("sort",
        RowAxisSorter.class);

    @Override
    public List<XMLTag> getXMLTags() {
        // The inherited list is extended in place, so super.getXMLTags must return a mutable list.
        final List<XMLTag> tags = super.getXMLTags();

        tags.add(sModeTag);
        tags.add(sSortTag);

        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        // The mode is written as its enum constant name.
        if (tag == sModeTag)
            return mode.name();

        if (tag == sSortTag)
            return sorter;

        return super.getXMLTagValue(tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sModeTag) {

            if (value != null) {

                final String name = value.toString();
                try {
                    // Reading tries the constant name first, then compares against the toString
                    // form of Outline and Sort. Any other string becomes Normal, and a null value
                    // leaves the mode unchanged. None of these assignments clears the sort mapping
                    // or notifies listeners.
                    mode = QRowAxis.Mode.valueOf(name);
                } catch (IllegalArgumentException e) {
                    // Fall back to matching the mode's string form
                    if (name.equals(QRowAxis.Mode.Outline.toString()))
                        mode = QRowAxis.Mode.Outline;
                    else if (name.equals(QRowAxis.Mode.Sort.toString()))
                        mode = QRowAxis.Mode.Sort;
                    else
                        mode = QRowAxis.Mode.Normal;
                }
            }

        } else if (tag == sSortTag) {
            // Unlike setSorter, this assignment neither clears the mapping, nor changes the mode,
            // nor notifies the view.
            sorter = (RowAxisSorter) value;

        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //    IHasDeprecatedTags

    private static final XMLTag sDeprecatedOutlineMode =
        new XMLBooleanTag("outline").deprecate();

    private static final XMLTag sDeprecatedSortContexts =
        XMLObjectArrayTag.createObjectArrayTag("sort-contexts", SortContext.class,
            "sort-context", false).deprecate();

    /**
     * Maps old tag names onto the deprecated tags. Unknown names give null.
     */
    public XMLTag findDeprecatedTag(String tagName) {
        if (sDeprecatedOutlineMode.getName().equals(tagName))
            return sDeprecatedOutlineMode;
        if (sDeprecatedSortContexts.getName().equals(tagName))
            return sDeprecatedSortContexts;
        return null;
    }

    public String resolveNameForTag(XMLTag tag, Object value) {
        // The old boolean outline flag becomes Outline or Normal, and an old sort-context list is
        // passed to the sorter. Every branch returns null.
        if (tag == sDeprecatedOutlineMode) {
            if ((Boolean) value)
                mode = QRowAxis.Mode.Outline;
            else
                mode = QRowAxis.Mode.Normal;
            return null;
        } else if (tag == sDeprecatedSortContexts) {
            sorter.setSortContexts((SubxList) value);
            return null;
        }
        return null;
    }


    public void simpleVisitNodes(SimpleAxisVisitor visitor) {
        // In Sort mode each leaf offset is visited as its own stack. Ancestors get
        // visitBeforeChildren top-down, then the leaf gets visitLeaf, then the ancestors get
        // visitAfterChildren bottom-up. For a stack [a, b, leaf] the calls are before(a),
        // before(b), leaf, after(b), after(a). Offsets with no axis node or an empty stack are
        // skipped.
        if (mode == QRowAxis.Mode.Sort) {
            NodeContext.Mutable context = new NodeContext.Mutable();
            int ct = 0, childCount;
            final int end = getLeafItemCount();
            for (; ct < end; ct++) {
                final QAxisNode<?> axisNode = getAxisNodeAtOffset(ct);
                if (axisNode != null) {
                    final List<? extends QNode> nodes = axisNode.getNodes(true);
                    childCount = nodes.size();
                    if (childCount > 0) {
                        for (int childIndex = 0; childIndex < childCount - 1; childIndex++) {
                            final QNode node = nodes.get(childIndex);
                            visitor.visitBeforeChildren(node, context);
                            if (node instanceof QInternalItem)
                                context.setItemForCategory((QInternalItem) node);
                        }
                        // The last node of the stack is taken to be the leaf item.
                        final QInternalItem item = (QInternalItem) nodes.get(childCount - 1);
                        visitor.visitLeaf(item, context);
                        // The context is unwound in reverse, so each ancestor's item leaves the
                        // context only after all nodes below it have been visited.
                        for (int childIndex = childCount - 2; childIndex >= 0; childIndex--) {
                            final QNode node = nodes.get(childIndex);
                            if (node instanceof QInternalItem)
                                context.removeItemForCategory(node.getCategory());
                            visitor.visitAfterChildren(node, context);
                        }
                    }
                }
            }
        } else {
            super.simpleVisitNodes(visitor);
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    // Sort-related methods

    @Override
    public boolean isOffsetSelected(int offset, QInternalProjectionNodeRange selection) {
        // In Sort mode with a sorted selection, selection is a span of sorted offsets rather than
        // a node range. The selection is assumed to be a NodeSelection.
        if (getMode() == QRowAxis.Mode.Sort && ((NodeSelection) selection).hasSortedSelection()) {
            return ((NodeSelection) selection).betweenSortedOffsets(offset);
        } else {
            return super.isOffsetSelected(offset, selection);
        }
    }

    @Override
    public int nonCollapsedItemCount(QAxisNode<? extends QNode> nodeStack, QInternalProjectionRange selection) {
        // In Sort mode a node stack is a single row, so it counts as 0 when its offset is
        // collapsed in the item cache and 1 otherwise. A stack with no offset, where the index is
        // negative, counts as 1.
        if (getMode() == QRowAxis.Mode.Sort) {
            // We count the offset as either 1 or 0.
            int index = offsetForLeafNodeStack(nodeStack);

            return (index >= 0 && itemCache.isCollapsed(index)) ? 0 : 1;
        } else {
            return super.nonCollapsedItemCount(nodeStack, selection);
        }
    }

    protected void visitAncestorsAndNode(ProjectionAxisVisitor visitor, NodeContext.Mutable context,
                                         QAxisNode<? extends QNode> axisNode, List<QInternalAxisNode<? extends QNode>> descendants, int level,
                                         int offset, int x, int y, int h) {
        // Recursively lays out one row's node stack from level down to the leaf. A level with axis
        // children wraps the recursion in visitBeforeChildren and visitAfterChildren, and each
        // level is visited only after everything below it. Each child starts at x + w, plus
        // descriptor width when the node has no children. Example: a parent at x 0 with w 80 puts
        // its child at 80, and a child w of 60 puts the grandchild at 140.
        int w = 0;
        final QInternalNode node = (QInternalNode) axisNode.getNode();
        QNodeFormatMutable format = view.getNodeFormat(node, context);
        QSpreadsheetLineStyle lineStyle = itemCache.getLineStyle(offset);
        QSpreadsheetLineStyle secondaryLineStyle = findSecondaryLineStyle(node);

        // Same fallback as itemLineStyleAt: exterior style for the last leaf offset and interior
        // style otherwise.
        if (lineStyle == null) {
            if (offset == getLeafItemCount() - 1)
                lineStyle = getExteriorLineStyle();
            else
                lineStyle = GridStyleConstants.cInteriorLineStyle;
        }


        w = secondarySize(node);

        if (axisNode.getChildCount() > 0) {

            // The format and line styles are computed once and passed unchanged to both
            // visitBeforeChildren and visitAfterChildren.
            visitor.visitBeforeChildren(axisNode, false, format, w, lineStyle, secondaryLineStyle);
            if (node instanceof QInternalItem)
                context.setItemForCategory((QInternalItem) node);

            int descriptorSecondary = 0;
            if (!node.hasChildren())
                descriptorSecondary = getDescriptorSecondary(node.getCategory());
            visitAncestorsAndNode(visitor, context, descendants.get(level + 1),
                descendants, level + 1, offset, x + w + descriptorSecondary, y, h);
            if (node instanceof QInternalItem)
                context.removeItemForCategory(node.getCategory());

            visitor.visitAfterChildren(axisNode, false, format, w, lineStyle, secondaryLineStyle);
        }

        QSpreadsheetLineStyle immediateSecondaryLineStyle = secondaryLineStyle;
        // For a node with no children whose category shows descriptors, the separator on its right
        // uses the descriptor line style instead of the secondary style.
        if (!node.hasChildren() && view.getCategoryFormatFor(node.getCategory()).
            getVisibleDescriptors().size() > 0)
            immediateSecondaryLineStyle = GridStyleConstants.cDescriptorLineStyle;

        visitor.visit(axisNode, false, x, y, w, h, format, lineStyle,
            immediateSecondaryLineStyle, false);

        // Descriptors are laid out only for nodes with no children, to the right of the node
        // itself.
        if (!node.hasChildren())
            visitDescriptors(visitor, axisNode.asItemNode(), false, x, y, w, h, lineStyle);

        // didVisitNode comes last, after children, the node and its descriptors.
        visitor.didVisitNode(axisNode, false, lineStyle);

    }

    public void visitNodes(ProjectionAxisVisitor visitor, QInternalProjectionRange selection,
                           int startingLocation) {
        if (mode != QRowAxis.Mode.Sort) {
            super.visitNodes(visitor, selection, startingLocation);
        } else {
            // In Sort mode with no categories nothing is visited.
            if (categories.size() > 0) {
                visitSortedNodes(visitor, selection);
            }
        }
    }

    private void visitSortedNodes(ProjectionAxisVisitor visitor,
                                  QInternalProjectionRange selection) {
        try {
            NodeContext.Mutable context = new NodeContext.Mutable();

            // y sums the heights of rows that were actually visited. Rows rejected by the
            // selection are skipped without moving y.
            int y = 0;

            int end = getLeafItemCount();

            // A null selection, or one that is not a NodeSelection, visits every offset. Otherwise
            // only offsets that isOffsetSelected accepts are visited.
            for (int ct = 0; ct < end; ct++) {
            /*
   	            ============
			    Offset lookup
		        ============
            */
                if (selection == null
                    || !(selection instanceof NodeSelection)
                    || isOffsetSelected(ct, (NodeSelection) selection)) {
                    /*
                    ===========================================
                    Get the first axis node for the given offset
                    ===========================================
                    */
                    QAxisNode<? extends QNode> tmpAxisNode = getAxisNodeAtOffset(ct);
                    if (tmpAxisNode != null) {

                        boolean collapsed = itemCache.isCollapsed(ct);
                        int h = itemCache.getItemSize(ct);

                        // A collapsed offset is drawn as one band spanning the full secondary
                        // width instead of walking its stack.
                        if (collapsed) {
                            QSpreadsheetLineStyle lineStyle = null;
                            int w = totalSecondarySize();
                            // A positive cached size marks the first row of a collapsed run. That
                            // row gets a line style and a fixed height only when the view shows
                            // collapsed rows. Other collapsed rows keep their cached size and a
                            // null line style.
                            boolean firstCollapsed = h > 0;
                            if (firstCollapsed && !view.isHideCollapsed()) {
                                if (ct == getLeafItemCount() - 1)
                                    lineStyle = GridStyleConstants.cExteriorLineStyle;
                                else
                                    lineStyle = GridStyleConstants.cInteriorLineStyle;
                                // The band is three units tall plus the total thickness of the
                                // chosen line style.
                                h = 3 + lineStyle.totalThickness();
                            }

                            visitor.visitCollapsed(tmpAxisNode, tmpAxisNode, 0, y, w, h, lineStyle,
                                w, firstCollapsed);

                            y += h;
                        } else {

                            // Reset so items from the previous row do not stay in the context.
                            context.reset();

                            final List<QInternalAxisNode<? extends QNode>> axisNodes =
                                QInternalAxisNode.cFactory.cast(tmpAxisNode).getAxisNodes(true);

                            // The walk starts at level 0 with x at 0 and reuses this row's y and
                            // height.
                            visitAncestorsAndNode(visitor, context, axisNodes.get(0), axisNodes, 0, ct,
                                0, y, h);

                            y += h;

                        }
                    }
                }
            }
        } catch (VisitorBailout e) {
            // Ignored
        }
    }


    protected boolean areAllChildrenCollapsed(QNode node, QItemContext context) {
        // In Sort mode, all children count as collapsed exactly when this node's single row is
        // collapsed.
        if (mode == QRowAxis.Mode.Sort) {
            QInternalAxisNode<QNode> axisNode = QInternalAxisNode.cFactory.create(this, node, context);
            if (nonCollapsedItemCount(axisNode, null) == 0)
                return true;
            else
                return false;
        } else {
            return super.areAllChildrenCollapsed(node, context);
        }
    }

    protected int sortedToNative(int offset) {
        // Offsets are translated only in Sort mode. In other modes sorted and native offsets are
        // the same.
        if (mode == QRowAxis.Mode.Sort) {
            return sorter.sortedToNative(offset);
        } else {
            return offset;
        }
    }


    protected int nativeToSorted(int offset) {
        // Inverse of sortedToNative, and also the identity outside Sort mode.
        if (mode == QRowAxis.Mode.Sort) {
            return sorter.nativeToSorted(offset);
        } else {
            return offset;
        }
    }

    protected void clearSortMapping() {
        // Delegates to the sorter. It is called on mode, sorter and category changes.
        sorter.clearSortMapping();
    }


    protected void clearCaches() {
        super.clearCaches();
    }


    /**
     * The replacement is posted as a ValueChange. clearSortMapping and hasSort then act on
     * whatever the field holds after the post.
     */
    public void setSorter(RowAxisSorter newSorter) {
        new ValueChange<RowAxisSorter>(sorter, newSorter) {
            protected void set(RowAxisSorter value) {
                sorter = value;
            }
        }.post();

        clearSortMapping();

        // Switches to Sort mode without layout invalidation or listener callbacks. The view is
        // told once at the end.
        if (sorter.hasSort())
            setMode(QRowAxis.Mode.Sort, false);

        if (view != null)
            view.notifySortChanged();
    }

    protected RowAxisSorter getSorter() {
        return sorter;
    }

    public List<SortContext> getSortContexts() {
        // Returns a new list on each call, so adding or removing elements does not change the
        // sorter's own list.
        return new ArrayList<SortContext>(sorter.getSortContexts());
    }

    protected void sortChanged() {
        // Order: caches first, then the offset mapping, then view notification.
        clearCaches();
        clearSortMapping();
        if (view != null)
            view.notifySortChanged();
    }


    public boolean hasSort() {
        return sorter.hasSort();
    }

    public boolean canClearSort() {
        // Clearing requires both an existing sort and permission to sort on the projection.
        if (hasSort() && getProjection().canSort())
            return true;

        return false;
    }

    public void clearSort() {
        // The permission check runs before the sorter is touched.
        QProjection.cCanSort.assertPermission(getProjection(), null);

        sorter.clear();

        // The mode stays Sort when another projection sharing this axis's secondary source is
        // still sorted.
        if (!isSortedOnOtherAxis())
            setMode(QRowAxis.Mode.Normal);

        if (view != null)
            view.notifySortChanged();
    }

    private boolean isSortedOnOtherAxis() {
        // Looks at the row axis of every other projection in the secondary source's synchronizer.
        // This projection is skipped by identity.
        ProjectionAxisSynchronizer syncher = getSecondarySource();
        for (QProjection proj : syncher.getProjections()) {
            if (proj != getProjection()) {
                if (((ProjectionRowAxis) proj.getRowAxis()).isSorted())
                    return true;
            }
        }
        return false;
    }

    public boolean canSort(QItemContext context, boolean ascending) {
        // Allowed when the projection can sort and either the axis is not in Sort mode, has no
        // sort yet, or the sorter itself accepts the context and direction.
        if (getProjection().canSort() &&
            (getMode() != QRowAxis.Mode.Sort ||
                !hasSort() ||
                sorter.canSort(context, ascending)))
            return true;

        return false;
    }

    /**
     * Replaces the whole sort, the first context primary and the later ones tie-breakers. An
     * empty list clears the sort.
     */
    public void setSortContexts(List<SortContext> contexts) {
        QProjection.cCanSort.assertPermission(getProjection(), null);
        // Makes this axis the sorter's source, which isSortedOnContext checks.
        sorter.sourceAxis = this;
        sorter.setSortContexts(contexts);
        // A non-empty list switches to Sort. An empty one returns to Normal unless another
        // projection is sorted. The mode change notifies first, and sortChanged runs after it.
        if (!contexts.isEmpty())
            setMode(QRowAxis.Mode.Sort);
        else if (!isSortedOnOtherAxis())
            setMode(QRowAxis.Mode.Normal);
        sortChanged();
    }

    public void sort(QItemContext context, boolean ascending) {
        QProjection.cCanSort.assertPermission(getProjection(), null);

        // The sorter sorts before the mode switches, so the mode change already sees the new sort.
        sorter.sort(view, context, ascending);
        setMode(QRowAxis.Mode.Sort);
        sortChanged();
    }

    public boolean isSortAscending() {
        // Returns false when there is no primary context.
        final SortContext context = getPrimarySortContext();
        if (context != null && context.getAscending())
            return true;

        return false;
    }

    public void cellsChanged(Collection<? extends XRange> ranges) {
        // Only sorted axes react. During a batch the first sorted cell sets the pending flag and
        // scanning stops. Outside a batch the first sorted cell triggers one sortChanged. Example:
        // in a 100-cell range whose third cell is sorted, sortChanged runs once and the remaining
        // 97 cells are not checked.
        if (hasSort()) {
            if (inBatchCellUpdates) {
                for (XRange range : ranges) {
                    for (Iterator i = range.iterator(); i.hasNext(); ) {
                        XCoordinate location = (XCoordinate) i.next();
                        needsSortChanged = needsSortChanged || sorter.isSortedCell(view, location);
                        if (needsSortChanged)
                            return;
                    }
                }
            } else {
                for (XRange range : ranges) {
                    for (Iterator i = range.iterator(); i.hasNext(); ) {
                        XCoordinate location = (XCoordinate) i.next();
                        if (sorter.isSortedCell(view, location)) {
                            sortChanged();
                            return;
                        }
                    }
                }
            }

        }
    }

    public void cellChanged(final XCoordinate location) {
        if (hasSort()) {
            // During a batch the flag only accumulates, and the re-sort is deferred to
            // endBatchCellUpdates.
            if (inBatchCellUpdates)
                needsSortChanged = needsSortChanged || sorter.isSortedCell(view, location);
            else {
                if (sorter.isSortedCell(view, location))
                    sortChanged();
            }
        }
    }

    /**
     * Set only when the axis was sorted at the start of the batch.
     */
    private boolean inBatchCellUpdates = false;
    /**
     * Records that a sorted cell changed during a batch.
     */
    private boolean needsSortChanged = false;

    protected void beginBatchCellUpdates() {
        // Batching applies only to sorted axes, so cell changes on other axes are handled
        // immediately.
        if (isSorted())
            inBatchCellUpdates = true;
    }

    protected void endBatchCellUpdates() {
        // The batch ends unconditionally, but the deferred re-sort runs, and the pending flag is
        // cleared, only if the axis is still sorted.
        inBatchCellUpdates = false;
        if (isSorted() && needsSortChanged) {
            sortChanged();
            needsSortChanged = false;
        }
    }

    protected void structureDidRemove(QInternalCategory category) {
        // Lets the sorter drop anything that refers to the removed category.
        sorter.structureDidRemove(category);
    }

    protected boolean isSorted() {
        // Being sorted needs both Sort mode and an actual sort.
        if (getMode() == QRowAxis.Mode.Sort &&
            hasSort())
            return true;
        else
            return false;
    }

    /**
     * When sorted, every offset becomes its own range, so the list holds each boundary from
     * startOffset to endOffset + 1. Offsets 3 to 5 give [3, 4, 5, 6]. Values are boxed through
     * IntegerCache.
     */
    public ArrayList<Integer> breakUpRanges(int startOffset, int endOffset) {
        if (isSorted()) {
            ArrayList<Integer> breaks = new ArrayList<Integer>();

            breaks.add(IntegerCache.get(startOffset));

            for (int i = startOffset; i < (endOffset + 1); i++) {
                breaks.add(IntegerCache.get(i + 1));
            }

            return breaks;
        } else {
            return super.breakUpRanges(startOffset, endOffset);
        }
    }


    public void setDescendantPrimarySizes(QInternalNode node, int newSize,
                                          QInternalProjectionNodeRange range) {
        NodeSelection selection = (NodeSelection) range;

        QInternalItem item;
        // With a sorted selection, each sorted index from minimum to maximum inclusive is resolved
        // to its leaf item and context, and that item is resized.
        if (selection != null && selection.hasSortedSelection()) {
            int ct, end;
            NodeContext.Mutable context = new NodeContext.Mutable();

            end = selection.getMaxSortedIndex();
            for (ct = selection.getMinSortedIndex(); ct <= end; ct++) {
                item = fillContextForOffset(context, ct);
                setPrimarySize(item, context, newSize);
            }
        } else {
            super.setDescendantPrimarySizes(node, newSize, selection);
        }
    }

    @Override
    protected QInternalAxisNode<? extends QInternalNode> getNonCollapsedPeerInParent(
        QInternalAxisNode<? extends QInternalNode> nodeStack, boolean increment) {
        // In Sort mode peers are neighboring rows, so the search always goes through the flat
        // sorted order.
        if (getMode() == QRowAxis.Mode.Sort) {
            // In sort mode, peers are found through the sorted offsets
            return getNonCollapsedPeer(nodeStack, increment, true);
        } else {
            return super.getNonCollapsedPeerInParent(nodeStack, increment);
        }
    }


    public QInternalAxisNode<? extends QInternalNode> getNonCollapsedPeer(
        QInternalAxisNode<? extends QInternalNode> nodeStack, boolean increment,
        boolean traverseUpTree) {
        if (getMode() == QRowAxis.Mode.Sort) {
            // The stack's native offset is converted to sorted, moved one step, then moved past
            // collapsed rows, and null is returned if it runs off either end. Example: with 8
            // items, starting at 4 and incrementing while 5 and 6 are collapsed gives 7; if 5 to 7
            // are all collapsed the result is null. traverseUpTree has no effect in Sort mode.
            int offset = nodeStack.getFirstAxisOffset();
            offset = nativeToSorted(offset);
            if (increment) {
                offset++;
                while (offset < itemCache.itemCount() && itemCache.isCollapsed(offset))
                    offset++;
                if (offset >= itemCache.itemCount())
                    return null;
            } else {
                offset--;
                while (offset >= 0 && itemCache.isCollapsed(offset))
                    offset--;
                if (offset < 0)
                    return null;
            }

            return getAxisNodeAtOffset(offset);
        } else {
            return super.getNonCollapsedPeer(nodeStack, increment, traverseUpTree);
        }
    }


    public NodeArea findNode(Point point) {
        // Hit-tests by visiting the nodes with a SortedNodeArea, which stops the walk at the first
        // match.
        if (getMode() == QRowAxis.Mode.Sort) {
            SortedNodeArea findNode = new SortedNodeArea(point);
            visitNodes(findNode);
            return findNode;
        } else {
            return super.findNode(point);
        }
    }

    /**
     * Hit-test visitor that records the first node whose cell contains the point and then throws
     * VisitorBailout, which visitSortedNodes catches.
     */
    private class SortedNodeArea extends NodeArea {
        public SortedNodeArea(Point point) {
            super(point);
        }

        public void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int x, int y, int w,
                          int h, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle,
                          QSpreadsheetLineStyle secondaryLineStyle, boolean lastVisibleChild
        ) {
            // The hit test is half-open in y, so [y, y + h), and closed in x, so [x, x + w]. Any
            // point within that x span inside the row's band matches.
            if (point.y < y
                || point.y >= (y + h)
                || point.x < x
                || point.x > (x + w))
                return;

            // Only visit is overridden, so collapsed bands never match and isCollapsed is always
            // false here.
            doneVisiting = true;
            isCollapsed = false;
            node = axisNode.getNode();
            this.axisNode = axisNode;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.lineStyle = lineStyle;

            throw new VisitorBailout();
        }
    }

    public SortContext getPrimarySortContext() {
        // Delegates to the sorter. It may be null when there is no sort.
        return sorter.getPrimarySortContext();
    }

    public boolean isSortedOnContext(QItemContext context) {
        // True only for the axis that is the sorter's source, so other axes sharing the sorter
        // answer false.
        if (isSorted() && sorter.getSourceAxis() == this &&
            sorter.isSortedOnContext(context))
            return true;

        return false;
    }

    public QInternalAxisNode<? extends QInternalNode> findNextNonCollapsedOffset(
        int currentEndOffset, int directionAdjustment) {

        // Moves by directionAdjustment only when the result stays inside the leaf range. Otherwise
        // the offset stays put.
        int offset = currentEndOffset;

        if (offset + directionAdjustment < getLeafItemCount() &&
            offset + directionAdjustment >= 0)
            offset = offset + directionAdjustment;
        // When collapsed rows are hidden and the step lands in a collapsed run, the offset jumps
        // past the whole run. If the run touches the edge, it falls back to the first or last
        // non-collapsed offset. Example: with 10 items, moving from 3 by +1 while 4 to 6 are
        // collapsed gives 7.
        if (view.isHideCollapsed() && isOffsetCollapsed(offset)) {
            if (directionAdjustment < 0) {
                offset = firstCollapsedOffset(offset);
                if (offset > 0)
                    offset--;
                else
                    offset = getFirstNonCollapsedOffset();
            } else {
                offset = lastCollapsedOffset(offset);
                if (offset < getLeafItemCount() - 1)
                    offset++;
                else
                    offset = getLastNonCollapsedOffset();
            }
        }

        return getAxisNodeAtOffset(offset);
    }


    @Override
    public String getAxisHint() {
        return "row";
    }

    @Override
    public void addCategory(QCategory category, int index) {
        // Adding a category changes the node stacks, so the sorted mapping is discarded.
        super.addCategory(category, index);
        clearSortMapping();
    }

    @Override
    public void removeCategory(QCategory category) {
        // Removing a category invalidates the sorted mapping in the same way.
        super.removeCategory(category);
        clearSortMapping();
    }
}
