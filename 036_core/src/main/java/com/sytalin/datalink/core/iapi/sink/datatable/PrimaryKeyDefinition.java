/*
 * Describes how rows of imported two-dimensional data map to a primary-key category: which import
 * columns form the key, which column labels a row, the target matrix, and the category where the
 * key meets the model. rendezvousWith reads a category's stored key properties back onto the
 * import columns, and storePrimaryKeyProperties writes the current definition onto the category.
 * Together they make a round trip through comma-separated strings. getKeyValue, getKeyString and
 * getKeyLabel derive a row's key and display label from the data.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.datalink.core.iapi.ValueParser;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

import java.util.List;

public class PrimaryKeyDefinition extends AbstractXMLable implements Cloneable
{
    /**
     * Joins the parsed values of several key columns into one string key, e.g. the values A and 7
     * become "A|7".
     */
    public static final String KEY_SEPARATOR = "|";

    /**
     * Ordered key columns; this order fixes the layout of joined keys and of the stored name and
     * type lists. addKeyColumn skips a column already present.
     */
    private List<ImportColumn> keyColumns;
    private ImportColumn keyLabelColumn;
    private QInternalMatrix targetMatrix;
    /**
     * The category that carries the key properties and stands for this key in the model.
     */
    private QInternalCategory rendezvousCategory;
    private boolean readOnly;

    public PrimaryKeyDefinition() {
        keyColumns = CollectionUtilities.createArrayList();
        readOnly = false;
    }

    /**
     * Adopts an existing category. It reads the stored column names, types and label, then
     * includes and retypes each import column whose name matches exactly, as PrimaryKey or
     * PrimaryKeyLabel. Stored names with no matching column are skipped. The key list itself is
     * not appended here; instead, setType reports each change to the column's sink.
     */
    public void rendezvousWith(QInternalMatrix matrix, QInternalCategory category, ImportColumn[] columns) {
        this.targetMatrix = matrix;
        this.rendezvousCategory = category;

        List<String> columnNames = StringUtilities.parse(
                rendezvousCategory.get(DataTableKeys.cPrimaryKeyColumnsProperty), ",");
        List<String> dataTypes = StringUtilities.parse(
                rendezvousCategory.get(DataTableKeys.cPrimaryKeyTypesProperty), ",");

        // An absent or null property counts as not read-only.
        readOnly = Boolean.TRUE.equals(rendezvousCategory.get(DataTableKeys.cPrimaryKeyReadOnlyProperty));

        for (int nameIndex = 0; nameIndex < columnNames.size(); nameIndex += 1) {
            String columnName = columnNames.get(nameIndex);
            // Types are read at the same index as names, because storePrimaryKeyProperties writes
            // both lists from the same key column order.
            String dataType = dataTypes.get(nameIndex);

            for (ImportColumn column : columns) {
                if (column.getColumnName().equals(columnName)) {
                    column.setIncluded(true);
                    column.setType(ImportColumn.Type.PrimaryKey);
                    if (dataType != null) {
                        column.setDataType(DataType.getDataType(dataType));
                    }
                }
            }
        }
        // If several columns share the label name, the last one found becomes keyLabelColumn.
        String labelColumnName = rendezvousCategory.get(DataTableKeys.cPrimaryKeyLabelProperty);
        if (labelColumnName != null) {
            for (ImportColumn column : columns) {
                if (column.getColumnName().equals(labelColumnName)) {
                    column.setIncluded(true);
                    column.setType(ImportColumn.Type.PrimaryKeyLabel);
                    keyLabelColumn = column;
                }
            }
        }
    }

    public QInternalCategory getRendezvousCategory() {
        return rendezvousCategory;
    }

    /**
     * Switching to a different category clears the five key properties on the old one, so it no
     * longer reads as a primary key. Passing the current category changes nothing. The node is
     * cast, so it must be a QInternalCategory.
     */
    public void setRendezvousCategory(QInternalNode node) {
        if (rendezvousCategory != node) {
            if (rendezvousCategory != null) {
                rendezvousCategory.set(DataTableKeys.cHomeMatrixProperty, null);
                rendezvousCategory.set(DataTableKeys.cPrimaryKeyLabelProperty, null);
                rendezvousCategory.set(DataTableKeys.cPrimaryKeyColumnsProperty, null);
                rendezvousCategory.set(DataTableKeys.cPrimaryKeyTypesProperty, null);
                rendezvousCategory.set(DataTableKeys.cPrimaryKeyReadOnlyProperty, null);
            }
            this.rendezvousCategory = (QInternalCategory) node;
        }
    }

    /**
     * Writes the definition onto the rendezvous category, which must already be set. With key
     * columns Region and Year, the column property becomes "Region,Year" and the type property
     * holds their two DataType names in the same order. With no key columns, both are set to null.
     * The home matrix gets the argument's UUID, not the targetMatrix field's.
     */
    public void storePrimaryKeyProperties(QInternalMatrix targetMatrix)
    {
        rendezvousCategory.set(DataTableKeys.cPrimaryKeyColumnsProperty,
                               !keyColumns.isEmpty()? StringUtilities.join(
                                       CollectionUtilities.convertToList(
                                               keyColumns, new Converter<ImportColumn, String>() {
                                           @Override
                                           public String convert(ImportColumn value)
                                           {
                                               return value.getColumnName();
                                           }
                                       }), ","): null);
        rendezvousCategory.set(DataTableKeys.cPrimaryKeyTypesProperty,
                               !keyColumns.isEmpty()? StringUtilities.join(
                                       CollectionUtilities.convertToList(
                                               keyColumns, new Converter<ImportColumn, String>() {
                                           @Override
                                           public String convert(ImportColumn value)
                                           {
                                               return value.getDataType().name();
                                           }
                                       }), ","): null);
        rendezvousCategory.set(DataTableKeys.cHomeMatrixProperty, targetMatrix.getUUID());
        // Null when there is no explicit label column, so rendezvousWith then leaves the label
        // unset.
        rendezvousCategory.set(DataTableKeys.cPrimaryKeyLabelProperty, keyLabelColumn != null? keyLabelColumn.getColumnName(): null);
        rendezvousCategory.set(DataTableKeys.cPrimaryKeyReadOnlyProperty, readOnly);
    }

    /**
     * Returns the live list, so changes made by callers affect this definition.
     */
    public List<ImportColumn> getKeyColumn() {
        return keyColumns;
    }

    void addKeyColumn(ImportColumn keyColumn) {
        if (!keyColumns.contains(keyColumn)) {
            keyColumns.add(keyColumn);
        }
    }

    void removeKeyColumn(ImportColumn keyColumn) {
        keyColumns.remove(keyColumn);
    }

    public ImportColumn getKeyLabelColumn() {
        return keyLabelColumn;
    }

    public void setKeyLabelColumn(ImportColumn keyLabelColumn) {
        this.keyLabelColumn = keyLabelColumn;
    }

    public void setTargetMatrix(QInternalMatrix targetMatrix) {
        this.targetMatrix = targetMatrix;
    }

    public QMatrix getTargetMatrix() {
        return targetMatrix;
    }

    private static final XMLTag sReadOnlyTag = XMLTagFactory.createBooleanTag("read-only");

    /**
     * Only the read-only flag is saved: the key columns are saved with the import columns.
     */
    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sReadOnlyTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
    {
        return tag == sReadOnlyTag ? (Object) readOnly : super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
    {
        if (tag == sReadOnlyTag)
            readOnly = (Boolean) value;
        else
            super.setXMLTagValue(tag, value);
    }

    /**
     * A copy with its own list of key columns; the columns, matrix and category are shared.
     */
    @Override
    public PrimaryKeyDefinition clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the key list is replaced with a copy;
            // otherwise adding a key column to the copy would change this one too.
            PrimaryKeyDefinition copy = (PrimaryKeyDefinition) super.clone();
            copy.keyColumns = CollectionUtilities.createArrayList(keyColumns);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen while the class implements Cloneable; the exception is wrapped
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Name for a new category: the label column's name, or the default from messages when there is
     * neither a label column nor a single key column.
     */
    protected String getLabelColumnName()
    {
        ImportColumn col = getLabelColumn();
        return col != null ? col.getColumnName() : Messages.getString("PrimaryKeyDefinition_DefaultName");
    }

    /**
     * Prefers the explicit label column, and lets a single key column stand in for it. With two or
     * more key columns and no label, it returns null.
     */
    private ImportColumn getLabelColumn()
    {
        if (keyLabelColumn != null)
            return keyLabelColumn;
        else if (keyColumns.size() == 1)
            return keyColumns.get(0);
        else
            return null;
    }

    /**
     * Creates a category only when none is set. The new category is named by getLabelColumnName,
     * hinted to lie on the row axis, and made the rendezvous category. An existing category is
     * returned as is. The target matrix is replaced in either case.
     */
    public QInternalCategory createCategory(QInternalMatrix table)
    {
        targetMatrix = table;
        if (rendezvousCategory == null) {
            QInternalCategory category = QInternalCategory.cFactory.create();
            category.setName(getLabelColumnName());
            category.set(QInternalFullProjection.categoryAxisHint, "row");

            setRendezvousCategory(category);
        }
        return rendezvousCategory;
    }

    /**
     * A single key column yields its cell parsed by that column's data type, so the type is kept.
     * Several columns are each parsed, turned into strings and joined into one string value, e.g.
     * 12 and East become "12|East". With no key columns the result is null.
     */
    public QValue getKeyValue(ITwoDimensionalData data) {
        if (keyColumns.size() == 1) {
            ImportColumn keyColumn = keyColumns.get(0);
            return ValueParser.getParser(keyColumn.getDataType())
                              .parseValue(data.getColumn(keyColumn.getIndex()));
        }
        else {
            if (keyColumns.size() > 1) {
                //TODO: This will not preserve 'type' either. Check what value we can round trip through
                //TODO: the Property value.
                //TODO: This cannot handle values that contain 'KEY_SEPARATOR'.
                StringBuilder b = new StringBuilder();
                for (ImportColumn keyColumn : keyColumns) {
                    // The separator goes only between values, never before the first.
                    if (b.length() > 0) {
                        b.append(KEY_SEPARATOR);
                    }
                    b.append(ValueParser.getParser(keyColumn.getDataType()).parseValue(data.getColumn(keyColumn.getIndex())).getStringRepresentation());
                }
                return QValueFactory.cInstance.createStringValue(b.toString());
            }
        }
        return null;
    }

    /**
     * Builds on getKeyValue, so at least one key column is needed (see isValid).
     */
    public String getKeyString(ITwoDimensionalData data)
    {
        return getKeyValue(data).getStringRepresentation();
    }

    public String getKeyLabel(ITwoDimensionalData data) {
        // With a label column, or a single key column, the label is that cell parsed as a string;
        // otherwise it falls back to the joined key string.
        if (getLabelColumn() != null) {
            QValue parseValue = ValueParser.cStringParser.parseValue(data.getColumn(getLabelColumn().getIndex()));
            return parseValue.getStringRepresentation();
        } else {
            return getKeyValue(data).getStringRepresentation();
        }
    }

    public boolean usesColumn(ImportColumn col) {
        return (keyColumns.contains(col) || keyLabelColumn == col);
    }

    /**
     * At least one key column is required; a label column alone is not enough.
     */
    public boolean isValid() {
        if (keyColumns.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Parses a comma-separated list of DataType constant names, and returns an empty list for
     * null. Each name must match a constant exactly, since DataType.valueOf throws
     * IllegalArgumentException otherwise.
     */
    public static List<DataType> getDataTypes(String dataTypesDef)
    {
        if (dataTypesDef == null) {
            return CollectionUtilities.createArrayList();
        } else {
            return CollectionUtilities.convertToList(
                    StringUtilities.parse(dataTypesDef, ","),
                    new Converter<String, DataType>()
                    {
                        @Override
                        public DataType convert(String value)
                        {
                            return DataType.valueOf(value);
                        }
                    });
        }
    }

    /**
     * Inverse of getDataTypes: it joins the constant names with commas, so for a non-empty list
     * getDataTypes(stringify(list)) gives the same types back.
     */
    public static String stringify(List<DataType> dataTypes)
    {
        return StringUtilities.join(CollectionUtilities.convertToList(
                dataTypes,
                new Converter<DataType, String>()
                {
                    @Override
                    public String convert(DataType value)
                    {
                        return value.name();
                    }
                }),
                                    ",");
    }
}
