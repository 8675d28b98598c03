/*
 * Represents a rectangular block of grid cells on a projection, held as an anchor corner and an
 * end corner that may sit in any order. The factory and setup clamp both corners into the grid.
 * The navigation methods createViaSelection, createViaMove and createCompleteRange return a
 * modified clone, or this selection when nothing changes, and never mutate the receiver. Every
 * structural change the projection reports clears a cached list of coordinate ranges, which
 * getContiguousCoordinateRanges rebuilds lazily. Node and category queries mostly answer false
 * because the selection covers cells, not targets.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a "cell" selection through a projection.  In this case, what that really means is this is not a selection of any targets,
 * but rather this represents cells on the grid.
 */
public class CellSelection extends ProjectionSelection implements QInternalProjectionCellRange {
    /**
     * Shared factory instance; its private constructor means other code creates selections only
     * through create, so the corners are always clamped by setup.
     */
    public static final Factory cFactory = new Factory();
    public static class Factory extends GenericFactory<QInternalProjectionCellRange> {
        private Factory() {super(CellSelection.class);}
        public CellSelection create(AbstractProjection projection, RowColumn startCell, RowColumn endCell) {
            CellSelection ret = new CellSelection();
            ret.setup(projection, startCell, endCell);
            return ret;
        }
    }
    /**
     * The field keeps the listener reachable for as long as this selection exists; the projection
     * only receives it wrapped by WeakReferenceListener.create. Each clone replaces it with its
     * own listener.
     */
    private QProjection.Listener projectionListener = createProjectionListener();
    private QProjection.Listener createProjectionListener() {
        return new QProjection.ListenerAdapter() {
        public void categoryDidAdd(QProjection projection, QCategory category) {structureChanged();}
        public void categoryDidRemove(QProjection projection, QCategory category) {structureChanged();}
        public void categoryWillAdd(QProjection projection, QCategory category) {structureChanged();}
        public void categoryWillRemove(QProjection projection, QCategory category) {structureChanged();}
        public void itemsDidAdd(QProjection projection, QCategory category, int index, int count) {structureChanged();}
        public void itemsDidMove(QProjection projection, QCategory category, int index, int count) {structureChanged();}
        public void itemsDidRemove(QProjection projection, QCategory category) {structureChanged();}
        public void itemsWillAdd(QProjection projection, QCategory category, int index, int count) {structureChanged();}
        public void itemsWillMove(QProjection projection, QCategory category, int index, int count) {structureChanged();}
        public void itemsWillRemove(QProjection projection, QCategory category, int index, int count) {structureChanged();}
        // Both the "will" and the "did" notification of every category or item add, remove and
        // move end up here. The cache is only dropped, inside a posted NotifyChange, and is
        // recomputed on the next request rather than immediately.
        private void structureChanged() {
            new NotifyChange() {protected void change() {clearCoordinateRangeCache();}}.post();
        }
    };
    }
    /**
     * The anchor is the fixed corner and the only target cell. The end is the corner that
     * extending moves. Either may hold the smaller row or column.
     */
    protected RowColumn anchor;
    protected RowColumn end;
    /**
     * When true, keyboard moves step over collapsed offsets; when false, every offset counts as
     * one step.
     */
    protected boolean ignoreCollapsed = true;

    /**
     * The two cells are compared by reference, not equals. When the same object is passed twice,
     * end and anchor become one shared copy; two distinct but equal cells get separate copies.
     */
    protected void setup(final AbstractProjection inView, final RowColumn startCell, final RowColumn endCell) {
        super.setup(inView);
        projection.addListener(WeakReferenceListener.create(projectionListener));
        anchor = createCopy(startCell);
        if (endCell != startCell) {
            end = createCopy(endCell);
        } else {
            end = anchor;
        }
    }
    /**
     * Clamps into 0..count-1. With 5 leaf rows, row 7 becomes min(7,4)=4 and row -3 becomes 0.
     * With an empty axis, min gives -1 and max lifts it back to 0.
     */
    private RowColumn createCopy(RowColumn rowColumn) {
         RowColumn ret = rowColumn.clone();
        ret.row = Math.max(Math.min(ret.row, projection.getRowAxis().getLeafItemCount() - 1), 0);
        ret.column = Math.max(Math.min(ret.column, projection.getColumnAxis().getLeafItemCount() - 1), 0);
        return ret;
    }
    /**
     * Equality requires the exact same runtime class, so a subclass instance never equals a plain
     * CellSelection even with identical corners.
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (getClass().equals(object.getClass())) {
            CellSelection other = (CellSelection) object;
            if (ObjectUtilities.equals(getProjection(), other.getProjection()) &&
                ObjectUtilities.equals(anchor, other.anchor) && ObjectUtilities.equals(end, other.end) &&
                ObjectUtilities.equals(ignoreCollapsed, other.ignoreCollapsed)
                ) {
                    return true;
                }
            return false;
        }
        return false;
    }

    /**
     * Combines the same four values that equals compares, so equal selections hash alike.
     */
    public int hashCode() {
        return ObjectUtilities.hashCode(getProjection()) ^ ObjectUtilities.hashCode(anchor) ^ ObjectUtilities.hashCode(end) ^ ObjectUtilities.hashCode(ignoreCollapsed);
    }
    /**
     * These tags are matched by identity in getXMLTagValue and setXMLTagValue, so only these
     * static instances select the local fields.
     */
    private static final XMLTag cAnchorTag = XMLObjectTag.createObjectTag("anchor", RowColumn.class);
    private static final XMLTag cEndTag = XMLObjectTag.createObjectTag("end", RowColumn.class);
    private static final XMLTag cIgnoreCollapsedTag = new XMLBooleanTag("ignore-collapsed", true);
    
    /**
     * Appends to the superclass tag list, so the inherited tags are written first.
     */
    public List<XMLTag> getXMLTags() {
        List<XMLTag> ret = super.getXMLTags();
        ret.add(cAnchorTag);
        ret.add(cEndTag);
        ret.add(cIgnoreCollapsedTag);
        return ret;
    }

     public Object getXMLTagValue(XMLTag tag) {
        if (tag == cAnchorTag) {
            return anchor;
        } else if (tag == cEndTag) {
            return end;
        } else if (tag == cIgnoreCollapsedTag) {
            return ignoreCollapsed;
        } else {
            return super.getXMLTagValue(tag);
        }
    }
    
    /**
     * Values read back are stored as given, without the clamping setup applies, and anchor and end
     * always become separate objects here.
     */
    public void setXMLTagValue(XMLTag tag, Object tagValue) {
        if (tag == cAnchorTag) {
            anchor = (RowColumn) tagValue;
        } else if (tag == cEndTag) {
            end = (RowColumn) tagValue;
        } else if (tag == cIgnoreCollapsedTag) {
            ignoreCollapsed = (Boolean) tagValue;
        } else {
            super.setXMLTagValue(tag, tagValue);
        }
    }

    /**
     * A cell selection has no target nodes or categories, so these queries answer false for any
     * argument.
     */
    public boolean isTargetCategory(QInternalCategory category) {return false;}
    public boolean isTargetNode(QAxisNode<? extends QNode> node) {return false;}
    public boolean containsNode(QAxisNode<? extends QNode> node) {return false;}
    public boolean isSelectionDescendent(QAxisNode<? extends QNode> node){return false;}

    /**
     * These four methods normalize the corners. For example, anchor (5,2) and end (1,7) give rows
     * 1..5 and columns 2..7.
     */
    protected int getMinRow() {return anchor.row < end.row ? anchor.row : end.row;}
    protected int getMaxRow() {return anchor.row > end.row ? anchor.row : end.row;}
    protected int getMinColumn() {return anchor.column < end.column ? anchor.column : end.column;}
    protected int getMaxColumn() {return anchor.column > end.column ? anchor.column : end.column;}
    public RowColumn getUpperLeft() {return new RowColumn(getMinRow(), getMinColumn());}
    public RowColumn getLowerRight() {return new RowColumn(getMaxRow(), getMaxColumn());}
    public RowColumn getStartCell() {return anchor;}
    public RowColumn getEndCell() {return end;}

    /**
     * Only the anchor cell counts as the target, even when the range spans many cells.
     */
    public boolean isTargetCell(int row, int column) {
        if (row == anchor.row && column == anchor.column) {
            return true;
        }
        return false;
    }

    /**
     * All four bounds are inclusive.
     */
    public boolean contains(int row, int column) {
        if (row >= getMinRow() && row <= getMaxRow() && column >= getMinColumn() && column <= getMaxColumn()) {
            return true;
        }
        return false;
    }

    public CellSelection createViaSelection(int row, int col, boolean extendFromAnchor) {
        return createViaSelection(row, col, extendFromAnchor, this.ignoreCollapsed);
    }
    /**
     * Clamps to the grid first. With 10 rows, row 12 becomes 9 and row -1 becomes 0. The clamped
     * cell becomes the new end, and also the anchor unless extending.
     */
    public CellSelection createViaSelection(int row, int col, boolean extendFromAnchor, boolean ignoreCollapsed) {
        row = Math.max(row, 0);
        row = Math.min(row, projection.getRowAxis().getLeafItemCount() - 1);
        col = Math.max(col, 0);
        col = Math.min(col, projection.getColumnAxis().getLeafItemCount() - 1);
        CellSelection ret = this;
        // This selection is returned unchanged only when anchor and end already equal the clamped
        // cell and the ignore-collapsed flag already matches. Any other call returns a modified clone.
        if (row != anchor.row || col != anchor.column || (row != end.row || col != end.column) || ignoreCollapsed != this.ignoreCollapsed) {
            // A clone is used so the receiver stays unchanged; the clone registers its own
            // projection listener.
            ret = clone();
            ret.ignoreCollapsed = ignoreCollapsed;
            RowColumn newEnd = new RowColumn(row, col);
            ret.end = newEnd;
            if (!extendFromAnchor) {
                // Without extending, anchor and end share one object, which collapses the range to
                // a single cell.
                ret.anchor = newEnd;
            }
        }
        return ret;
    }

    public CellSelection createViaSelection(RowColumn cell) {return createViaSelection(cell.row, cell.column, true);}
    public boolean canPasteClipboardContents() {return false;}
    public boolean hasPastePermission() {return false;}
    protected CellSelection internalPaste(QModelDocument document) {return this;}
    protected boolean _canDelete() {return false;}
    protected CellSelection internalDelete() {return this;}
    /**
     * Moving up from the first non-collapsed row, or left from the first non-collapsed column,
     * while not extending and with that header visible, leaves the cells. It selects the header
     * descriptor of the node at that offset, preferring the last visible descriptor, or the whole
     * node when none is visible. Every other move walks the cells.
     */
    public ProjectionSelection createViaMove(Direction direction, int distance, boolean extendFromAnchor) {
        RowColumn offsets = getStartCell();
        if (!extendFromAnchor && direction == Direction.cUp && offsets.row == projection.getRowAxis().getFirstNonCollapsedOffset() && projection.isColumnHeaderVisible()) {
            QInternalAxisNode<QInternalItem> node = projection.getColumnAxis().getAxisNodeAtOffset(offsets.column);
            if (node != null) {
                QCategoryFormat format = projection.getCategoryFormatFor(projection.getColumnAxis().leafCategory());
                if (format.getVisibleDescriptors().size() > 0) {
                    String descriptorId = format.getVisibleDescriptors().get(format.getVisibleDescriptors().size() - 1);
                    return projection.createItemDescriptorRange(node, descriptorId);
                } else {
                    return projection.createNodeRange(node);
                }
            }
        } else if (!extendFromAnchor && direction == Direction.cLeft && offsets.column == projection.getColumnAxis().getFirstNonCollapsedOffset() && projection.isRowHeaderVisible()) {
            QInternalAxisNode<QInternalItem> node = projection.getRowAxis().getAxisNodeAtOffset(offsets.row);
            if (node != null) {
                QCategoryFormat format = projection.getCategoryFormatFor(projection.getRowAxis().leafCategory());
                if (format.getVisibleDescriptors().size() > 0) {
                    String descriptorId = format.getVisibleDescriptors().get(format.getVisibleDescriptors().size() - 1);
                    return projection.createItemDescriptorRange(node, descriptorId);
                } else {
                    return projection.createNodeRange(node);
                }
            }
        } else {
            // Trims trailing collapsed offsets, leaving the count up to the last non-collapsed
            // one. With 5 rows where offsets 3 and 4 are collapsed: rows starts at 6, then 5 (4
            // collapsed), 4 (3 collapsed), 3 (2 open), so the result is 3. If every offset is
            // collapsed, the count reaches 0 and an empty range results.
            int rows = projection.getRowAxis().getLeafItemCount() + 1;
            int cols = projection.getColumnAxis().getLeafItemCount() + 1;
            while (--rows > 0 && projection.getRowAxis().isOffsetCollapsed(rows-1)) {}
            while (--cols > 0 && projection.getColumnAxis().isOffsetCollapsed(cols-1)) {}
            if (rows == 0 || cols == 0) {
                return projection.createEmptyRange();
            }
            RowColumn target;
            // Extending moves the end corner; a plain move starts from the anchor.
            if (extendFromAnchor) {
                target = getEndCell().clone();
            } else {
                target = getStartCell().clone();
            }
            // Each unit of distance takes one step, then keeps stepping while the new offset is
            // collapsed and ignoreCollapsed is set. At an edge the target stays put, even on a
            // collapsed offset.
            while (distance > 0) {
                if (direction == Direction.cUp) {
                    while (target.row > 0) {
                        --target.row;
                        if (!ignoreCollapsed || !projection.getRowAxis().isOffsetCollapsed(target.row)) {
                            break;
                        }
                    }
                } else if (direction == Direction.cDown) {
                    int end = projection.getRowAxis().getLeafItemCount() - 1;
                    while (target.row < end) {
                        ++target.row;
                        if (!ignoreCollapsed || !projection.getRowAxis().isOffsetCollapsed(target.row)) {
                            break;
                        }
                    }
                } else if (direction == Direction.cLeft) {
                    while (target.column > 0) {
                        --target.column;
                        if (!ignoreCollapsed || !projection.getColumnAxis().isOffsetCollapsed(target.column)) {
                            break;
                        }
                    }
                } else if (direction == Direction.cRight) {
                    int end = projection.getColumnAxis().getLeafItemCount() - 1;
                    while (target.column < end) {
                        ++target.column;
                        if (!ignoreCollapsed || !projection.getColumnAxis().isOffsetCollapsed(target.column)) {
                            break;
                        }
                    }
                }
                --distance;
                // Checked after every step, so an out-of-bounds target ends the move at once with
                // an empty range.
                if (projection.isOutOfBounds(target)) {
                    return projection.createEmptyRange();
                }
            }
            // Clipping to rows-1 and cols-1 keeps the target out of the trailing collapsed block.
            // In the earlier example, with rows=3 the row cannot exceed 2.
            target.row = GeometryFunctions.clipToRange(target.row, 0, rows - 1);
            target.column = GeometryFunctions.clipToRange(target.column, 0, cols - 1);
            // This call keeps this selection's ignoreCollapsed flag and handles the anchor
            // according to extendFromAnchor.
            return createViaSelection(target.row, target.column, extendFromAnchor);
        }
        // Reached only when a header move found no axis node at the current offset; the selection
        // then stays as it is.
        return this;
    }
    public String stringify(QInternalMatrix matrix) {return anchor + " -> " + end;}
    public void reverseTraverse(SelectionVisitor visitor) {}
    public void traverse(SelectionVisitor visitor) {}
    public boolean isConstrainingNode(QAxisNode<? extends QNode> node) {return false;}
    public boolean isSelectedNode(QAxisNode<? extends QNode> node) {return false;}
    /**
     * Unlike the other node queries, this answers true for every node.
     */
    public boolean isSelectionAncestor(QAxisNode<? extends QNode> node){return true;}

    /**
     * Copies both corners, so the clone never shares them with the original, and an anchor and end
     * that were one object become two. It also registers a fresh listener bound to the clone.
     */
    public CellSelection clone() {
        CellSelection that = (CellSelection) super.clone();
        that.anchor = anchor.clone();
        that.end = end.clone();
        that.projectionListener = that.createProjectionListener();
        that.projection.addListener(WeakReferenceListener.create(that.projectionListener));
        return that;
    }

    public boolean isCellsOnly() {return true;}

    public boolean overlapsColumn(int column) {
        if (column >= getMinColumn() && column <= getMaxColumn()) {
            return true;
        }
        return false;
    }

    public boolean overlapsRow(int row) {
        if (row >= getMinRow() && row <= getMaxRow()) {
            return true;
        }
        return false;
    }

    /**
     * True when the normalized bounds collapse to one row and one column, whatever the corner
     * order.
     */
    public boolean isSingleCell() {
        if (getMinRow() == getMaxRow() && getMinColumn() == getMaxColumn()) {
            return true;
        }
        return false;
    }
    /**
     * A generic cell range carries no properties. Reads yield null, writes throw, and the listener
     * hooks have nothing to track.
     */
    public <T> T getProperty(XAnonymousProperty<T> property) throws MultipleValueException {
        return null;
    }
    protected <T> void _setProperty(XAnonymousProperty<T> property, T value) {
        throw new OperationInvalidException("Cannot set properties on generic CellSelection");
    }
    public boolean canSetProperties() {return false;}
    protected void addPropertyListener(ProjectionSelection.PropertyListenerWrapper plw) {
    }
    protected void removePropertyListener(ProjectionSelection.PropertyListenerWrapper plw) {
    }
    /**
     * Inclusive extents multiplied, e.g. rows 1..5 and columns 2..7 give 5*6=30.
     */
    public int getCellCount() {
        return (getMaxRow() - getMinRow() + 1) * (getMaxColumn() - getMinColumn() + 1);
    }
    public boolean canCreateCompleteRange() {
        return true;
    }
    /**
     * First collapses to (0,0), then extends the end to the last leaf cell, e.g. (0,0)->(9,4) on a
     * 10x5 grid. The current ignoreCollapsed flag is kept.
     */
    public CellSelection createCompleteRange() {
        return createViaSelection(0, 0, false).createViaSelection(projection.getRowAxis().getLeafItemCount() - 1, projection.getColumnAxis().getLeafItemCount() - 1, true);
    }

    /**
     * True only when the normalized bounds match the full leaf extents exactly.
     */
    protected boolean isSelectingAllCells() {
        if (getMinRow() == 0 && getMinColumn() == 0 && getMaxRow() == projection.getRowAxis().getLeafItemCount() - 1 && getMaxColumn() == projection.getColumnAxis().getLeafItemCount() - 1) {
            return true;
        }
        return false;
    }

    public boolean canSetCellProperties() {
        return false;
    }

    public String getSelectionType() {
        return null;
    }

    /**
     * Only the upper bounds are checked against the current leaf counts, which structural changes
     * can shrink after creation.
     */
    public boolean getIsValid() {
        if (getMaxRow() < projection.getRowAxis().getLeafItemCount() && getMaxColumn() < projection.getColumnAxis().getLeafItemCount()) {
            return true;
        }
        return false;
    }

    public Class<?> getPrimaryType() {
        return QInternalProjectionCellRange.class;
    }

    /**
     * The cache plus the corner coordinates it was built for. The coordinates let a rebuild happen
     * even without a structure notification.
     */
    private transient List<XRange> coordinateRangesCache;
    private transient XCoordinate ulc, lrc;
    protected void clearCoordinateRangeCache() {
        coordinateRangesCache = null;
    }
    
    /**
     * Each axis supplies boundary offsets, and consecutive entries form slices of the form [b(i),
     * b(i+1)-1]. For example, columns [2,4,8] give 2..3 and 4..7. Every column slice paired with
     * every row slice yields one range, which starts as the full matrix range and is narrowed by
     * page, then column, then row.
     */
    public List<XRange> getContiguousCoordinateRanges() {
        RowColumn ul = getUpperLeft();
        RowColumn lr = getLowerRight();
        // On the first call ulc is null, but the null cache check short-circuits before the equals
        // comparisons run. The cached list object itself is returned, so callers share it.
        if (coordinateRangesCache == null || !projection.getCoordinateAt(ul.row, ul.column).equals(ulc) || !projection.getCoordinateAt(lr.row, lr.column).equals(lrc)) {
            List<XRange> newCoordinateRangesCache = new ArrayList<XRange>();
            ulc = projection.getCoordinateAt(ul.row, ul.column);
            lrc = projection.getCoordinateAt(lr.row, lr.column);
            ArrayList<Integer> columnSlices = projection.getColumnAxis().breakUpRanges(ul.column, lr.column);
            ArrayList<Integer> rowSlices = projection.getRowAxis().breakUpRanges(ul.row, lr.row);
            for (int c = 0, cEnd = columnSlices.size() - 1; c < cEnd; c++) {
                for (int r = 0, rEnd = rowSlices.size() - 1; r < rEnd; r++) {
                    XRange.Mutable range = projection.getMatrix().getFullRange();
                    projection.getPageAxis().fillRange(range);
                    projection.getColumnAxis().fillRangeForOffset(range, columnSlices.get(c), columnSlices.get(c + 1) - 1);
                    projection.getRowAxis().fillRangeForOffset(range, rowSlices.get(r), rowSlices.get(r + 1) - 1);
                    newCoordinateRangesCache.add(range);
                }
            }
            coordinateRangesCache = newCoordinateRangesCache;
        }
        return coordinateRangesCache;
    } 
}
