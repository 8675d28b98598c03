/*
 * Combo box of categories that shows each category by name, and gives each list row a tooltip
 * naming the matrices the category is found in, joined by commas and cut at about 100 characters.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class CategoryComboBox extends ComboBox<QCategory> {

	public CategoryComboBox(AbstractInspectorAction<QCategory> action) {
		super(action);
		setRenderer(new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                BasicComboBoxRenderer component = (BasicComboBoxRenderer) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Index -1 is the closed box's display cell; only list rows get a tooltip.
                if (index >= 0) {
                    QCategory category = (QCategory) value;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(Messages.getString("CategoryComboBox_FoundInPrefix")); //$NON-NLS-1$
                    boolean first = true;
                    // The comma goes before every name except the first, giving "A, B, C".
                    for (QMatrix table : category.getMatrices()) {
                        if (!first)
                            buffer.append(", "); //$NON-NLS-1$
                        buffer.append(table.getName());
                        first = false;
                    }
                    // Example: a 150-character text keeps its first 101 characters and ends in
                    // "...", so a tooltip is at most 104 characters.
                    if (buffer.length() > 100)
                        buffer.replace(101, buffer.length(), "..."); //$NON-NLS-1$
                    component.setToolTipText(buffer.toString());
                    return component;
                }
                else
                    return component;
            }
        });
	}

	/**
	 * Text used for a category wherever the combo box needs a value string: its name.
	 */
	@Override
	protected String getValueString(QCategory value) {
		return value.getName();
	}
}
