/*
 * Describes the primary key of a data table import: the key columns, a label column, the
 * rendezvous category and target matrix they map to, and a read-only flag. Given a source row, it
 * yields the key as a value, the key as a string and its label. usesColumn tells whether a column
 * takes part in the key, and isValid checks the definition.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

import java.util.List;

public interface QPrimaryKeyColumn {

    public QInternalCategory getRendezvousCategory();
    public void setRendezvousCategory(QInternalNode rendezvousCategory);
    public List<? extends QImportColumn> getKeyColumn();
    public QImportColumn getKeyLabelColumn();
    public void setKeyLabelColumn(QImportColumn keyLabelColumn);
    public void setTargetMatrix(QInternalMatrix targetMatrix);
    public QMatrix getTargetMatrix();
    public boolean isReadOnly();
    public void setReadOnly(boolean readOnly);

    public QValue getKeyValue(ITwoDimensionalData source);

    public String getKeyString(ITwoDimensionalData source);
    public String getKeyLabel(ITwoDimensionalData source);

    public boolean usesColumn(QImportColumn column);

    public boolean isValid();
}
