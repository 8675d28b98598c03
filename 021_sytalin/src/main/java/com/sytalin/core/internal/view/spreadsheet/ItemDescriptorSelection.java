/*
 * Represents a selection of one named descriptor across a contiguous run of items in a single
 * category of a projection, bounded by a fixed anchor (targetDescriptor) and a movable end
 * (endDescriptor). Traversal walks the item axis nodes between the two ends and hands each visitor
 * a fresh descriptor that always carries the anchor's descriptor name; delete and paste run such a
 * traversal with model calculation stopped and all writes grouped in one compound audit record.
 * Moving along the category's own axis shifts or grows the item range, while moving across it
 * steps through the category's visible descriptors or leaves for a node or cell selection. Cell
 * and node queries answer false or empty, and property access is forwarded to whatever interface
 * object getInterface resolves.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.iapi.clipboard.TabDelimitedDataFlavor;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.core.iapi.view.spreadsheet.VisitorBailout;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The class is abstract, so instances come from the property-object generator used in Factory
 * rather than from a constructor.
 */
public abstract class ItemDescriptorSelection
        extends
        ProjectionSelection
        implements
        QItemDescriptorSelection,
        IGenericPropertyStore.Mutable<ItemDescriptorSelection> {

    public static class Factory
            implements
            IFactory<QItemDescriptorSelection> {

        @Override
        public QItemDescriptorSelection create() {
            // The object returned here has not been set up, so its descriptors stay null until
            // setup runs; the other create overloads do that.
            return (QItemDescriptorSelection) XPropertyObjectGenerator.cInstance
                    .createPropertyObject(ItemDescriptorSelection.class);
        }

        public String getLabel() {
            return Messages
                    .getString("ItemDescriptorSelection_ItemDescriptorSelectionFactoryLabel"); //$NON-NLS-1$
        }

        @Override
        public boolean created(Object object) {
            return object instanceof ItemDescriptorSelection;
        }

        public Class<QItemDescriptorSelection> getProducedType() {
            return QItemDescriptorSelection.class;
        }

        public ItemDescriptorSelection create(QProjection projection,
                QInternalAxisNode<QInternalItem> target, String descriptor) {
            return create(projection, new ItemDescriptor(target, descriptor));
        }

        /**
         * The projection must be an AbstractProjection, because setup receives it through a cast
         * that throws ClassCastException otherwise.
         */
        public ItemDescriptorSelection create(QProjection projection,
                ItemDescriptor target) {
            ItemDescriptorSelection catSel = XPropertyObjectGenerator.cInstance
                    .createPropertyObject(ItemDescriptorSelection.class);
            catSel.setup((AbstractProjection) projection, target);
            return catSel;
        }
    }

    public static final Factory cFactory = new Factory();

    /**
     * targetDescriptor is the anchor where the selection began and supplies the descriptor name
     * for every visited item; endDescriptor is the end that createViaSelection and growing moves
     * replace.
     */
    ItemDescriptor targetDescriptor, endDescriptor;

    private void setup(AbstractProjection projection, ItemDescriptor target) {
        super.setup(projection);
        this.targetDescriptor = target;
        // Both ends start as the same object, so a newly set-up selection counts as single.
        this.endDescriptor = targetDescriptor;
    }

    protected boolean isSingleSelection() {
        // createViaExpansion grows the range only while this holds.
        return ObjectUtilities.equals(targetDescriptor, endDescriptor);
    }

    /**
     * Item indices give the inclusive range used for paste and membership checks; for example, a
     * target at index 5 and an end at index 2 give a min of 2 and a max of 5.
     */
    private int getMinItemIndex() {
        return Math.min(targetDescriptor.getItem().getItemIndex(),
                endDescriptor.getItem().getItemIndex());
    }

    private int getMaxItemIndex() {
        return Math.max(targetDescriptor.getItem().getItemIndex(),
                endDescriptor.getItem().getItemIndex());
    }

    @Override
    public QItemDescriptor getEndItemDescriptor() {
        return endDescriptor;
    }

    @Override
    public ItemDescriptorSelection createViaSelection(
            QItemDescriptor item) {
        // The clone keeps the anchor and only the end changes; the cast throws ClassCastException
        // for any QItemDescriptor that is not an ItemDescriptor.
        ItemDescriptorSelection ret = clone();
        ret.endDescriptor = (ItemDescriptor) item;
        return ret;
    }

    @Override
    public QInternalItemDescriptor from() {

        // from and to order the ends by child index, while traverse orders them by item index;
        // when the child indices are equal, from returns the end and to returns the target.
        if (targetDescriptor.getItem().getChildIndex() < endDescriptor.getItem()
                .getChildIndex()) {
            return targetDescriptor;
        }

        return endDescriptor;

    }

    @Override
    public QInternalItemDescriptor to() {

        if (targetDescriptor.getItem().getChildIndex() < endDescriptor.getItem()
                .getChildIndex()) {
            return endDescriptor;
        } else {
            return targetDescriptor;
        }

    }

    /**
     * This selection covers descriptor values rather than categories, nodes or grid cells, so this
     * query and the node and cell queries below it all answer false.
     */
    @Override
    public boolean isTargetCategory(QInternalCategory category) {
        return false;
    }

    @Override
    public boolean isTargetNode(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean isSelectedNode(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean isConstrainingNode(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean containsNode(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean isSelectionAncestor(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean isSelectionDescendent(QAxisNode<? extends QNode> node) {
        return false;
    }

    @Override
    public boolean isTargetCell(int row, int col) {
        return false;
    }

    @Override
    public boolean contains(int row, int col) {
        return false;
    }

    /**
     * The permission is checked against the anchor's descriptor name only; because visit gives
     * every item that same name, one check covers the whole range.
     */
    protected boolean canModifyDescriptor() {
        return QMatrix.cCanEditNotesDescriptors.checkPermission(
                getProjection().getMatrix(), targetDescriptor.getDescriptor());
    }

    protected void assertCanModifyDescriptor() {
        QMatrix.cCanEditNotesDescriptors.assertPermission(getProjection()
                .getMatrix(), targetDescriptor.getDescriptor());
    }

    @Override
    protected boolean _canDelete() {
        return canModifyDescriptor();
    }

    @Override
    protected QItemDescriptorSelection internalDelete() {

        // The permission is asserted before the audit record is opened, so a refused delete leaves
        // no record behind.
        assertCanModifyDescriptor();

        // The audit record groups every per-item change under one entry labelled with this
        // selection's string form.
        CompoundAuditRecord rec = CompoundAuditRecord
                .beginCompoundRecord(Printf.format(
                        Messages.getString("ItemDescriptorSelection2"), //$NON-NLS-1$
                        new Object[] { getStringRepresentation() }));

        // Calculation stays stopped during the writes; the finally block restarts it and closes
        // the record even if a visitor throws, so the model is never left stopped.
        projection.getMatrix().getModel().stopCalculation();

        try {
            traverse(new SelectionVisitor() {

                @Override
                public void visitItemDescriptor(QItemDescriptor item) {
                    // Clearing a descriptor means setting its value to null on each item in the
                    // range.
                    item.setValue(null);
                }

            });
        } finally {
            projection.getMatrix().getModel().startCalculation();
            rec.endRecord();
        }

        return this;
    }

    @Override
    public void postDataToApplicationClipboard(
            ApplicationClipboard clipboard,
            ApplicationClipboardOwner owner) {
        // The writer reads this selection and posts data in the application-specific descriptor
        // format, owned by the given owner.
        ItemDescriptorClipboardWriter cbw = new ItemDescriptorClipboardWriter(
                this);
        clipboard.post(ItemDescriptorClipboardWriter.cItemDescriptorType, cbw
                .getApplicationData(), owner);
    }

    @Override
    public void contributeTransferables(
            SubxTransferableCollection transferableCollection) {
        ItemDescriptorClipboardWriter cbw = new ItemDescriptorClipboardWriter(
                this);
        cbw.gatherTransferData(transferableCollection);
    }

    @Override
    public boolean hasPastePermission() {
        return canModifyDescriptor();
    }

    @Override
    public boolean canPasteClipboardContents() {
        // Pasting needs a valid selection and either the application descriptor format or
        // tab-delimited text on the clipboard.
        if (getIsValid() && (canPasteApplicationData() || canPasteTextData())) {
            return true;
        }

        return false;
    }

    private boolean canPasteTextData() {
        return TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues();
    }

    private boolean canPasteApplicationData() {
        return ApplicationClipboard.instance().isTypeAvailable(
                ItemDescriptorClipboardWriter.cItemDescriptorType);
    }

    @Override
    public ProjectionSelection createViaExpansion(QModelDocument sourceModel) {
        // Only a single selection grows: it extends by the clipboard row count minus one, because
        // the anchor item already takes the first row. For example, 4 rows give a growing move of
        // 3 items.
        if (isSingleSelection()) {

            RawSpreadsheetData rawData = null;

            if (canPasteApplicationData()) {
                rawData = ApplicationClipboard.instance()
                        .get(ItemDescriptorClipboardWriter.cItemDescriptorType);
            } else if (canPasteTextData()) {

                try {
                    rawData = RawSpreadsheetData.rawDataFromClipboard();
                } catch (Exception e) {
                    // The checked clipboard exception is rethrown unchecked, since this method
                    // declares none.
                    throw new RuntimeException(e);
                }
            }

            // The category's position sets the direction: on the column axis items run rightward,
            // otherwise downward.
            if (projection
                    .getAxisOf(targetDescriptor.getItem().getCategory()) == projection
                    .getColumnAxis()) {
                return createViaMove(Direction.cRight,
                        rawData.getRowCount() - 1, true);
            }

            return createViaMove(Direction.cDown, rawData.getRowCount() - 1,
                    true);

        }
        return this;
    }

    @Override
    protected ItemDescriptorSelection internalPaste(QModelDocument sourceModel) {

        // Application data is preferred over text; when neither is present rawData stays null and
        // the selection is returned without any write.
        RawSpreadsheetData rawData = null;

        if (canPasteApplicationData()) {
            rawData = ApplicationClipboard.instance().get(
                    ItemDescriptorClipboardWriter.cItemDescriptorType);
        } else if (canPasteTextData()) {

            try {
                rawData = RawSpreadsheetData.rawDataFromClipboard();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        if (rawData != null) {

            CompoundAuditRecord rec = CompoundAuditRecord
                    .beginCompoundRecord(Printf.format(
                            Messages.getString("ItemDescriptorSelection1"), new Object[] //$NON-NLS-1$
                            { getStringRepresentation() }));
            // Calculation is stopped, then restarted in finally, for the same reason as in
            // internalDelete.
            projection.getMatrix().getModel().stopCalculation();

            try {
                traverse(new PasteVisitor(rawData));
            } finally {
                projection.getMatrix().getModel().startCalculation();
                rec.endRecord();
            }
        }

        return this;
    }

    /**
     * Writes clipboard values into the visited descriptors in traversal order, reading only column
     * 0 and wrapping back to the first row when the rows run out.
     */
    private class PasteVisitor
            extends
            SelectionVisitor {

        RawSpreadsheetData rawData;

        int curRow = 0, curCol = 0, rowCount, rowCounter = 0;

        PasteVisitor(RawSpreadsheetData rawData) {
            this.rawData = rawData;
            // rowCount is the number of items in the selection; for example, items 3 through 7
            // give 7 - 3 + 1 = 5.
            rowCount = getMaxItemIndex() - getMinItemIndex() + 1;
        }

        @Override
        public void visitItemDescriptor(QItemDescriptor item) {
            String val = rawData.getField(curRow, curCol).getStringRepresentation();
            item.setValue(val);
            curRow++;
            rowCounter++;

            // After each full pass over the clipboard rows, the paste stops if the items left
            // number fewer than a full pass, so only whole copies are written. With 5 items and 2
            // rows, the pass ending at 2 leaves 3 and continues, and the pass ending at 4 leaves
            // 1, so it bails out and the fifth item keeps its value. With 6 items it simply ends
            // after 6.
            if (curRow >= rawData.getRowCount()) {
                curRow = 0;

                if (rowCounter < rowCount
                        && rowCount - rowCounter < rawData.getRowCount()) {
                    // traverse catches this bailout and returns quietly, ending the walk.
                    throw new VisitorBailout();
                }

            }

        }

    }

    @Override
    public String getStringRepresentation(boolean qualifiedNames) {

        // Null is returned when either end has no axis node.
        QInternalAxisNode<? extends QInternalItem> first = from()
                .getAxisNode(), second = to().getAxisNode();

        if (first == null || second == null) {
            return null;
        }

        String name;

        if (first.equals(second)) {
            name = first.getFullName();
        } else {
            name = first.getFullName() + ".." + second.getFullName(); //$NON-NLS-1$
        }

        // The result reads like M::First..Last{Cost}, with the matrix prefix only when qualified
        // names are asked for and a single name when both ends are the same node.
        return (qualifiedNames ? (projection.getMatrix().getName() + "::")
                : "") + name + "{" + targetDescriptor.getDescriptor() + "}"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

    @Override
    public String stringify(QInternalMatrix matrix) {
        return null;
    }

    @Override
    public boolean canSetProperties() {
        return false;
    }

    @Override
    public boolean canSetNote() {
        return false;
    }

    @Override
    public boolean canDeleteNote() {
        return false;
    }

    /**
     * The start is the end with the lower item index; on a tie the end descriptor is chosen.
     * getEndDescriptor returns the other one by identity.
     */
    private ItemDescriptor getStartDescriptor() {
        if (targetDescriptor.getItem().getItemIndex() < endDescriptor.getItem()
                .getItemIndex()) {
            return targetDescriptor;
        }
        return endDescriptor;
    }

    private ItemDescriptor getEndDescriptor() {
        return getStartDescriptor() == targetDescriptor ? endDescriptor
                : targetDescriptor;
    }

    @Override
    public void traverse(SelectionVisitor visitor) {
        // The walk covers start to end inclusive, following getNextItemNode(false), and stops when
        // it reaches a node equal to lastItem. A VisitorBailout from the visitor ends it early
        // without error.
        QInternalAxisNode<QInternalItem> curItem = getStartDescriptor()
                .getAxisNode(), lastItem = getEndDescriptor().getAxisNode();
        try {
            visit(visitor, curItem);
            while (!curItem.equals(lastItem)) {
                curItem = curItem.getNextItemNode(false);
                visit(visitor, curItem);
            }
        } catch (VisitorBailout vb) {
            return;
        }

    }

    /**
     * Walks the same range from the end back to the start using getPreviousItemNode(false).
     */
    @Override
    public void reverseTraverse(SelectionVisitor visitor) {
        QInternalAxisNode<QInternalItem> curItem = getEndDescriptor()
                .getAxisNode(), lastItem = getStartDescriptor().getAxisNode();
        try {
            visit(visitor, curItem);
            while (!curItem.equals(lastItem)) {
                curItem = curItem.getPreviousItemNode(false);
                visit(visitor, curItem);
            }
        } catch (VisitorBailout vb) {
            return;
        }
    }

    private void visit(SelectionVisitor visitor,
            QInternalAxisNode<QInternalItem> item) {
        // Each visit builds a new descriptor from the item node and the anchor's descriptor name,
        // so the end descriptor's own name is never used here.
        visitor.visitItemDescriptor(new ItemDescriptor(item, targetDescriptor
                .getDescriptor()));

    }

    /**
     * Row and column overlap are false, the cell count is zero and no complete range exists, since
     * no grid cells belong to this selection.
     */
    @Override
    public boolean overlapsRow(int row) {
        return false;
    }

    @Override
    public boolean overlapsColumn(int col) {
        return false;
    }

    @Override
    public int getCellCount() {
        return 0;
    }

    @Override
    public boolean canCreateCompleteRange() {
        return false;
    }

    @Override
    public ItemDescriptorSelection createCompleteRange() {
        return null;
    }

    @Override
    public String getSelectionType() {
        return "ItemDescriptor"; //$NON-NLS-1$
    }

    /**
     * Property storage and listener hooks do nothing here, and getProperty always returns null.
     */
    @Override
    protected <T> void _setProperty(XAnonymousProperty<T> key, T value) {
    }

    @Override
    protected void addPropertyListener(PropertyListenerWrapper wi) {
    }

    @Override
    protected void removePropertyListener(PropertyListenerWrapper wi) {
    }

    @Override
    public <T> T getProperty(XAnonymousProperty<T> key) {
        return null;
    }

    @Override
    public QItemDescriptor getTargetItemDescriptor() {
        return targetDescriptor;
    }

    @Override
    public boolean isTargetItemDescriptor(QItemDescriptor descriptor) {
        return targetDescriptor.equals(descriptor);
    }

    @Override
    public boolean isSelectedItemDescriptor(QItemDescriptor descriptor) {

        // A descriptor is selected when it is non-null, has the anchor's descriptor name, lies in
        // the same category object, and has an item index inside the inclusive min..max range. For
        // example, with a range of 2..5, an index of 6 is rejected.
        if (descriptor == null
                || !targetDescriptor.getDescriptor().equals(
                        descriptor.getDescriptor())
                || targetDescriptor.getItem().getCategory() != descriptor
                        .getItem().getCategory()) {

            return false;
        } else {
            int index = descriptor.getItem().getItemIndex();

            if (index < getMinItemIndex() || index > getMaxItemIndex()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isHighlitItemDescriptor(QItemDescriptor descriptor) {
        // Highlighting ignores the item range: any item of the anchor's category carrying the same
        // descriptor name qualifies.
        if (targetDescriptor.getDescriptor().equals(
                descriptor.getDescriptor())
                && descriptor.getItem().getCategory() == targetDescriptor
                        .getItem().getCategory()) {
            return true;
        }

        return false;
    }

    /**
     * Steps to non-collapsed peers in the given direction, descending from a non-item node to its
     * first item node when going down or its last when going up. It repeats until it reaches an
     * item node in the anchor's category or runs out, returning null; a null input returns null at
     * once.
     */
    private QInternalAxisNode<? extends QInternalNode> getPeerItemNode(
            ProjectionAxis axis,
            QInternalAxisNode<? extends QInternalNode> item, boolean down,
            boolean respectEndNode) {
        if (item != null) {
            do {
                item = axis.getNonCollapsedPeer(item, down, respectEndNode);

                if (item != null && !(item.getNode() instanceof QInternalItem)) {
                    item = down ? item.getFirstItemNode() : item
                            .getLastItemNode();
                }
            } while (item != null
                    && item.getNode().getCategory() != targetDescriptor
                            .getItem().getCategory());
        }
        return item;
    }

    /**
     * Up/down on the row axis, or left/right on the column axis, moves through items; the other
     * two directions move through the visible descriptors of the anchor's item.
     */
    @Override
    public ProjectionSelection createViaMove(Direction direction, int cellCount,
            boolean growSelection) {

        ItemDescriptorSelection ret = clone();

        QCategoryAxis qaxis = projection.getAxisOf(targetDescriptor.getItem()
                .getCategory());

        // When the category's axis is not a ProjectionAxis, the move is refused and this selection
        // is returned unchanged.
        if (!(qaxis instanceof ProjectionAxis)) {
            return this;
        }

        ProjectionAxis axis = (ProjectionAxis) qaxis;
        boolean isRowAxis = axis == projection.getRowAxis();

        ProjectionSelection selection = null;
        QInternalAxisNode<? extends QInternalNode> curItem;

        // A growing move continues from the current end, while a plain move starts from the anchor
        // and builds a new range.
        if (growSelection) {
            curItem = endDescriptor.getAxisNode();
        } else {
            curItem = targetDescriptor.getAxisNode();
        }

        if ((isRowAxis && direction == Direction.cUp)
                || (!isRowAxis && direction == Direction.cLeft)) {
            // The move takes up to cellCount steps. If the peers run out first, curItem becomes
            // null and the move is dropped entirely rather than stopping partway; for example,
            // asking for 3 steps with only 2 peers returns this.
            while (cellCount > 0) {
                curItem = getPeerItemNode(axis, curItem, false, !growSelection);

                if (curItem == null) {
                    break;
                }

                --cellCount;
            }

            if (curItem == null) {
                return this;
            }

            // Growing keeps the anchor and places the new end on the reached node's first item
            // node, with the end's descriptor name.
            if (growSelection) {
                ret.endDescriptor = new ItemDescriptor(
                        curItem.getFirstItemNode(), endDescriptor
                                .getDescriptor());
            } else {
                selection = projection.createItemDescriptorRange(curItem
                        .getFirstItemNode(), targetDescriptor.getDescriptor());
            }

        } else if ((isRowAxis && direction == Direction.cDown)
                || (!isRowAxis && direction == Direction.cRight)) {
            while (cellCount > 0) {
                curItem = getPeerItemNode(axis, curItem, true, !growSelection);

                if (curItem == null) {
                    break;
                }

                --cellCount;
            }
            if (curItem == null) {
                return this;
            }

            if (growSelection) {
                ret.endDescriptor = new ItemDescriptor(
                        curItem.getFirstItemNode(), endDescriptor
                                .getDescriptor());
            } else {
                selection = projection.createItemDescriptorRange(curItem
                        .getFirstItemNode(), targetDescriptor.getDescriptor());
            }
        } else if ((isRowAxis && direction == Direction.cLeft)
                || (!isRowAxis && direction == Direction.cUp)) {

            // Stepping back moves to the previous visible descriptor on the same item; from the
            // first visible one, the item's node itself becomes the selection. If the anchor's
            // descriptor is not visible, spot is -1 and the unchanged clone is returned.
            QCategoryFormat format = projection
                    .getCategoryFormatFor(targetDescriptor.getItem()
                            .getCategory());

            List<String> visibles = format.getVisibleDescriptors();
            int spot = visibles.indexOf(targetDescriptor.getDescriptor());

            if (spot >= 0) {

                if (spot > 0) {
                    --spot;

                    selection = projection.createItemDescriptorRange(
                            targetDescriptor.getAxisNode(), visibles.get(spot));

                } else {
                    selection = projection.createNodeRange(targetDescriptor
                            .getAxisNode());
                }

            }

        } else if ((isRowAxis && direction == Direction.cRight)
                || (!isRowAxis && direction == Direction.cDown)) {

            QCategoryFormat format = projection
                    .getCategoryFormatFor(targetDescriptor.getItem()
                            .getCategory());

            List<String> visibles = format.getVisibleDescriptors();
            int spot = visibles.indexOf(targetDescriptor.getDescriptor());

            if (spot >= 0) {

                // Stepping forward moves to the next visible descriptor. Past the last one, a
                // childless node leads into the grid and a node with children leads to its first
                // child.
                if (spot < visibles.size() - 1) {
                    ++spot;

                    selection = projection.createItemDescriptorRange(
                            targetDescriptor.getAxisNode(), visibles.get(spot));

                } else {

                    if (targetDescriptor.getAxisNode().getChildCount() == 0) {

                        int offset = targetDescriptor.getAxisNode()
                                .getFirstAxisOffset();

                        int row, column;

                        // On the row axis the native offset is mapped to a sorted row, paired with
                        // the first non-collapsed column; on the column axis the offset is used as
                        // the column directly, with the first non-collapsed row.
                        if (isRowAxis) {
                            row = axis.nativeToSorted(offset);
                            column = projection.getColumnAxis()
                                    .getFirstNonCollapsedOffset();
                        } else {
                            row = projection.getRowAxis()
                                    .getFirstNonCollapsedOffset();
                            column = offset;
                        }

                        selection = projection.createCellRange(row, column);

                    } else {
                        selection = projection
                                .createNodeRange(targetDescriptor
                                        .getAxisNode().getChild(0));
                    }

                }

            }

        }

        // A newly built selection takes precedence; otherwise the clone is returned, either with
        // its end moved or unchanged.
        if (selection != null) {
            return selection;
        }

        return ret;

    }

    @Override
    public boolean getIsValid() {

        // The selection stays valid while the matrix still reports a non-negative axis index for
        // the anchor's category.
        if (projection.getMatrix().getAxisOf(targetDescriptor.getCategory()) >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public ItemDescriptorSelection clone() {
        return (ItemDescriptorSelection) super.clone();
    }

    public Class<?> getPrimaryType() {
        return QItemDescriptorSelection.class;
    }

    @Override
    public int getIndent() {
        return 0;
    }

    @Override
    public void setIndent(int indent) {
    }

    /**
     * Every property is settable exactly when the format is.
     */
    public <V> boolean canSet(
            XProperty<? super ItemDescriptorSelection, V> property) {
        return canSetFormat();
    }

    /**
     * The property is read from the interface object for its target class; when that resolves to
     * nothing or to this object, the result is null.
     */
    private <T extends IPropertyObject, V> V _get(XProperty<T, V> property)
            throws MultipleValueException {
        T propObj = getInterface(property.getTargetClass());
        if (propObj != null && propObj != this) {
            return property.get(propObj);
        } else {
            return null;
        }
    }

    /**
     * Any null from _get, including a stored null, becomes defaultValue.
     */
    public <V> V get(XProperty<? super ItemDescriptorSelection, V> property,
            V defaultValue) throws MultipleValueException {
        V v = _get(property);
        return (v == null) ? defaultValue : v;
    }

    public <V> V getDefaultValue(
            XProperty<? super ItemDescriptorSelection, V> property) {
        return null;
    }

    private <T extends IPropertyObject, V> void _set(XProperty<T, V> property,
            V value) {
        T propObj = getInterface(property.getTargetClass());
        if (propObj != null && propObj != this) {
            property.set(propObj, value);
        }
    }

    /**
     * The old value falls back to the first of several values when the read finds more than one.
     * Listeners are then told of the change whether or not _set found an object to write to.
     */
    public <V> void set(
            XProperty<? super ItemDescriptorSelection, V> property, V value) {

        V oldValue;
        try {
            oldValue = this.get(property, null);
        } catch (MultipleValueException e) {
            oldValue = (V) e.getFirstValue();
        }

        _set(property, value);

        for (IPropertyObject.Mutable.Listener current : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            current.propertyDidChange(this, property, oldValue, value);
        }
    }

    /**
     * Any method name routed here ends in a RuntimeException naming it.
     */
    public Object unknownMethod(Method method, Object[] args) {
        throw new RuntimeException(
                "UNKNOWN METHOD ItemDescriptorSelection." + method.getName());
    }

    /**
     * Contributes the projection's format for the anchor descriptor, when one exists.
     */
    @Override
    protected void gatherSubFormats(List<Object> sink) {
        QItemDescriptorFormat format = projection
                .getDescriptorFormat(targetDescriptor);

        if (format != null) {
            sink.add(format);
        }
    }

    /**
     * Hash and equality use only the two descriptors and their roles, not the projection, so
     * swapping target and end gives a different, unequal selection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((endDescriptor == null) ? 0 : endDescriptor.hashCode());
        result = prime
                * result
                + ((targetDescriptor == null) ? 0 : targetDescriptor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ItemDescriptorSelection other = (ItemDescriptorSelection) obj;
        if (endDescriptor == null) {
            if (other.endDescriptor != null)
                return false;
        } else if (!endDescriptor.equals(other.endDescriptor))
            return false;
        if (targetDescriptor == null) {
            if (other.targetDescriptor != null)
                return false;
        } else if (!targetDescriptor.equals(other.targetDescriptor))
            return false;
        return true;
    }

}
