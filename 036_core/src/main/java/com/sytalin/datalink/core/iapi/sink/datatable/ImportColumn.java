/*
 * Holds one source column's position, name, data type, inclusion flag and role, and reports role
 * and inclusion changes to its owning DataTableDataSink. The XML tags save exactly those five
 * fields, and clone makes an equal column owned by the same sink.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

/**
 * One source column of a data-table import. A saved link writes it as XML and hands it to a new sink
 * through setDataSink.
 */
public class ImportColumn extends AbstractXMLable
{
    /**
     * The role of a column in the import. toString gives the localized label, read from messages
     * when the enum loads, so it suits display.
     */
    public enum Type
    {
        PrimaryKey(Messages.getString("ImportColumn_PrimaryKeyTypeLabel")),
        PrimaryKeyLabel(Messages.getString("ImportColumn_PKLabelTypeLabel")),
        ForeignKey(Messages.getString("ImportColumn_ForeignKeyTypeLabel")),
        DataItem(Messages.getString("ImportColumn_DataItemTypeLabel"));

        private String label;

        Type(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private DataTableDataSink parent;
    /**
     * Position of the column in the source data; ForeignKeyDefinition and PrimaryKeyDefinition
     * read cells with data.getColumn(index).
     */
    private int index;
    private String columnName;
    private DataType dataType;
    private boolean included;
    private Type type;

    /**
     * New columns start included and as plain data items.
     */
    public ImportColumn(DataTableDataSink sink, int index, String columnName,
                        DataType type) {
        parent = sink;
        this.index = index;
        this.columnName = columnName;
        this.dataType = type;
        included = true;
        this.type = Type.DataItem;
    }

    /**
     * For reading from XML.
     */
    private ImportColumn() {
        // Same defaults as the public constructor, but the sink stays null, so setDataSink must
        // come before any setType or setIncluded call.
        included = true;
        type = Type.DataItem;
    }

    /**
     * Moves the column to the sink it now belongs to.
     */
    public void setDataSink(DataTableDataSink sink) {
        parent = sink;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Changes the type quietly: unlike setType and setIncluded, it sends no notice to the sink.
     */
    public void setDataType(DataType type) {
        this.dataType = type;
    }

    public int getIndex() {
        return index;
    }

    public String getColumnName() {
        return columnName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type)
    {
        Type oldType = this.type;
        this.type = type;
        // The field is updated before the sink is called, so getType already returns the new role
        // inside columnTypeChanged. The sink is called even when the old and new roles are equal.
        parent.columnTypeChanged(this, oldType, type);
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
        // Sets the flag first and then notifies the sink, on every call, whether or not the value
        // changed.
        parent.columnStatusChanged(this);
    }

    private static final XMLTag sIndexTag = XMLTagFactory.createIntegerTag("index");
    private static final XMLTag sNameTag = XMLTagFactory.createStringTag("name");
    private static final XMLTag sDataTypeTag = XMLTagFactory.createEnumTag("data-type", DataType.class);
    private static final XMLTag sIncludedTag = XMLTagFactory.createBooleanTag("included");
    private static final XMLTag sTypeTag = XMLTagFactory.createEnumTag("type", Type.class);

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sIndexTag);
        tags.add(sNameTag);
        tags.add(sDataTypeTag);
        tags.add(sIncludedTag);
        tags.add(sTypeTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity against the shared static instances; any other tag goes to
        // the superclass.
        if (tag == sIndexTag)
            return index;
        if (tag == sNameTag)
            return columnName;
        if (tag == sDataTypeTag)
            return dataType;
        if (tag == sIncludedTag)
            return included;
        if (tag == sTypeTag)
            return type;
        return super.getXMLTagValue(tag);
    }

    /**
     * Sets the fields only: the sink is told of the settings when it takes the columns.
     */
    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sIndexTag)
            index = (Integer) value;
        else if (tag == sNameTag)
            columnName = (String) value;
        else if (tag == sDataTypeTag)
            dataType = (DataType) value;
        else if (tag == sIncludedTag)
            included = (Boolean) value;
        else if (tag == sTypeTag)
            type = (Type) value;
        else
            super.setXMLTagValue(tag, value);
    }

    /**
     * A copy belonging to the same sink.
     */
    @Override
    public ImportColumn clone() {
        // The constructor resets included and type, so they are copied afterwards. They are
        // assigned directly, so the sink gets no change notices for the copy.
        ImportColumn copy = new ImportColumn(parent, index, columnName, dataType);
        copy.included = included;
        copy.type = type;
        return copy;
    }
}
