/*
 * Renders a validation marker for a data push column in a table. A primary key column gets a key
 * icon and a fixed warning. Any other column is validated against the wizard's configuration, and
 * any failed condition is shown as an error. One instance serves every cell:
 * getTableCellRendererComponent stores the cell value in the column field, calls update and
 * returns itself, so the widget's state reflects only the cell painted last.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QPrimaryKeyColumn;
import com.sytalin.datapush.ui.internal.Images;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *
 * @exclude
 */
public class ColumnValidationCellRenderer extends ValidationWidget implements TableCellRenderer {

    /**
     * Supplies the configuration that validates the current column.
     */
    DataPushWizardPane parent;
    QDataPushColumn column;

    public ColumnValidationCellRenderer(DataPushWizardPane parent) {
        // No source is passed to the superclass here. The anonymous source below reads this
        // renderer's column and parent fields, so it is set once the constructor body runs.
        super(null);
        this.parent = parent;
        this.source = new IValidationSource() {
            @Override
            public Validation validate() {
                if (column != null) {
                    List<String> errorConditions = ColumnValidationCellRenderer.this.parent.getConfig().validate(column);
                    // Conditions are joined with " \n" into one error, so "A" and "B" become "A
                    // \nB". With no conditions, or no column, validate returns null.
                    if (errorConditions.size() > 0) {
                        return new Validation(Validation.Type.Error, StringUtilities.join(errorConditions, " \n")); //$NON-NLS-1$
                    }
                }
                return null;
            }
        };
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Any other value, null included, clears the column, so validation yields null for that
        // cell.
        if (value instanceof QDataPushColumn) {
            this.column = (QDataPushColumn) value;
        } else {
            this.column = null;
        }
        update();
        return this;
    }

    @Override
    public void update() {
        // For key columns the configuration is not validated at all. The tooltip is cleared and a
        // fixed warning replaces the validation.
        if (column instanceof QPrimaryKeyColumn && ((QPrimaryKeyColumn) column).isKey()) {
            setIcon(Images.instance().getIcon("Purple_Key_14.png")); //$NON-NLS-1$
            setToolTipText(null);
            validation = new Validation(Validation.Type.Warning, "Column is primary key"); //$NON-NLS-1$
        } else {
            super.update();
        }
    }
}
