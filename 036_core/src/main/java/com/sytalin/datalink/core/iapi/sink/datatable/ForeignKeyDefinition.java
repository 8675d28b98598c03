/*
 * Links one foreign-key import column to the model. It reads a row's key from that column and
 * holds the category and item that its caller resolves the key to.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.datalink.core.iapi.ValueParser;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

public class ForeignKeyDefinition
{
    protected QInternalItem rendezvousItem;
    protected QInternalCategory associatedCategory;
    protected ImportColumn column;

    public ForeignKeyDefinition(ImportColumn column) {
        super();
        this.column = column;
    }

    public QValue getKeyValue(ITwoDimensionalData data) {
        // The cell is parsed as a string whatever data type the column has.
        Object value = data.getColumn(column.getIndex());
        return ValueParser.cStringParser.parseValue(value);
    }

    public QInternalItem getRendezvousItem() {
        return rendezvousItem;
    }

    /**
     * Assignment is skipped when the node is already the held item. Otherwise the node is cast, so
     * it must be a QInternalItem.
     */
    public void setRendezvousItem(QInternalNode node) {
        if (rendezvousItem != node) {
            this.rendezvousItem = (QInternalItem) node;
        }
    }

    public ImportColumn getColumn() {
        return column;
    }

    public QInternalCategory getAssociatedCategory() {
        return associatedCategory;
    }

    public void setAssociatedCategory(QCategory associatedCategory) {
        this.associatedCategory = (QInternalCategory) associatedCategory;
    }
}
