package com.sytalin.core.internal.clipboard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.core.internal.view.spreadsheet.CellProjectionNodeSelection;
import com.sytalin.core.internal.view.spreadsheet.NodeFormatList;
import com.sytalin.core.internal.view.spreadsheet.NodeSelection;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.core.internal.view.spreadsheet.SelectionVisitor;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.iapi.xml.CategoryNodeXMLRegistry;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one copied node selection: the nodes as XML, the formats per copied node, and the cell
 * values of every matrix that contains the copied category. The state is captured at copy time so
 * a later paste can write it back.
 */
public class ClipboardNode {
    String nodeXML;
    ArrayList<IndexedNodeFormatList> nodeFormats;
    Projection view;
    NodeSelection nodeSelection;
    QInternalCategory category; // The category written to this clipboard
    QInternalMatrix table; // The table from which the category was written

    Map<QInternalMatrix, CellData> cellData;
    private int rowOffset; // RawSpreadsheetData offset for where cell data would be, if it exists.
    private int columnOffset; // RawSpreadsheetData offset for where cell data would be, if it exists
    private static final XMLTag sClipboardNodeTag =
    XMLObjectArrayTag.createRegisteredObjectArrayTag("nodes",
    CategoryNodeXMLRegistry.instance(), "node", true);

    /**
     * Only a single-category selection fills category, table, cellData and the XML. Otherwise
     * those fields stay null, so callers must check isSingleCategorySelection first.
     */
    public ClipboardNode(CellProjectionNodeSelection nodeSelection) {
        view = nodeSelection.getProjection();
        // The raw grid has one header row and one header column per row-axis category. For
        // example, with two row categories the cells start at row 1, column 2.
        rowOffset = 1;
        columnOffset = view.getRowAxis().getCategories().size();
        this.nodeSelection = nodeSelection;
        if (this.nodeSelection.isSingleCategorySelection()) {
            category = this.nodeSelection.getTargetCategory();
            table = this.nodeSelection.getProjection().getMatrix();
            cellData = new HashMap<QInternalMatrix, CellData>();

            // We're going to change the position of the selected column so that it is
            // to the end of the iteration order. This will make pasting cell data to the target easier.
            for (QInternalMatrix aTable : category.getMatrices()) {
                // Moves the copied category's axis to the end of the iteration order. For example,
                // an order [0,1,2] with the category at 0 becomes [2,0,1]: the larger entries
                // shift down by one and the category takes the last slot.
                XIndexMap indexMap = aTable.getIterationOrder();
                int index = aTable.getCategories().indexOf(category);
                int oldIndex = indexMap.mapTo(index);
                int size = indexMap.getSize();
                // Skip the reordering when the category is already last.
                if (oldIndex < size - 1) {
                    for (int currentIndex = 0; currentIndex < size; ++currentIndex) {
                        if (indexMap.mapTo(currentIndex) > oldIndex) {
                            indexMap.offsetIndex(currentIndex, -1);
                        }
                    }
                    indexMap.mapIndex(index, size-1);
                }
                CellData data = new CellData(aTable, indexMap);
                cellData.put(aTable, data);
            }

            // nodeFormats is created inside writeCellAndFormatData, so it stays null unless that
            // step runs.
            writeNodeData();
            writeCellAndFormatData();
        }
    }

    /**
     * Returns false only for a single-category selection that holds nodes. Any multi-category
     * selection returns true.
     */
    public boolean canPasteCellsOnly() {
        if (!nodeSelection.isCellsOnly() && nodeSelection.isSingleCategorySelection()) return false;
        return true;
    }

    public boolean canPasteNodesOnly() {
        if (nodeSelection.isNodesOnly() && nodeSelection.isSingleCategorySelection()) return true;
        return false;
    }

    /**
     * Get the iteration order for the target of interest.
     */
    public XIndexMap getIterationOrder(NodeSelection target) {
        if (isCompatibleTarget(target)) {
            List<QInternalCategory> sourceCategories = new ArrayList<QInternalCategory>(table.getCategories());
            XIndexMap sourceMap = cellData.get(table).iterationOrder;

            final QInternalMatrix targetTable = target.getProjection().getMatrix();
            final XIndexMap targetIndexMap = XIndexMap.cFactory.create(targetTable.getArity());

            for (int currentIndex = 0; currentIndex < targetIndexMap.getSize(); ++currentIndex) {
                QInternalCategory mappedCategory = sourceCategories.get(sourceMap.mapTo(currentIndex));
                int mapIndex = targetTable.getCategories().indexOf(mappedCategory);
                if (mapIndex < 0) {
                    mapIndex = targetTable.getCategories().indexOf(target.getTargetStartNode().getCategory());
                }
                targetIndexMap.mapIndex(currentIndex, mapIndex);
            }

            return targetIndexMap;
        }
        return null;
    }

    /**
     * Whether the target is the same projection and category as the copied selection.
     */
    public boolean isIdenticalTarget(NodeSelection target) {
        if (!nodeSelection.isSingleCategorySelection()) {
            return false;
        }
        if (nodeSelection.getProjection() == target.getProjection() &&
            category == target.getTargetCategory()) {
            return true;
        }
        return false;
    }

    /**
     * A target is compatible when its table has as many categories as the source table and every
     * category except the target category is also in the source table. For example, copying C from
     * (A,B,C) and pasting onto D in (A,B,D) is compatible.
     */
    public boolean isCompatibleTarget(NodeSelection target) {
        if (!nodeSelection.isSingleCategorySelection()) {
            return false;
        }

        if (isIdenticalTarget(target)) {
            return true;
        }

        List<QInternalCategory> clipboardList = new ArrayList<QInternalCategory>(table.getCategories());
        QInternalCategory targetCategory = target.getTargetCategory();

        List<? extends QInternalCategory> targetList = target.getProjection().getMatrix().getCategories();
        if (targetList.size() != clipboardList.size()) {
            return false;
        }
        for (QInternalCategory category : targetList) {
            if (category != targetCategory) {
                if (!clipboardList.contains(category)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Attempt to write the nodes in the current selection into
     * {@link #nodeXML}.
     */
    protected void writeNodeData() {
        CopyContext.beginCopy();
        try {
            QNode start = nodeSelection.getCategorySelectionStart();
            QNode end = nodeSelection.getCategorySelectionEnd();
            if (start != null && end != null) {

                // Get all of the nodes between the start and end of the selection (inclusive)
                ArrayList<QNode> nodes = new ArrayList<QNode>();
                // Stopping at end's next sibling makes the range inclusive. end must be reachable
                // from start through next siblings.
                for (QNode current = start;
                     current != end.getNextSibling();
                     current = current.getNextSibling()) {
                    nodes.add(current);
                }

                StringWriter stringWriter = new StringWriter();
                XMLFileWriter.writeFile(nodes, stringWriter, sClipboardNodeTag);
                nodeXML = stringWriter.toString();
            }
        } finally {
            CopyContext.endCopy();
        }
    }

    /**
     * Get a list of the nodes that are written to the clipboard, suitable for
     * attaching below the specified target.
     */
    public ArrayList<QNode> getNodes(QModelDocument target) {
        Map<String, Object> context = new HashMap<String, Object>();
        if (target != null) {
            context.put("com.sytalin.core.internal.clipboard.PasteDestination", target);
        }
        return (ArrayList<QNode>)
            XMLFileReader.readFile(sClipboardNodeTag.getDataReader(),
                                   new StringReader(nodeXML), context);
    }

    /**
     * Write cell data into internal cell clipboard structure
     */
    protected void writeCellAndFormatData() {
        // RESOURCE CHECK - If there is any potential for the copy to take too much memory
        //     throw error
        long estimatedMat = 0;
        for (QInternalMatrix mat : category.getMatrices()) {
            estimatedMat += mat.getFullRange().getSize().product();
        }
        // estimatedMat is number of objects
        // Each object takes maximum 28 bytes
        // So estimated memory use is:
        long mem = estimatedMat * 28;
        // Collects garbage first so that unreachable objects are not counted as used memory.
        Runtime.getRuntime().gc();
        long freeMem = Runtime.getRuntime().maxMemory() -
            (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        if (mem > 0.75 * freeMem) {
            throw new OutOfMemoryError(Printf.format("The copy will take too memory to be performed: {0} - {1}",
                                                     estimatedMat, freeMem));
        }


        // The source table is read through the selection walk, which also records formats. Other
        // matrices are read by range.
        for (QInternalMatrix mat : category.getMatrices()) {
            CellData currentData = cellData.get(mat);
            currentData.values = QValueListFactory.cInstance.createMultipleValueList();
            if (mat == table ) {
                // Do this special thing where we read the formats and values
                // from the current table
                nodeFormats = new ArrayList<IndexedNodeFormatList>();
                // The walk uses the stored iteration order, so the value order matches what
                // pasteData expects.
                nodeSelection.traverse(new ClipboardNodeSelectionCellAndFormatWriter(currentData), currentData.iterationOrder);
            } else {
                copyData(mat, currentData);
            }
        }
    }

    /**
     * Copies every cell of the matrix whose category item lies between the first item of the range
     * start and the last item of the range end. The values must be read in the same iteration
     * order that pasteData later uses, because pasting reads them back by position.
     */
    private void copyData(QInternalMatrix mat, CellData data) {
        NodeSelection.NodeSelectionRange nodeRange = nodeSelection.getRangeFor(category);
        XRange.Mutable cellRange = mat.getFullRange();
        int axis = mat.getAxisOf(category);
        cellRange.setRange(axis, nodeRange.from().getFirstItem().getItemIndex(), nodeRange.to().getLastItem().getItemIndex());
        for (XCoordinate c : cellRange.iterator(data.iterationOrder)) {
            data.values.addValue(QInternalValueFactory.cInstance.createValue(mat.getCell(c)));
        }
    }

    /**
     * Write cell data from the internal cell clipboard structure into the current view.
     */
    public void pasteData(QNodeSelectionRange range) {
        for (QInternalMatrix mat : cellData.keySet()) {
            if (mat != table && category.getMatrices().contains(mat)) {
                // Only set the data for matrices other than the source table
                // that still contain the category
                CellData currentData = cellData.get(mat);
                pasteData(mat, currentData, (NodeSelection.NodeSelectionRange) range);
            }
        }
    }

    /**
     * Write a single matrix of data back into the core.
     */
    private void pasteData(QInternalMatrix mat, final CellData currentData, NodeSelection.NodeSelectionRange nodeRange) {
        if (nodeRange == null)
            return;
        if (!wasChanged(mat, currentData)) {
            final XRange.Mutable cellRange = mat.getFullRange();
            int axis = mat.getAxisOf(category);
            cellRange.setRange(axis, nodeRange.from().getFirstItem().getItemIndex(), nodeRange.to().getLastItem().getItemIndex());

            // Now write relevant cells
            mat.setValues(Collections.singleton((XRange)cellRange), new IValueSetter () {
                public void setValues(QContext context) {
                    int index = 0;
                    for (XCoordinate coord : cellRange.iterator(currentData.iterationOrder)) {
                        context.setValue(coord, currentData.values.getValue(index++));
                    }
                }
            });
        }
    }

    /**
     * For all categories except the one participating in the copy/paste operation
     * the size of the matrix needs to be the same for us to try and do the copy.
     */
    private boolean wasChanged(QInternalMatrix mat, CellData data) {
        XCoordinate size = mat.getSize();
        if (size.getArity() != data.size.getArity()) {
            return true;
        }
        int axis = mat.getAxisOf(category);
        for (int ct = 0; ct < size.getArity(); ct++) {
            if (ct != axis && size.getDimensionValue(ct) != data.size.getDimensionValue(ct)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get raw spreadsheet data, if possible.
     */
    public RawSpreadsheetData getRawCellData() throws IOException, UnsupportedFlavorException {
        RawSpreadsheetData data = RawSpreadsheetData.rawTextDelimitedFlavorFromClipboard();
        if (null != data) {
            data = data.getSubgrid(rowOffset, columnOffset);
        }
        return data;
    }

    /**
     * Records, in walk order, the values of the source table's cells and a format for each visited
     * node.
     */
    protected class ClipboardNodeSelectionCellAndFormatWriter extends SelectionVisitor {
        protected int cellIndex = 0;
        protected int nodeIndex = 0;
        protected CellData data;

        ClipboardNodeSelectionCellAndFormatWriter(CellData data) {
            this.data = data;
        }

        /**
         * Visit a cell item
         */
        public void visitCell(XCoordinate location, QInternalCell cell) {
            data.values.addValue(QInternalValueFactory.cInstance.createValue(cell));
            ++cellIndex;
        }

        /**
         * Cells are skipped entirely for a single-category selection that holds only nodes.
         */
        public boolean visitCells() {
            if (ClipboardNode.this.canPasteNodesOnly()) {
                return false;
            } else {
                return true;
            }
        }

        public void firstVisitNode(QNode node) {
            NodeFormatList nodeFormatList = view.getNodeFormatListFor(node);
            if (nodeFormatList != null ) {
                nodeFormats.add(new IndexedNodeFormatList(nodeIndex, nodeFormatList.clone()));
            }
            // The index advances even for nodes without a format list, so it always equals the
            // node's position within the selection.
            nodeIndex++;
        }
    }

    /**
     * Returns null for a position that has no stored format.
     */
    public NodeFormatList getNodeListFormatForNthNode(int index) {
        for (IndexedNodeFormatList format : nodeFormats) {
            if (format.index == index) return format.formatList;
        }
        return null;
    }

    /**
     * IndexedFormat goes along with cell data - both of them correspond to cell location
     * on clipboard, not on target.
     */
    protected class IndexedNodeFormatList {
        protected int index;
        protected NodeFormatList formatList;

        public IndexedNodeFormatList(int index, NodeFormatList formatList) {
            this.index = index;
            this.formatList = formatList;
        }
    }

    public QInternalCategory getCategory() {
        return category;
    }

    public QValueList getCells() {
        return cellData.get(table).values;
    }

    public QInternalMatrix getTable() {
        return table;
    }

    /**
     * Read the raw data from the clipboard, skipping the header row and columns
     * when the selection holds both nodes and cells.
     */
    public RawSpreadsheetData getRawData() {
        try {
            RawSpreadsheetData data = RawSpreadsheetData.rawDataFromClipboard();
            if (!nodeSelection.isNodesOnly() && !nodeSelection.isCellsOnly()) {
                int cellOffset = view.getRowAxis().getCategories().size();
                data = data.getSubgrid(1, cellOffset);
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Storage for cell data
     */
    private static class CellData {
        QInternalMatrix table; // The table where the data came from
        QValueList values; // The values that were written to the clipboard
        XCoordinate size; // The size of the table at the point where the copy occurred
        XIndexMap iterationOrder; // The iteration order that should be used for pasting back

        public CellData(QInternalMatrix mat, XIndexMap indexMap) {
            table = mat;
            size = table.getSize();
            iterationOrder = indexMap;
        }
    }
}
