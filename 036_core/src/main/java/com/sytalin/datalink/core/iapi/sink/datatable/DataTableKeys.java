/*
 * Constant keys for the properties that primary-key, foreign-key and row metadata are stored under
 * on model items, plus the marker value for a foreign key with no category. The private
 * constructor keeps this a pure holder of constants.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.dornelix.general.core.api.property.XAnonymousProperty;

public class DataTableKeys
{
    private DataTableKeys() {
    }

    /**
     * Comma-separated key column names, as storePrimaryKeyProperties in PrimaryKeyDefinition
     * writes them, e.g. "Region,Year".
     */
    public static final XAnonymousProperty<String> cPrimaryKeyColumnsProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKeyColumn", String.class, true, false);
    public static XAnonymousProperty<String> cPrimaryKeyLabelProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKeyLabel", String.class, true, false);
    /**
     * Comma-separated DataType names, in the same order as the column names.
     */
    public static XAnonymousProperty<String> cPrimaryKeyTypesProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKeyDataType", String.class, true, false);
    public static XAnonymousProperty<Boolean> cPrimaryKeyReadOnlyProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKeyReadOnly", Boolean.class);
    /**
     * UUID of the matrix that the key category belongs to.
     */
    public static final XAnonymousProperty<String> cHomeMatrixProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKeyHomeMatrix", String.class, true, false);
    public static final XAnonymousProperty<String> cPrimaryKeyProperty =
            XAnonymousProperty.cFactory.get("data.PrimaryKey", String.class, true, false);
    public static final XAnonymousProperty<String> cForeignKeyProperty =
            XAnonymousProperty.cFactory.get("data.ForeignKey", String.class, true, false);
    public static final XAnonymousProperty<Boolean> cRowCategoryKey =
            XAnonymousProperty.cFactory.get("data.RowCategory", Boolean.class, true, false);
    public static final XAnonymousProperty<String> cSkipListKey =
            XAnonymousProperty.cFactory.get("com.sytalin.dataimport.SkipList", String.class, true, false);

    public static final String cNoCategoryForeignKeyValue = "NONE";
}
