/*
 * Describes one column of imported data: its index, name, data type, whether it is included, and
 * the role it plays, taken from the Type enum.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.dornelix.general.data.core.api.DataType;

public interface QImportColumn {

    public DataType getDataType();

    public void setDataType(DataType type);

    public int getIndex();

    public String getColumnName();

    public Type getType();

    public void setType(Type type);

    public boolean isIncluded();

    public void setIncluded(boolean included);

    public static enum Type {
        /**
         * Each role's display label is fetched from Messages once, when the enum is initialized,
         * and toString returns that label instead of the constant name.
         */
        PrimaryKey(Messages.getString("ImportColumn_PrimaryKeyTypeLabel")),
        PrimaryKeyLabel(Messages.getString("ImportColumn_PKLabelTypeLabel")),
        ForeignKey(Messages.getString("ImportColumn_ForeignKeyTypeLabel")),
        DataItem(Messages.getString("ImportColumn_DataItemTypeLabel"));

        private String label;

        private Type(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
