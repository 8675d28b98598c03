/*
 * Shows the query's tables in an editable grid, one row per table in list order, with a button
 * that removes the selected table. The grid has columns for error state, name, alias, join type
 * and the two join expressions. The inner TableModel reads and writes the builder's current query
 * directly, and each edit calls update, which refreshes the grid and keeps the selected row. The
 * From and To editors rebuild their choices from the row's table each time editing starts. Row
 * indexes double as indexes into the query's table list.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.ui.iapi.editors.ErrorCellRenderer;
import com.dornelix.general.ui.iapi.editors.ListCellEditor;
import com.dornelix.general.ui.iapi.editors.TextCellEditor;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.jdbc.core.iapi.query.QueryTable;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class QueryBuilderTablesPane extends QueryBuilderPane {
  TableModel model;
  JTable table;
  
  protected QueryBuilderTablesPane () {
    model = new TableModel();
    table = new JTable(model);
    table.setDefaultRenderer(Object.class, new TableCellRenderer());
    // The error column gets a blank header and a fixed 15-pixel width.
    table.getColumnModel().getColumn(sError).setHeaderValue(" "); //$NON-NLS-1$
    table.getColumnModel().getColumn(sError).setCellRenderer(new ErrorCellRenderer());
    table.getColumnModel().getColumn(sError).setMaxWidth(15);
    table.getColumnModel().getColumn(sError).setMinWidth(15);
    table.getColumnModel().getColumn(sTableName).setHeaderValue(Messages.getString("QueryBuilderTablesPane1")); //$NON-NLS-1$
    table.getColumnModel().getColumn(sTableName).setCellEditor(new TextCellEditor());
    table.getColumnModel().getColumn(sAlias).setHeaderValue(Messages.getString("QueryBuilderTablesPane2")); //$NON-NLS-1$
    table.getColumnModel().getColumn(sAlias).setCellEditor(new TextCellEditor());
    table.getColumnModel().getColumn(sType).setHeaderValue(Messages.getString("QueryBuilderTablesPane3")); //$NON-NLS-1$
    table.getColumnModel().getColumn(sType).setCellEditor(new ListCellEditor(QueryTable.sAllTypes));
    table.getColumnModel().getColumn(sFrom).setHeaderValue(Messages.getString("QueryBuilderTablesPane4")); //$NON-NLS-1$
    table.getColumnModel().getColumn(sFrom).setCellEditor(new FromFieldEditor());
    table.getColumnModel().getColumn(sTo).setHeaderValue(Messages.getString("QueryBuilderTablesPane5")); //$NON-NLS-1$
    table.getColumnModel().getColumn(sTo).setCellEditor(new ToFieldEditor());
    // Single selection gives Remove exactly one row to act on, and each selection change reruns
    // update.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged (ListSelectionEvent e) {
        update();
      }
    });
    add(new JScrollPane(table),"table-table"); //$NON-NLS-1$
    SimpleWidgetAction<Void> a = new SimpleWidgetAction<Void>(Messages.getString("QueryBuilderTablesPane7"),"Remove",this); //$NON-NLS-1$ //$NON-NLS-2$
    addAction(a);
    add(new Button(a),"remove-button"); //$NON-NLS-1$
    layout.addConstraint("table-table", cLeft, "help-area", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
    layout.addConstraint("table-table", cRight, "help-area", cRight); //$NON-NLS-1$ //$NON-NLS-2$
    // The grid spans the help area's width, from 3 pixels below it to 5 pixels above the Remove
    // button, which is pinned to the bottom right.
    layout.addConstraint("table-table", cTop, "help-area", cBottom, 3); //$NON-NLS-1$ //$NON-NLS-2$
    layout.addConstraint("table-table", cBottom, "remove-button", cTop, -5); //$NON-NLS-1$ //$NON-NLS-2$
    layout.addConstraint("remove-button", cRight, "help-area", cRight); //$NON-NLS-1$ //$NON-NLS-2$
    layout.addConstraint("remove-button", cBottom, "_container", cBottom); //$NON-NLS-1$ //$NON-NLS-2$
    update();
  }

  @Override
  public void willHide () {
    super.willHide();
    // Commits any open cell edit so a typed value is kept when the pane is hidden.
    stopEditing();
  }

  private void stopEditing () {
    TableCellEditor ce = table.getCellEditor();
    if (ce != null) {
      ce.stopCellEditing();
    }
  }

  public boolean actionCanRemove () {
    if (table.getSelectedRow() >= 0) {
      return true;
    } else {
      return false;
    }
  }

  public void actionDoRemove () {
    // Stopping the edit first writes any pending value into its row before the table list shrinks
    // and row indexes shift.
    stopEditing();
    int n = table.getSelectedRow();
    if (n >= 0) {
      QueryTable t = builder.getQuery().getTables().get(n);
      builder.getQuery().removeTable(t);
    }
  }

  /**
   * Guards update against re-entry: refreshing the model and restoring the selection both fire
   * selection events that call update again.
   */
  private boolean inUpdate = false;
  
  /**
   * Column indexes of the grid; sColumns is the column count, not a column.
   */
  private static final int sError = 0;
  private static final int sTableName = 1;
  private static final int sAlias = 2;
  private static final int sType = 3;
  private static final int sFrom = 4;
  private static final int sTo = 5;
  private static final int sColumns = 6;

  private class TableModel extends AbstractTableModel {
    public TableModel () {
    }
    
    public int getColumnCount () {
      return sColumns;
    }

    public int getRowCount () {
      // With no builder or no query the grid has zero rows, so getValueAt is not asked for any
      // row.
      if ((builder == null) || (builder.getQuery() == null)) {
        return 0;
      }
      return builder.getQuery().getTables().size();
    }

    public Object getValueAt (int rowIndex, int columnIndex) {
      QueryTable t = builder.getQuery().getTables().get(rowIndex);
      switch (columnIndex) {
      case sError:
        return t.getErrors();
      case sTableName:
        return t.getName();
      case sAlias:
        return t.getAlias();
      case sType:
        // Row 0 is the first table, which has no join, so its type and join expressions show
        // blank.
        if (rowIndex == 0) {
          return ""; //$NON-NLS-1$
        }
        return t.getType();
      case sFrom:
        if (rowIndex == 0) {
          return ""; //$NON-NLS-1$
        }
        return t.getLeftExpression();
      case sTo:
        if (rowIndex == 0) {
          return ""; //$NON-NLS-1$
        }
        return t.getRightExpression();
      }
      return null;
    }

    public void setValueAt (Object aValue, int rowIndex, int columnIndex) {
      // Only alias, type and the two join expressions are written, and other columns are ignored;
      // update then refreshes the grid.
      QueryTable t = builder.getQuery().getTables().get(rowIndex);
      switch (columnIndex) {
      case sAlias:
        t.setAlias(aValue.toString());
        break;
      case sType:
        t.setType((QueryTable.Type) aValue);
        break;
      case sFrom:
        t.setLeftExpression(aValue.toString());
        break;
      case sTo:
        t.setRightExpression(aValue.toString());
        break;
      }
      update();
    }

    // The first table has no join, so only its alias can be edited
    @Override
    public boolean isCellEditable (int rowIndex, int columnIndex) {
      // Worked cases: row 0 alias (2) passes 2 < 3 and 2 > 1, so it is editable; row 0 type (3)
      // fails both outer tests; name (1) fails 1 > 1 in any row. Error and name are never
      // editable.
      if ((rowIndex > 0) || (columnIndex < sType)) {
        if (columnIndex > sTableName) {
          return true;
        }
      }
      return false;
    }
  }
  
  
  private class FromFieldEditor extends ListCellEditor {
    FromFieldEditor() {
      super(true);
    }

    @Override
    public Component getTableCellEditorComponent (JTable jtable, Object value, boolean isSelected, int row, int column) {
      // Choices are rebuilt from this row's table each time editing starts, since the options
      // depend on the table being joined.
      QueryTable qt = builder.getQuery().getTables().get(row);
      Object[] o = qt.getFromDefaultOptions().toArray();
      setModel (new DefaultComboBoxModel<Object>(o));
      return super.getTableCellEditorComponent(jtable, value, isSelected, row, column);
    }
  }
  
  private class ToFieldEditor extends ListCellEditor {
    ToFieldEditor() {
      super(true);
    }

    @Override
    public Component getTableCellEditorComponent (JTable jtable, Object value, boolean isSelected, int row, int column) {
      QueryTable qt = builder.getQuery().getTables().get(row);
      Object[] o = qt.getToDefaultOptions().toArray();
      setModel (new DefaultComboBoxModel<Object>(o));
      return super.getTableCellEditorComponent(jtable, value, isSelected, row, column);
    }
  }
  
  @Override
  public void update () {
    if (!inUpdate) {
      inUpdate = true;
      try {
        // fireTableDataChanged clears the JTable selection, so the row is saved first and restored
        // only if it still exists; for example, row 3 is dropped when two rows remain.
        int row = table.getSelectedRow();
        super.update();
        model.fireTableDataChanged();
        if ((row >= 0) && (row < table.getRowCount())) {
          table.setRowSelectionInterval(row, row);
        }
      } finally {
        inUpdate = false;
      }
    }
  }

  @Override
  protected String getHelpText () {
    return null;
  }

  @Override
  public boolean hasError() {
    // The pane reports an error if any table of the current query does; no query means no error.
    if (builder.getQuery() != null) {
      for (QueryTable t : builder.getQuery().getTables()) {
        if (t.hasError()) {
          return true;
        }
      }
    }
    return false;
  }
}
