/*
 * A table cell editor that edits through a combo box over a list model shared between edits,
 * building a new combo and DefaultCellEditor for each edit. When not editable, choosing an item
 * writes it straight into the table. When editable, a ComboEditor writes each text change into the
 * table, so values outside the list can be entered. Stopping or cancelling swaps the combo onto an
 * empty model, which detaches the shared model and marks the edit as over for the text listener.
 */
package com.dornelix.general.ui.iapi.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ListCellEditor extends AbstractCellEditor implements TableCellEditor {
    
    /**
     * Replaced on each getTableCellEditorComponent call; getComboBox and getCellEditorValue read
     * it, so they need an edit to have begun.
     */
    protected DefaultCellEditor editor;
    protected ComboBoxModel model;
    protected boolean editable;
    
    
    public ListCellEditor(boolean editable) {
        this(Collections.EMPTY_LIST, editable);
    }
    
    public ListCellEditor(List<?> options) {
        this(options, false);
    }
    
    public ListCellEditor(List<?> options, boolean editable) {
        model = new DefaultComboBoxModel(options.toArray());
        this.editable = editable;
    }
    
    public void setModel(ComboBoxModel model) {
        this.model = model; 
    }
    
	/**
	 * Installed when editing ends; its identity is the signal that the edit is over, and it keeps
	 * the finished combo off the shared model.
	 */
	private final DefaultComboBoxModel nullComboBoxModel = new DefaultComboBoxModel();

	@Override
	public void cancelCellEditing() {
		super.cancelCellEditing();
		getComboBox().setModel(nullComboBoxModel);
	}

	@Override
	public boolean stopCellEditing() {
		// The model is swapped only when the superclass accepted the stop; a refused stop leaves
		// the combo as it is.
		if (super.stopCellEditing()) {
			getComboBox().setModel(nullComboBoxModel);
			return true;
		}
		return false;
	}

	protected JComboBox getComboBox() {
		return (JComboBox) editor.getComponent();
	}
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, final int column) {
    	// A new combo for each edit, so listeners bound to an earlier row and column never see
    	// later edits.
    	editor = new DefaultCellEditor(new JComboBox(model));
        ((JComboBox)editor.getComponent()).setEditable(editable);
        if (editable) {
            ComboEditor ed = new ComboEditor();
            ed.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// Late events after the edit ended, such as the focus loss that follows
                	// stopCellEditing, see the empty model and write nothing.
                	if (getComboBox() != null)
                		if (getComboBox().getModel() != nullComboBoxModel)
                			table.setValueAt(((ComboEditor)e.getSource()).getText(), row, column);
                }
            });
            ((JComboBox)editor.getComponent()).setEditor(ed);
        } else {
            ((JComboBox)editor.getComponent()).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	table.setValueAt(((JComboBox)e.getSource()).getSelectedItem(), row, column);;
                }
            });
        }
        // The delegate loads the current cell value into the combo before it is shown.
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    public Object getCellEditorValue() {
        return editor.getCellEditorValue();
    }

}
