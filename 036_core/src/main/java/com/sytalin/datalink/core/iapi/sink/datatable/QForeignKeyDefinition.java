/*
 * Foreign key in a data table import: it reads a key value from a data row through its import
 * column, and it is tied to a rendezvous item and an associated category, which callers assign
 * through the setters.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

public interface QForeignKeyDefinition {
    
    public QValue getKeyValue(ITwoDimensionalData row);
    public QInternalItem getRendezvousItem();
    public void setRendezvousItem(QInternalNode rendezvousItem);
    public QImportColumn getColumn();
    public QInternalCategory getAssociatedCategory();
    public void setAssociatedCategory(QCategory rendezvousCategory);
    
}
