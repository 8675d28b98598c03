/*
 * Sink that loads two-dimensional data into a multi-dimensional matrix of a model, either an
 * existing matrix or a new one named by the caller. Columns are described by QColumnDefinition
 * entries, which are matched to model categories through rendezvous categories, and one item
 * category holds the data items. Categories reported as unmapped can be given a value with
 * setUnmapped. Queries such as isComplete, hasUnmappedCategories and willOverWriteData let callers
 * check the setup before the import runs.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.sink.olap.QColumnDefinition;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;

import java.util.Collection;
import java.util.Map;

public interface QOLAPDataSink extends ITwoDimensionalDataSink {

    public boolean isComplete();
    public boolean hasColumnsToImport();
    public boolean hasDataItems();

    public boolean isExistingMatrix();
    public void setExistingMatrix(boolean existingMatrix);

    public String getTargetMatrixName();
    public void setTargetMatrixName(String string);
    public QInternalMatrix getTargetMatrix();

    public boolean canResetInput();

    public boolean getBlankCategoryCellsAssumePrevious();
    public void setBlankCategoryCellsAssumePrevious(boolean blankCategoryCellsAssumePrevious);

    public boolean isSuppressItemCategory();
    public void setSuppressItemCategory(boolean suppressItemCategory);

    public void setUnmapped(QInternalCategory category, Number value);

    public QColumnDefinition[] getColumns();

    public int getCategoryCount();

    public String[] getPossibleRendezvousCategories();

    public void setItemCategoryName(String name);
    public String getItemCategoryName();

    public QInternalCategory getItemCategory();
    public QColumnDefinition[] getItemColumns();

    public void setSynchronizeCategories(boolean value);
    public boolean getSynchronizeCategories();

    public void setCreateNewCategory(boolean value);
    public boolean getCreateNewCategory();

    /**
     * Unlike the plain setters, this call can throw TwoDimensionalDataSourceException, so callers
     * must handle that exception while synchronizing.
     */
    public void synchronizeWith(Map<String,Object> itemMapping) throws TwoDimensionalDataSourceException;

    public boolean hasUnmappedCategories();
    public Collection<QInternalCategory> getUnmappedCategories();
    public int getUnmappedCategoryIndex(QInternalCategory cat);
    public boolean willOverWriteData();

    public QInternalCategory findRendezvousCategory(QColumnDefinition column);
    public QInternalModel getModel();

    /**
     * Registry key that AbstractXMLableSink maps to OLAPDataSinkSaver.
     */
    public static final String FACTORY_NAME = "olap-data-sink";
}
