/*
 * Context action that deletes the SQL fields or join tables selected in the data source tree.
 * Fields take precedence: if any field is selected, only fields are removed and any selected join
 * tables are ignored. Otherwise the selected join tables are detached from their parent tables.
 * isEnabled follows the same precedence, so the check and the action look at the same group.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.sytalin.aggregation.core.api.sql.XSQLAggregationJoinTable;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.sytalin.aggregation.ui.api.QDataSourceTreeSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collections;
import java.util.List;

public class RemoveFieldJoinAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        List<XSQLField> fields = getFields(context);
        // Each field is removed from its own table, so a selection that spans several tables
        // works.
        if (fields.size() > 0) {
            for (XSQLField field: fields)
                field.getTable().removeField(field);
            return;
        }
        
        List<XSQLAggregationJoinTable> jts = getJoinTables(context);
        if (jts.size() > 0) {
            for (XSQLAggregationJoinTable jt: jts)
                jt.getParentTable().removeJoin(jt);
            return;
        }
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        List<XSQLField> fields = getFields(context);
        // Every selected field must be removable. A single refusal disables the whole action, even
        // if join tables are also selected.
        if (fields.size() > 0) {
            for (XSQLField field: fields)
                if (!field.getTable().canRemoveField(field))
                    return false;
            return true;
        }
        
        List<XSQLAggregationJoinTable> jts = getJoinTables(context);
        if (jts.size() > 0) {
            for (XSQLAggregationJoinTable jt: jts)
                if (!jt.getParentTable().canRemoveJoin(jt))
                    return false;
            return true;
        }
        
        // Reached when neither fields nor join tables are selected, including when the context has
        // no tree selection.
        return false;
    }
    
    private List<XSQLField> getFields(IActionContext context) {
        QDataSourceTreeSelection selection = context.getInterface(QDataSourceTreeSelection.class);
        // Without a tree selection an empty list is returned, so callers only need a size check.
        if (selection != null)
            return selection.getObjectsOfClass(XSQLField.class);
        
        return Collections.emptyList();
    }
    
    private List<XSQLAggregationJoinTable> getJoinTables(IActionContext context) {
        QDataSourceTreeSelection selection = context.getInterface(QDataSourceTreeSelection.class);
        if (selection != null)
            return selection.getObjectsOfClass(XSQLAggregationJoinTable.class);
        
        return Collections.emptyList();
    }

}
