/*
 * Shows the query's output columns as a three-column table of error marker, expression and alias,
 * read directly from the shared Query's column list. Edits in the table write through to the
 * QueryColumn objects, and a Remove button deletes selected columns. Tree clicks are wrapped to
 * snapshot the column list before the base handler runs and then select the first column that is
 * new afterwards. Any open cell edit is committed before the query changes or the tab is hidden.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.editors.ErrorCellRenderer;
import com.dornelix.general.ui.iapi.editors.TextCellEditor;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.QueryColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")


public class QueryBuilderColumnsPane extends QueryBuilderPane {

    /**
     * Keeps no data of its own; each call reads the builder's current query.
     */
    TableModel model;
    JTable table;
    
    protected QueryBuilderColumnsPane() {
        model = new TableModel();
        table = new JTable(model);
        table.setDefaultRenderer(Object.class, new TableCellRenderer());
        // The error column has a blank header and a fixed 15-pixel width, enough for an error
        // marker.
        table.getColumnModel().getColumn(sError).setHeaderValue(" ");//$NON-NLS-1$
        table.getColumnModel().getColumn(sError).setCellRenderer(new ErrorCellRenderer());
        table.getColumnModel().getColumn(sError).setMaxWidth(15);
        table.getColumnModel().getColumn(sError).setMinWidth(15);
        table.getColumnModel().getColumn(sExpression).setHeaderValue(Messages.getString("QueryBuilderColumnsPane1"));//$NON-NLS-1$
        table.getColumnModel().getColumn(sExpression).setCellEditor(new TextCellEditor());
        table.getColumnModel().getColumn(sName).setHeaderValue(Messages.getString("QueryBuilderColumnsPane2"));//$NON-NLS-1$
        table.getColumnModel().getColumn(sName).setCellEditor(new TextCellEditor());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Refreshing on selection change keeps the Remove action's enabled state in step with
        // actionCanRemove.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                update();
            }
        });
        add(new JScrollPane(table), "column-table");//$NON-NLS-1$
        
        SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void>(Messages.getString("QueryBuilderColumnsPane0"), "Remove", this);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        addAction(action);
        add(new Button(action), "remove-button");//$NON-NLS-1$
        
        // The table fills the space between the help area above and the Remove button below, which
        // is pinned to the bottom right.
        layout.addConstraint("column-table", cLeft, "help-area", cLeft);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        layout.addConstraint("column-table", cRight, "help-area", cRight);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        layout.addConstraint("column-table", cTop, "help-area", cBottom, 3);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        layout.addConstraint("column-table", cBottom, "remove-button", cTop, -5);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        
        layout.addConstraint("remove-button", cBottom, "_container", cBottom);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        layout.addConstraint("remove-button", cRight, "column-table", cRight);//$NON-NLS-1$            //$NON-NLS-2$//$NON-NLS-3$
        
        update();        
    }
    
    /**
     * Commits an in-progress cell edit so typed text is not lost when another tab is shown.
     */
    public void willHide() {
        super.willHide();
        stopEditing();
    }
    
    private void stopEditing() {
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }
    
    /**
     * Remove is enabled only while a row is selected.
     */
    public boolean actionCanRemove() {
        if (table.getSelectedRow() >= 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Commits any edit first so it does not write into a row being removed. Rows are removed from
     * the highest index down so earlier removals do not shift later ones; for rows 1 and 3, row 3
     * goes first.
     */
    public void actionDoRemove() {
        stopEditing();
        int[] rows = table.getSelectedRows();
        for (int ct = rows.length - 1; ct >= 0; ct--) {
            QueryColumn column = builder.getQuery().getColumns().get(rows[ct]);
            builder.getQuery().removeColumn(column);
        }
    }
    
    /**
     * Snapshot copy, since the live list changes as columns are added.
     */
    protected List<QueryColumn> preAdd() {
        return new ArrayList<QueryColumn>(builder.getQuery().getColumns());
    }
    
    /**
     * Selects the first column not in the snapshot: with old [a, b] and new [a, b, c], c at index
     * 2 is selected. If the column is added later by a background join lookup, the lists are equal
     * here and the selection is unchanged.
     */
    protected void postAdd(List<QueryColumn> oldList) {
        ArrayList<QueryColumn> newList = new ArrayList<QueryColumn>(builder.getQuery().getColumns());
        
        newList.removeAll(oldList);
        if (newList.size() > 0) {
            QueryColumn column = newList.get(0);
            int index = builder.getQuery().getColumns().indexOf(column);
            table.setRowSelectionInterval(index, index);
        }
    }

    protected void columnClicked(DatabaseColumn column, boolean doubleClick) {
        List<QueryColumn> list = preAdd();
        stopEditing();
        super.columnClicked(column, doubleClick);
        postAdd(list);
    }
    
    protected void tableClicked(DatabaseObject table, boolean doubleClick) {
        List<QueryColumn> list = preAdd();
        stopEditing();
        super.tableClicked(table, doubleClick);
        postAdd(list);
    }
        
    protected String getHelpText() {
        return Messages.getString("QueryBuilderColumnsPane3");//$NON-NLS-1$
    }
    
    /**
     * Guards against re-entry: super.update calls builder.update, and fireTableDataChanged
     * triggers selection events whose listener calls update again.
     */
    private boolean inUpdate = false;
    
    public void update() {
        if (inUpdate) {
            return;
        }
        inUpdate = true;
        try {
            // The selection is saved because fireTableDataChanged clears it, then restored only if
            // that row still exists.
            int row = table.getSelectedRow();
            super.update();
            model.fireTableDataChanged();
            if (row >= 0 && row < table.getRowCount()) {
                table.setRowSelectionInterval(row, row);
            }
        }
        finally {
            inUpdate = false;
        }
    }

    /**
     * Model column indices; sColumns is the column count.
     */
    private static final int sError = 0;
    private static final int sExpression = 1;
    private static final int sName = 2;
    private static final int sColumns = 3;
    
    private class TableModel extends AbstractTableModel {

        public int getColumnCount() {
            return sColumns;
        }

        /**
         * Returns zero rows before setQueryBuilder has run, since the constructor calls update
         * first, and also when there is no query.
         */
        public int getRowCount() {
            if (builder == null || builder.getQuery() == null) {
                return 0;
            }
            return builder.getQuery().getColumns().size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            QueryColumn column = builder.getQuery().getColumns().get(rowIndex);
            switch(columnIndex) {
            case sError:
                return column.getErrors();
            case sExpression:
                return column.getExpressionString();
            case sName:
                return column.getAsName();
            default:
                throw new RuntimeException(Printf.format(Messages.getString("QueryBuilderColumnsPane4"), new Object[] {new Integer(columnIndex)}));//$NON-NLS-1$
            }
        }
        
        /**
         * Writes the edited text into the query column and then refreshes so error markers and tab
         * icons follow. Only the expression and name columns are editable, so the default case is
         * not reached from the table.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            QueryColumn column = builder.getQuery().getColumns().get(rowIndex);
            switch(columnIndex) {
            case sExpression:
                column.setExpression(aValue.toString());
                break;
            case sName:
                column.setAsName(aValue.toString());
                break;
            default:
                throw new RuntimeException(Printf.format(Messages.getString("QueryBuilderColumnsPane4"), new Object[] {new Integer(columnIndex)}));//$NON-NLS-1$
            }
            update();
        }
                    
        /**
         * Every column except the error marker is editable.
         */
        public boolean isCellEditable(int row, int column) {
            if (column > sError) {
                return true;
            }
            return false;
        }
    }

    /**
     * True if any query column has an error; QueryBuilder then shows the stop icon on this tab.
     */
    public boolean hasError() {
        if (builder.getQuery() != null) {
            for (Iterator<QueryColumn> iter = builder.getQuery().getColumns().iterator(); iter.hasNext();) {
                if (iter.next().hasError()) {
                    return true;
                }
            }
        }
        return false;
    }
}
