/*
 * Shows a table row for each possible rendezvous category the sink reports. The row's second
 * column picks one of that category's items in the target matrix, or a default entry. Two check
 * boxes drive the sink's create-new-category and synchronize-categories flags. On each transition
 * the table model reloads from the sink, resolving category names to matrix categories and
 * building one option array per category, which the combo box cell editor then uses. A choice is
 * stored in the sink as an index where the default entry is -1 and the first real item is 0, and
 * it is read back the same way.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.editors.ListCellEditor;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Final wizard pane, in which the remaining categories can be assigned to items.
 *
 */
public class OW6_ExtraCategories extends OLAPWizletPane implements SubxLayoutConstants
{
    /*
     * Variables ///////////////////////////////////////////////////////////////////////
     */
    protected static String sDefaultItem = Messages.getString("OW4_ExtraCategories0");//$NON-NLS-1$

    JTable categoryInfoTable;
    CategoryInfoTableModel tableModel;
    JScrollPane scroller;
    /**
     * Option list per resolved category: element 0 is sDefaultItem, followed by the category's
     * item names in iterator order. It is cleared and rebuilt on every setData.
     */
    protected Map<QInternalCategory,String[]> categoryOptions = new HashMap<QInternalCategory,String[]>();
    /**
     * Category shown in each table row, in the sink's order after the skipped first entry. An
     * entry is null when the target matrix has no category of that name.
     */
    protected QInternalCategory[] availableCategories = new QInternalCategory[0];
    
    /*
     * Constructors ////////////////////////////////////////////////////////////////////
     */
    public OW6_ExtraCategories()
    {
        SubxLayout layout = new SubxLayout();
        setLayout(layout);
        
        String helpString = Messages.getString("OW4_ExtraCategories1");//$NON-NLS-1$
        
        add(getHelpArea(helpString), sHelpArea);

        // The table
        tableModel = new CategoryInfoTableModel();
        categoryInfoTable = new JTable(tableModel);
        categoryInfoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        categoryInfoTable.setRowSelectionAllowed(true);
        categoryInfoTable.setColumnSelectionAllowed(false);
        
        editor = new ItemListCellEditor();        
        // Only column 1 gets the custom editor; column 0 is never editable.
        categoryInfoTable.getColumnModel().getColumn(1).setCellEditor(editor);
        categoryInfoTable.setName("CategoryInfoTable");//$NON-NLS-1$

        scroller = new JScrollPane(categoryInfoTable,  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scroller, "scroller");//$NON-NLS-1$

        SimpleWidgetAction action = new SimpleWidgetAction(
            Messages.getString("OW4_ExtraCategories6"), //$NON-NLS-1$
            "SetCreateNewCategory",//$NON-NLS-1$
            this);
        addAction(action);
        CheckBox checkbox = new CheckBox(action);
        add(checkbox, "checkbox");//$NON-NLS-1$
        
        // add the synchronize box
        SimpleWidgetAction action1 = new SimpleWidgetAction(
            Messages.getString("OW4_ExtraCategories9"), //$NON-NLS-1$
            "SetSynchronizeCategories",//$NON-NLS-1$
            this);
        addAction(action1);
        CheckBox checkbox1 = new CheckBox(action1);
        add(checkbox1, "synchronize-box");//$NON-NLS-1$
        
                
        layoutHelpArea(layout);
        
        // The check boxes stack under the table, which hangs below the help area with a fixed
        // 280-pixel height and 10-pixel side insets.
        layout.addConstraint("checkbox", cTop, "scroller", cBottom, 8);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("checkbox", cLeft, "scroller", cLeft);//$NON-NLS-1$//$NON-NLS-2$
        
        layout.addConstraint("synchronize-box", cTop, "checkbox", cBottom, 3);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("synchronize-box", cLeft, "checkbox", cLeft);//$NON-NLS-1$//$NON-NLS-2$
        
        layout.addConstraint("scroller", cLeft, sHelpArea, cLeft, 10);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("scroller", cRight, sHelpArea, cRight, -10);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("scroller", cTop, sHelpArea, cBottom, 4);//$NON-NLS-1$
        layout.addConstraint("scroller", cHeight, 280);//$NON-NLS-1$

    }

    public void actionDoSetSynchronizeCategories(IWidget<Boolean> checkbox)
    {
        getSink().setSynchronizeCategories(checkbox.getValue());
    }
    
    public void actionUpdateSetSynchronizeCategories(SimpleWidgetAction<Boolean> action)
    {
        action.setCurrentValue(getSink().getSynchronizeCategories());
    }
    
    public void actionDoSetCreateNewCategory(IWidget<Boolean> checkbox)
    {
        getSink().setCreateNewCategory(checkbox.getValue());
        // The count check runs after the flag is stored, and it runs whether the box was ticked or
        // cleared.
        checkNumberOfCategories();
    }

    public void actionUpdateSetCreateNewCategory(SimpleWidgetAction<Boolean> action)
    {
        action.setCurrentValue(getSink().getCreateNewCategory());
    }


    /**
     * This is the final pane, so there is no next pane.
     * @return <code>null</code>
     */
    public WizardPane getNextPane()
    {
        return null;
    }

    public void willTransitionTo(boolean aForward)
    {
        // The base class runs first; then the rows and options are rebuilt from the sink, so each
        // arrival at the pane shows fresh data.
        super.willTransitionTo(aForward);
        String[] availableCategories = getSink().getPossibleRendezvousCategories();
        // setData always drops the first entry, so a one-element array gives an empty table. The
        // else branch relies on this: it hands over a single placeholder message, so setData never
        // gets an empty array, which would ask for a negative-length row array.
        if (availableCategories.length > 0) {
            scroller.setEnabled(true);
            tableModel.setData(availableCategories);
        } else {
            // special case
            tableModel.setData(new String[]{Messages.getString("OW4_ExtraCategories10")});//$NON-NLS-1$
            scroller.setEnabled(false);
        }
        if (aForward)
        {
            // Row heights are adjusted only when arriving forward.
            UIUtilities.setPreferredTableRowHeight(categoryInfoTable);
        }
    }
    
    private void checkNumberOfCategories()
    {
        // A count of 17 or more shows the warning dialog. The flag has already been stored, so the
        // warning does not undo the change.
        if (getSink().getCategoryCount() > 16)
        {
            getWizardContext().showMessageDialog(
                Messages.getString("OW4_ExtraCategories11"), //$NON-NLS-1$
                Messages.getString("OW4_ExtraCategories12"), //$NON-NLS-1$
                JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Cell editor for table rows. Uses the information retrieved from the engine
     * about this category to populate the dropdown list in the combo box.
     */
    private class ItemListCellEditor extends ListCellEditor
    {
        public ItemListCellEditor()
        {
            super(false);
        }

        /**
         * Called each time editing starts on a column-1 cell. isCellEditable admits only rows with
         * a resolved category, so the options here are not null.
         */
        public Component getTableCellEditorComponent(final JTable table, Object value,
                                                     boolean isSelected, final int row, 
                                                     final int column)
        {
            // rebuild the combo box model only when the edited row or its options change
            String[] options = OW6_ExtraCategories.this.getOptions(row);
            // Options are compared by reference. setData builds new arrays, so a reload forces a
            // rebuild even for the same row.
            if (currentRow != row || options != currentOptions)
            {
                model = new DefaultComboBoxModel<String>(options);
                currentRow = row;
                currentOptions = options;
             }

            // A new combo box is made on every call, backed by the cached model.
            JComboBox editingBox = new JComboBox<String>(model);
            
            editingBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Writes the picked name into the table on every selection, so the sink is
                    // updated through setValueAt without waiting for editing to stop.
                    table.setValueAt(((JComboBox)e.getSource()).getSelectedItem(), row, column);
                }
            });
            
            editor = new DefaultCellEditor(editingBox);
            ((JComboBox)editor.getComponent()).setEditable(editable);
            // The wrapped DefaultCellEditor sets the combo box to the cell's current value and
            // returns it as the editing component.
            return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        
        /**
         * -1 matches no row, so the first call always builds a model.
         */
        private int currentRow = -1;
        private String[] currentOptions;
    }

    /**
     * Keeps its rows in the outer pane's availableCategories and categoryOptions fields. It keeps
     * its own listener list, since it implements TableModel directly rather than extending a base
     * model.
     */
    private class CategoryInfoTableModel implements TableModel
    {
        private final EventListenerList eventListeners;

        protected CategoryInfoTableModel()
        {
            this.eventListeners = new EventListenerList();
            availableCategories = new QInternalCategory[0]; // must be a reasonable default
        }

        protected void setData(String[] model)
        {
            // The target matrix must be present, because every name is looked up in it.
            QInternalMatrix table = getSink().getTargetMatrix();
            categoryOptions.clear();
            // the first entry is skipped
            availableCategories = new QInternalCategory[model.length - 1];
            // Row i-1 takes name i: for the names {first, A, B}, the table gets two rows, A and B.
            for (int i = 1; i < model.length; i++) {
                final QInternalCategory cat = table.getCategoryNamed(model[i]);
                availableCategories[i-1] = cat;
                int count;
                if (cat != null) {
                    // One slot per item plus the default at index 0, so a category with 3 items
                    // yields 4 options.
                    count = cat.getItemCount() + 1;
                    String[] values = new String[count];
                    int ct = 0;
                    values[ct++] = sDefaultItem;
                    for (Iterator<? extends QInternalItem> iterator = cat.getItemIterator(); iterator.hasNext();)
                    {
                        QInternalItem entry = iterator.next();
                        values[ct++] = entry.getName();
                    }
                    categoryOptions.put(cat, values);
                } else {
                    count = 1;
                }
            }
            // An event carrying only the source tells listeners that all rows, and the row count,
            // may have changed.
            fireTableModelChanged();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return availableCategories.length;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the choice column is editable, and only for rows whose category was found.
            if (columnIndex == 1 && availableCategories[rowIndex] != null) {
                return true;
            }
            // otherwise
            return false;
        }

        public Class< ? > getColumnClass(int columnIndex)
        {
            return String.class;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0) {
                return availableCategories[rowIndex] == null ? null : availableCategories[rowIndex].getName();
            }
            if (columnIndex == 1) {
                String[] values = categoryOptions.get(availableCategories[rowIndex]);
                if (values != null) {
                    // The sink keeps -1 for the default, so adding 1 picks the matching slot: a
                    // stored index of 1 returns values[2], the second real item.
                    return values[getSink().getUnmappedCategoryIndex(availableCategories[rowIndex]) + 1];
                }
            }
            // default
            return null;                    
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            if (columnIndex == 1) {
                Number value = new Integer(-1);
                String[] values = categoryOptions.get(availableCategories[rowIndex]);
                // A match at position ct is stored as ct - 1: picking values[2] stores 1, and
                // picking the default stores -1. A name that is not found also stores -1.
                for(int ct = 0; ct < values.length; ct++) {
                    if (ObjectUtilities.equals(values[ct], aValue)) {
                        value = new Integer(ct - 1);
                        break;
                    }
                }
                getSink().setUnmapped(availableCategories[rowIndex], value);
            }
            // Notifies listeners for this row, whichever column was written.
            TableModelEvent event = new TableModelEvent(this, rowIndex);
            fireTableChanged(event);
        }

        public String getColumnName(int columnIndex)
        {
            if (columnIndex == 0) {
                return Messages.getString("OW4_ExtraCategories13");//$NON-NLS-1$
            }
            if (columnIndex == 1) {
                return Messages.getString("OW4_ExtraCategories14");//$NON-NLS-1$
            }
            // default
            return null;
        }

        public void addTableModelListener(TableModelListener l)
        {
            eventListeners.add(TableModelListener.class, l);
        }

        public void removeTableModelListener(TableModelListener l)
        {
            eventListeners.remove(TableModelListener.class, l);
        }

        protected void fireTableModelChanged()
        {
            TableModelEvent event = new TableModelEvent(this);
            fireTableChanged(event);
        }

        protected void fireTableChanged(TableModelEvent event)
        {
            // getListeners hands back an array, so listeners added or removed during notification
            // do not affect this loop.
            TableModelListener[] listeners =
                eventListeners.getListeners(TableModelListener.class);
            for (int ct = 0; ct < listeners.length; ct++) {
                listeners[ct].tableChanged(event);
            }
        }
        
    }

    ListCellEditor editor;
    
    protected String[] getOptions(int row)
    {
        // Returns null for a row whose category was not found, since no options were stored for
        // it.
        return categoryOptions.get(availableCategories[row]);
    }

    protected void _update()
    {
        super._update();
        // Repaints the table after the base update, so column 1 shows the values the sink now
        // holds.
        categoryInfoTable.repaint();
    }
}
