/*
 * Snapshot of a data table sink's settings that can be stored as XML and applied to another sink.
 * configureFrom reads the flags, primary key, new matrix name and import columns from a
 * DataTableDataSink. The tag methods move the same fields to and from XML. applyTo pushes them
 * into a sink and rebinds each column to that sink. clone copies the primary key and each column
 * through the clone context.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.QDataTableDataSink;
import com.sytalin.datalink.core.iapi.sink.AbstractXMLableSink;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.XCloneContext;

import java.util.ArrayList;
import java.util.List;

public class DataTableDataSinkSaver extends AbstractXMLableSink {

    private boolean useDataItemCategory;
    private PrimaryKeyDefinition primaryKey;
    private boolean synchronizeKeys;
    private String newMatrixName;
    private List<ImportColumn> importColumns;

    @Override
    public void configureFrom(ITwoDimensionalDataSink sink2) {
        // The cast requires a DataTableDataSink; any other sink type fails with
        // ClassCastException.
        DataTableDataSink sink = (DataTableDataSink) sink2;

        this.useDataItemCategory = sink.isUseDataItemCategory();
        this.primaryKey = sink.getPrimaryKey();
        this.synchronizeKeys = sink.isSynchronizeKeys();
        this.newMatrixName = sink.getNewMatrixName();
        this.importColumns = sink.getColumns();
    }

    @Override
    public String getFactoryName() {
        return QDataTableDataSink.FACTORY_NAME;
    }

    @Override
    public void applyTo(ITwoDimensionalDataSink sink2) {
        DataTableDataSink sink = (DataTableDataSink) sink2;

        sink.setNewMatrixName(this.newMatrixName);
        sink.setSynchronizeKeys(this.synchronizeKeys);
        sink.setUseDataItemCategory(this.useDataItemCategory);

        // Each column is pointed at the target sink before the list is handed over, so columns
        // that were loaded from XML or cloned refer to this sink. importColumns must be non-null
        // here, for example it must have been set by configureFrom or the columns tag.
        importColumns.stream().forEach(c -> c.setDataSink(sink));
        sink.setImportColumns(importColumns);

        // Only the saved primary key's read-only flag is applied to the sink, and primaryKey must
        // be non-null at this point.
        sink.setPrimaryKeyReadOnly(primaryKey.isReadOnly());
    }

    //TAGS

    private static XMLTag sUseDataItemCategoryTag = XMLTagFactory.createBooleanTag("use-data-item-category");
    private static XMLTag sPrimaryKeyTag = XMLTagFactory.createObjectTag("primary-key", PrimaryKeyDefinition.class, false);
    private static XMLTag sSynchronizeKeysTag = XMLTagFactory.createBooleanTag("synchronize-keys");
    private static XMLTag sNewMatrixNameTag = XMLTagFactory.createStringTag("new-matrix-name");
    /**
     * Each list element is written as a "column" tag holding an ImportColumn, and the list is read
     * back into an ArrayList.
     */
    private static XMLTag sColumnsTag = XMLTagFactory.createListTag("columns",
            XMLTagFactory.createObjectTag("column", ImportColumn.class, true),
            ArrayList.class);

    @Override
    public List<XMLTag> getXMLTags() {
        // Appends to the superclass tags, so inherited fields come first in the list.
        List<XMLTag> tags = super.getXMLTags();

        tags.add(sUseDataItemCategoryTag);
        tags.add(sPrimaryKeyTag);
        tags.add(sSynchronizeKeysTag);
        tags.add(sNewMatrixNameTag);
        tags.add(sColumnsTag);

        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity against the static instances, so only these exact tag
        // objects are recognized; any other tag goes to the superclass.
        if (tag == sUseDataItemCategoryTag) {
            return useDataItemCategory;
        }
        else if (tag == sPrimaryKeyTag) {
            return primaryKey;
        }
        else if (tag == sSynchronizeKeysTag) {
            return synchronizeKeys;
        }
        else if (tag == sNewMatrixNameTag) {
            return newMatrixName;
        }
        else if (tag == sColumnsTag) {
            return importColumns;
        }

        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sUseDataItemCategoryTag) {
            // The casts expect the XML layer to supply Boolean, PrimaryKeyDefinition, String and
            // List values for these tags. A null Boolean would fail when it is unboxed.
            useDataItemCategory = (Boolean) value;
        }
        else if (tag == sPrimaryKeyTag) {
            primaryKey = (PrimaryKeyDefinition) value;
        }
        else if (tag == sSynchronizeKeysTag) {
            synchronizeKeys = (Boolean) value;
        }
        else if (tag == sNewMatrixNameTag) {
            newMatrixName = (String) value;
        }
        else if (tag == sColumnsTag) {
            importColumns = (List<ImportColumn>) value;
        }
        else {
            super.setXMLTagValue(tag, value);
        }
    }

    @Override
    public DataTableDataSinkSaver clone() {
        XCloneContext.cInstance.begin();
        try {
            // The context clones this object. The primary key and every column are then cloned
            // through the same context, so the copy gets a new column list and nested references
            // are copied within one begin and end pair.
            DataTableDataSinkSaver clone = (DataTableDataSinkSaver) XCloneContext.cInstance.clone(this, super.clone());
            clone.primaryKey = XCloneContext.cInstance.clone(primaryKey);

            clone.importColumns = new ArrayList<>();
            for(ImportColumn c : importColumns) {
                clone.importColumns.add((ImportColumn) XCloneContext.cInstance.clone(c));
            }

            return clone;
        }
        finally {
            XCloneContext.cInstance.end();
        }
    }
}
