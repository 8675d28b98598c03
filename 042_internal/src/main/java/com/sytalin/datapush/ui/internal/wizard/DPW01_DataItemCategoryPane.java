/*
 * A wizard pane where the user picks the primary key category and the data item category of the
 * configuration's matrix, and edits a table of custom fields. Two combo boxes are wired to
 * inspector actions that read and write the configuration directly. The custom field table maps
 * rows to the configuration's fields by index. The row selected last is kept in selectedField and
 * drives the Remove button. updateModel rebuilds the table structure and then re-applies headers,
 * renderers, editors and widths; it runs after every add or remove and whenever the pane is
 * transitioned.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.editors.ListCellEditor;
import com.dornelix.general.ui.iapi.editors.TextCellEditor;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 *
 * @exclude
 */
public class DPW01_DataItemCategoryPane extends DataPushWizardPane {

    /**
     * Placeholders placed first in each combo to mean "no category". setValue maps them back to
     * null.
     */
    protected static final String cNoDataItemCategoryOption = Messages.getString("DPW01_DataItemCategoryPane_NoCategoryOption"); //$NON-NLS-1$
    protected static final String cNoPrimaryKeyCategoryOption = Messages.getString("DPW01_DataItemCategoryPane_NoPrimaryKeyOption"); //$NON-NLS-1$

    /**
     * The custom field in the selected row, or null. Remove uses it as both its target and its
     * enablement condition.
     */
    QCustomField selectedField;
    TableModel model;
    JTable table;

    public DPW01_DataItemCategoryPane() {
        super(new DPW02_ColumnConfigPane());

        setLayout(new MigLayout("insets 0 0 5 0")); //$NON-NLS-1$

        String message = Messages.getString("DPW01_DataItemCategoryPane_Instructions"); //$NON-NLS-1$
        add(getHelpArea(message), "wmin 20,growx,growy,wrap"); //$NON-NLS-1$

        add(new LabelLine(Messages.getString("DPW01_DataItemCategoryPane_PrimaryKeyLabel")), "gaptop 10,growx, pushx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
        add(new JLabel(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabel")), "gap 10, split"); //$NON-NLS-1$ //$NON-NLS-2$
        add(new ComboBox(wire(new AbstractSimpleInspectorAction<String>() {

            @Override
            public Collection<? extends String> getOptions() {
                final QMatrix matrix = getMatrix();
                if (matrix == null) {
                    return Collections.emptyList();
                }
                List<String> list = CollectionUtilities.convertToList(matrix.getCategories(), new Converter<QCategory, String>() {

                    @Override
                    public String convert(QCategory value) {
                        // A category with the primary key interface is offered only if its target
                        // matrix is this same matrix object. Any other category is offered unless
                        // it is the current data item category. Excluded categories convert to
                        // null.
                        QPrimaryKeyCategory pkc = value.getInterface(QPrimaryKeyCategory.class);
                        if (pkc != null) {
                            if (pkc.getTargetMatrix() == matrix) {
                                return value.getName();
                            } else {
                                return null;
                            }
                        } else if (value != getConfig().getDataItemCategory()) {
                            return value.getName();
                        } else {
                            return null;
                        }
                    }
                });
                // Inserted at index 0 so that "no primary key" is always the first option.
                list.add(0, cNoPrimaryKeyCategoryOption);
                return list;
            }

            @Override
            public String getValue() {
                QCategory primaryKeyCategory = getConfig().getPrimaryKeyCategory();
                // A null key category shows as the placeholder, so the combo always has a matching
                // option.
                return primaryKeyCategory != null ? primaryKeyCategory.getName() : cNoPrimaryKeyCategoryOption;
            }

            @Override
            public boolean getIsEnabled() {
                return getConfig().canSetPrimaryKeyCategory();
            }

            @Override
            public void setValue(String value) {
                // The placeholder or null clears the key category; any other value is looked up by
                // name in the matrix.
                QCategory category = value == null || value.equals(cNoPrimaryKeyCategoryOption) ? null : getMatrix().getCategoryNamed(value);
                getConfig().setPrimaryKeyCategory(category);
            }
        }), false), "wrap"); //$NON-NLS-1$

        add(new LabelLine(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabelLine")), "gaptop 10,growx, pushx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
        add(new JLabel(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabel")), "gap 10, split"); //$NON-NLS-1$ //$NON-NLS-2$
        add(new ComboBox(wire(new AbstractSimpleInspectorAction<String>() {

            @Override
            protected void init() {
                super.init();
            }

            @Override
            public Collection<? extends String> getOptions() {
                QMatrix matrix = getMatrix();
                if (matrix == null) {
                    return Collections.emptyList();
                }
                List<String> list = CollectionUtilities.convertToList(matrix.getCategories(),
                                                                      new Converter<QCategory, String>() {

                                                                          @Override
                                                                          public String convert(QCategory value) {
                                                                              // Leaves out the current primary key category, the
                                                                              // mirror of the rule in the first combo, so one
                                                                              // category is not offered for both roles.
                                                                              if (value != getConfig().getPrimaryKeyCategory()) {
                                                                                  return value.getName();
                                                                              } else {
                                                                                  return null;
                                                                              }
                                                                          }
                                                                      });
                list.add(0, cNoDataItemCategoryOption);
                return list;
            }

            @Override
            public String getValue() {
                QCategory dataItemCategory = getConfig().getDataItemCategory();
                return dataItemCategory != null ? dataItemCategory.getName() : cNoDataItemCategoryOption;
            }

            @Override
            public void setValue(String value) {
                // Same mapping as the key combo: the placeholder or null gives no data item
                // category.
                QCategory category = value == null || value.equals(cNoDataItemCategoryOption) ? null : getMatrix().getCategoryNamed(value);
                getConfig().setDataItemCategory(category);
            }
        }), false), "wrap"); //$NON-NLS-1$

        add(new LabelLine(Messages.getString("DPW02_TableAndCustomFields_CustomFieldsLineLabel")), "gaptop 10,growx, pushx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

        model = new TableModel();
        table = new JTable(model);
        // Single selection makes selectedField refer to at most one field.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int index = table.getSelectedRow();
                // The bounds check covers -1 when nothing is selected, and a stale index after
                // rows are removed; both give a null selectedField. The pane is then refreshed so
                // state that depends on the selection follows.
                if (index >= 0 && index < getConfig().getCustomFieldCount()) {
                    selectedField = getConfig().getCustomField(index);
                } else {
                    selectedField = null;
                }
                update();
            }
        });
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, "gap 10,growx, growy, pushy ,wrap"); //$NON-NLS-1$
        add(new JButton(wire(new AbstractSimpleAction(Messages.getString("DPW02_TableAndCustomFields_AddFieldButtonLabel")) { //$NON-NLS-1$

            @Override
            protected void perform() {
                // updateModel follows so the new row appears and the column setup lost on a
                // structure change is restored.
                getConfig().addCustomField();
                updateModel();
            }
        })), "gap 10, split"); //$NON-NLS-1$
        add(new JButton(wire(new AbstractSimpleAction(Messages.getString("DPW02_TableAndCustomFields_RemoveFieldButtonLabel")) { //$NON-NLS-1$

            @Override
            protected void perform() {
                // The selection is cleared along with the field, so Remove is disabled until
                // another row is chosen.
                getConfig().removeCustomField(selectedField);
                selectedField = null;
                updateModel();
            }

            @Override
            protected void updateAction() {
                super.updateAction();
                setEnabled(selectedField != null);
            }
        })), "wrap"); //$NON-NLS-1$
    }

    protected QMatrix getMatrix() {
        // With no configuration the matrix is null, and both option lists become empty.
        return getConfig() == null ? null : getConfig().getMatrix();
    }

    @Override
    public boolean canAdvance() {
        // Advancing needs the superclass check, a configuration, and custom fields the
        // configuration reports as valid.
        if (!super.canAdvance() || getConfig() == null || !getConfig().customFieldsAreValid()) {
            return false;
        }
        return true;
    }

    @Override
    protected void _update() {
        super._update();
        // Repaints every row so the validation markers follow configuration changes; with three
        // fields the range is rows 0 to 2.
        model.fireTableRowsUpdated(0, model.getRowCount() - 1);
    }

    /**
     * fireTableStructureChanged makes JTable recreate its columns from the model, dropping custom
     * headers, renderers, editors and widths, so all of them are set again right after
     * model.update.
     */
    private void updateModel() {
        model.update();
        table.getColumnModel().getColumn(0).setHeaderValue(" "); //$NON-NLS-1$
        // Column 0 shows only the validation icon, so it is pinned to a 17 pixel width.
        table.getColumnModel().getColumn(0).setCellRenderer(new ColumnValidationCellRenderer(this));
        table.getColumnModel().getColumn(0).setMaxWidth(17);
        table.getColumnModel().getColumn(0).setMinWidth(17);
        table.getColumnModel().getColumn(1).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldNameTableHeader")); //$NON-NLS-1$
        table.getColumnModel().getColumn(1).setCellEditor(new TextCellEditor());
        table.getColumnModel().getColumn(2).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldTypeTableHeader")); //$NON-NLS-1$
        // The type column's editor offers every QCustomField.Type value.
        table.getColumnModel().getColumn(2).setCellEditor(new ListCellEditor(Arrays.asList(QCustomField.Type.values())));
        table.getColumnModel().getColumn(3).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldValueTableHeader")); //$NON-NLS-1$
        table.getColumnModel().getColumn(3).setCellEditor(new TextCellEditor());
        UIUtilities.setPreferredTableRowHeight(table);
    }

    @Override
    public void willTransitionTo(boolean next) { // presenting/leaving pane
        // The table is rebuilt before the superclass handles the transition, so its columns are
        // set up whichever way the pane is entered or left.
        updateModel();
        super.willTransitionTo(next);
    }

    /**
     * Four columns per custom field: the field itself for the validation renderer, then its name,
     * its type and its value.
     */
    private class TableModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getRowCount() {
            // With no configuration the table is empty, so getValueAt and setValueAt are never
            // reached.
            if (getConfig() == null) {
                return 0;
            }
            return getConfig().getCustomFieldCount();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            QCustomField field = getConfig().getCustomField(rowIndex);
            if (columnIndex == 0) {
                return field;
            } else if (columnIndex == 1) {
                return field.getName();
            } else if (columnIndex == 2) {
                return field.getType();
            } else if (columnIndex == 3) {
                // Only Constant and Expression fields have a value to show; other types leave the
                // cell blank.
                if (field.getType() == QCustomField.Type.Constant || field.getType() == QCustomField.Type.Expression) {
                    return field.getValue();
                }
                return null;
            }
            return null;
        }

        public void update() {
            fireTableStructureChanged();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return false;
            } else if (columnIndex == 1) {
                return true;
            } else if (columnIndex == 2) {
                return true;
            } else if (columnIndex == 3) {
                // Editable under the same type rule that getValueAt uses to show the value.
                if (getConfig().getCustomField(rowIndex).getType() == QCustomField.Type.Constant
                    || getConfig().getCustomField(rowIndex).getType() == QCustomField.Type.Expression) {
                    return true;
                }
                return false;
            } else {
                // Columns outside 0 to 3 are rejected with an exception.
                throw new RuntimeException("Invalid column"); //$NON-NLS-1$
            }
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            QCustomField field = getConfig().getCustomField(rowIndex);
            if (columnIndex == 1) {
                field.setName(ObjectUtilities.getStringValue(value));
            } else if (columnIndex == 2) {
                // The type editor supplies a QCustomField.Type, so the value is cast directly.
                field.setType((QCustomField.Type) value);
            } else if (columnIndex == 3) {
                field.setValue(ObjectUtilities.getStringValue(value));
            } else {
                // Column 0 is never editable, so it lands here along with any column index outside
                // the model.
                throw new RuntimeException("Invalid column " + columnIndex); //$NON-NLS-1$
            }
            // Each edit refreshes the whole pane, so validation markers and canAdvance reflect the
            // new value.
            DPW01_DataItemCategoryPane.this.update();
        }
    }
}
