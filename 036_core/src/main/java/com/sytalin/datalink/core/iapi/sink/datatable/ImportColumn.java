package com.sytalin.datalink.core.iapi.sink.datatable;

import com.dornelix.general.data.core.api.DataType;

public class ImportColumn
{
    public enum Type
    {
        /**
         * Each label is looked up once, when the enum is initialized.
         */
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

    private final DataTableDataSink parent;
    private final int index;
    private final String columnName;
    private DataType dataType;
    private boolean included;
    private Type type;

    /**
     * A new column starts included and typed as a data item.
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

    public DataType getDataType() {
        return dataType;
    }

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

    /**
     * The parent is told the old and new types after the field changes, even if they are equal.
     */
    public void setType(Type type)
    {
        Type oldType = this.type;
        this.type = type;
        parent.columnTypeChanged(this, oldType, type);
    }

    public boolean isIncluded() {
        return included;
    }

    /**
     * The parent is notified on every call, even when the value is unchanged.
     */
    public void setIncluded(boolean included) {
        this.included = included;
        parent.columnStatusChanged(this);
    }
}
