/*
 * Sink that imports two-dimensional data into a data table of a model. It is described by a
 * primary key column, foreign key definitions and per-column import settings, plus flags for the
 * data item category, key synchronization and a primary key that cannot be edited, and the name
 * used for a new matrix.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.QForeignKeyDefinition;
import com.sytalin.datalink.core.iapi.sink.datatable.QImportColumn;
import com.sytalin.datalink.core.iapi.sink.datatable.QPrimaryKeyColumn;
import com.sytalin.engine.iapi.QInternalModel;

import java.util.List;

public interface QDataTableDataSink extends ITwoDimensionalDataSink {

    /**
     * Registry key that AbstractXMLableSink maps to DataTableDataSinkSaver.
     */
    public static final String FACTORY_NAME = "data-table-sink";

    public QPrimaryKeyColumn getPrimaryKey();
    public List<? extends QForeignKeyDefinition> getForeignKeys();

    public boolean isUseDataItemCategory();
    public void setUseDataItemCategory(boolean useDataItemCategory);

    public boolean isSynchronizeKeys();
    public void setSynchronizeKeys(boolean synchronizeKeys);

    public String getNewMatrixName();
    public void setNewMatrixName(String matrixName);

    public void setPrimaryKeyReadOnly(boolean value);
    public boolean isPrimaryKeyReadOnly();

    public List<? extends QImportColumn> getColumns();

    public QInternalModel getModel();
}
