package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class PrimaryKeyComboBox extends ComboBox<QPrimaryKeyCategory>
{

    public PrimaryKeyComboBox(AbstractInspectorAction<QPrimaryKeyCategory> action) {
        // Built without the option insertion: switching it off afterwards selected the empty
        // entry and fired the action with it before the action had given its value.
        super(action, true, false, false);
        setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Any value that is not a category, null included, shows the unassigned label
                // instead of the list's default text.
                if (value instanceof QPrimaryKeyCategory) {
                    setText(getRendererValue((QPrimaryKeyCategory) value));
                } else {
                    setText(getRendererValue(null));
                }
                return this;
            }


        });
    }

    /**
     * format a primary key category for display purposes
     */

    public static String getRendererValue(QPrimaryKeyCategory value) {
        if (value == null) {
            return Messages.getString("PrimaryKeyComboBox_UnassignedCategory"); //$NON-NLS-1$
        }
        // Shows target matrix, category, then key column names, e.g. "Sales::Region (...)"; needs
        // a non-null target matrix and category.
        return Printf.format("{0}::{1} ({2})", new Object[]{value.getTargetMatrix().getName(), value.getCategory().getName(), value.getPrimaryKeyColumnNames()}); //$NON-NLS-1$
    }
}
