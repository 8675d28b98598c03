/*
 * Adapts one SQL aggregation table, and optionally one of its existing custom fields, to the
 * client interface that a custom SQL panel uses to edit, validate and save a calculated field.
 * Without a field the client is in create mode, and saving adds a new calculated field to the
 * table. With a field it is in edit mode, and saving updates that field in place. Errors from the
 * table or the SQL parser come back as message strings, and null means success.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.api.sql.XSQLCustomField;
import com.sytalin.aggregation.ui.iapi.sql.CustomSQLPanel;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.sql.SQLException;
import java.util.List;

public class CustomSQLPanelClient implements CustomSQLPanel.Client {
    private XSQLAggregationTable table;
    /**
     * Null in create mode. Otherwise it is the field being edited, which supplies the original
     * values and is left out of the available fields.
     */
    private XSQLCustomField customField;

    public CustomSQLPanelClient(XSQLAggregationTable aTable) {
        this(aTable, null);
    }

    public CustomSQLPanelClient(XSQLAggregationTable aTable, XSQLCustomField field) {
        table = aTable;
        customField = field;
    }

    @Override
    public boolean isUseStrictNaming() {
        return false;
    }

    @Override
    public String getOriginalFieldName() {
        return customField != null ? customField.getName(): null;
    }

    @Override
    public String getOriginalSQLString() {
        return customField != null ? customField.getRawSQL() : null;
    }

    @Override
    public String setCustomSQLField(String name, String sql) {
        try {
            if (customField != null) {
                // Each property is written only when it differs, so an unchanged value triggers no
                // setter. The SQL is applied before the name, so if setting the SQL throws, the
                // name stays as it was.
                if (!ObjectUtilities.equals(sql, customField.getRawSQL()))
                    customField.setRawSQL(sql);
                if (!ObjectUtilities.equals(name, customField.getName()))
                    customField.setName(name);
            } else {
                table.addCalculatedField(name, sql);
            }
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Override
    public String validateSQL(String sql) {
        try {
            XSQLCustomField.Util.parseSQL(sql, table);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Override
    public List<? extends IAggregationField> getAvailableFields() {
        return CollectionUtilities.filteredList(table.getAvailableFields(), new Filter<IAggregationField>() {

            @Override
            public boolean accept(IAggregationField object) {
                // Identity comparison drops the edited field itself and the table's row field from
                // the fields offered to the panel.
                if (object == customField || object == table.getRowField())
                    return false;
                return true;
            }
        });
    }

    @Override
    public XSQLAggregationTable getTable() {
        return table;
    }
}
