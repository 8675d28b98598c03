/*
 * Lets the user decide, for an OLAP sink's columns, which column each group column groups and
 * which category column each descriptor belongs to. A group table sits on top and a descriptor
 * table below, each shown only when it has rows. Their row lists are built lazily from the sink's
 * columns and cached, and they are rebuilt each time the pane is entered going forward. Table
 * edits write straight into the ColumnDefinition objects and then call update().
 * validateSettings() gates advancing and finishing by checking the whole grouping structure. The
 * number-format pane comes next only when some non-item column has number fields; otherwise it is
 * skipped.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * WizardPane of the OLAP wizard.  <p/>
 * This allows the user to define which column each group is grouped by and which category
 * each descriptor belongs to.
 * 
 */
public class OW3_CategoryGroupDefinition extends OLAPWizletPane implements SubxLayoutConstants
{
    /**
     * Editor for a descriptor's category cell: every time editing starts, the choices are rebuilt
     * from the sink's current columns, keeping only those where isCategory() holds.
     */
    private class CategoryCombo extends AbstractCellEditor implements TableCellEditor
    {
        ComboBox<ColumnDefinition> box = new ComboBox<ColumnDefinition> (new AbstractInspectorAction<ColumnDefinition> ()
        {
            // Choosing an entry ends the edit at once, so the table reads the choice through
            // getCellEditorValue() and passes it to setValueAt without the user pressing Enter.
            protected void performAction(ActionEvent e)
            {
                fireEditingStopped();
            }
        });

        public Object getCellEditorValue()
        {
            return box.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            List<ColumnDefinition> categoryOptions = new ArrayList<ColumnDefinition> ();
            if (getSink() != null)
                for (ColumnDefinition def : getSink().getColumns())
                    if (def.isCategory())
                        categoryOptions.add(def);
            box.getInspectorAction().setCurrentOptions(categoryOptions);

            box.getInspectorAction().setCurrentValue((ColumnDefinition) value);
            return box;
        }
    }

    /**
     * Editor for a group's "grouped column" cell; the choices depend on the row, because the row's
     * own group is left out of them.
     */
    private class GroupCombo extends AbstractCellEditor implements TableCellEditor
    {
        ComboBox<ColumnDefinition> box = new ComboBox<ColumnDefinition> (new AbstractInspectorAction<ColumnDefinition> ()
        {
            protected void performAction(ActionEvent e)
            {
                fireEditingStopped();
            }
        });

        public Object getCellEditorValue()
        {
            return box.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // The table's row index is used directly as an index into getGroups(), so this relies
            // on GroupModel listing the groups in the same order.
            ColumnDefinition group = getGroups().get(row);
            List<ColumnDefinition> groupOptions = new ArrayList<ColumnDefinition> ();
            if (getSink() != null)
                for (ColumnDefinition def : getSink().getColumns())
                    if (!def.isSkipped() && (def.getType() == ColumnDefinition.Type.Group || def.isCategory()) && def != group)
                        // both groups and categories can be grouped, unless already grouped by another group
                        if (def.getGroupedByColumn() == null || def.getGroupedByColumn() == group)
                        groupOptions.add(def);
            box.getInspectorAction().setCurrentValue((ColumnDefinition) value);
            box.getInspectorAction().setCurrentOptions(groupOptions);
            return box;
        }
    }
    /**
     * Editor for a descriptor's rendezvous descriptor name: an editable string combo whose
     * suggestions are the descriptors of the rendezvous category reached through the row's
     * category column.
     */
    private class DescriptorRendezvousEditor extends AbstractCellEditor implements TableCellEditor
    {
        ComboBox<String> box = new ComboBox<String> (new AbstractInspectorAction<String> ()
        {
            protected void performAction(ActionEvent e)
            {
                fireEditingStopped();
            }
        });

        {
            // Instance initializer: the combo accepts free text as well as the suggested names,
            // with text turned into values by the string converter.
            box.setValueConverter(ValueConverters.getStringConverter());
            box.setEditable(true);
        }

        public Object getCellEditorValue()
        {
            return box.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            ColumnDefinition descriptor = getDescriptors().get(row);
            ColumnDefinition itemDescriptorCategoryColumn = descriptor.getItemDescriptorCategoryColumn();
            // With no category column, or one without a rendezvous category, there is nothing to
            // suggest, so the combo is cleared and given a null value. DescriptorModel also marks
            // such cells read-only.
            if (itemDescriptorCategoryColumn == null || itemDescriptorCategoryColumn.getRendezvousCategory() == null)
            {
                box.getInspectorAction ().setCurrentOptions (new ArrayList<String> ());
                box.getInspectorAction().setCurrentValue((String) null);
            }
            else
            {
                QInternalCategory category = itemDescriptorCategoryColumn.getRendezvousCategory();
                List<String> options = new ArrayList<String>(category.getDescriptors());
                box.getInspectorAction().setCurrentOptions(options);
                box.getInspectorAction().setCurrentValue((String) value);
            }
            return box;
        }
    }
    /**
     * Table over getDescriptors() with three columns: descriptor name (read-only), its category
     * column, and its rendezvous descriptor name.
     */
    private class DescriptorModel extends AbstractTableModel
    {
        public int getColumnCount()
        {
            return 3;
        }

        public int getRowCount()
        {
            return getDescriptors().size();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring column 1 as ColumnDefinition is what makes the table use the CategoryCombo
            // registered as the default editor for that class.
            if (columnIndex == 1)
                return ColumnDefinition.class;
            if (columnIndex == 2)
                return String.class;
            return super.getColumnClass(columnIndex);
        }

        @Override
        public String getColumnName(int column)
        {
            if (column == 0)
                return Messages.getString("OW3_CategoryGroupDefinition_ColumnLabel3"); //$NON-NLS-1$
            if (column == 1)
                return Messages.getString("OW3_CategoryGroupDefinition_ColumnLabel4"); //$NON-NLS-1$
            if (column == 2)
                return Messages.getString("OW3_CategoryGroupDefinition_ColumnLabel5"); //$NON-NLS-1$
            return super.getColumnName(column);
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ColumnDefinition descriptor = getDescriptors().get(rowIndex);
            if (columnIndex == 0)
                return descriptor.getName();

            if (columnIndex == 1)
                return descriptor.getItemDescriptorCategoryColumn();

            if (columnIndex == 2)
            {
                // The descriptor-name column shows a value only when a rendezvous category is
                // reachable; otherwise it shows blank even if a name was stored earlier.
                if (descriptor.getItemDescriptorCategoryColumn() != null && descriptor.getItemDescriptorCategoryColumn().getRendezvousCategory() != null)
                    return descriptor.getDescriptorName();
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 1)
                return true;

            if (columnIndex == 2)
            {
                ColumnDefinition descriptor = getDescriptors().get(rowIndex);
                // Uses the same condition as getValueAt, so a cell can be edited only when it
                // shows a value.
                if (descriptor.getItemDescriptorCategoryColumn() != null && descriptor.getItemDescriptorCategoryColumn().getRendezvousCategory() != null)
                    return true;
                else
                    return false;
            }

            return false;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (columnIndex == 1)
            {
                ColumnDefinition def = (ColumnDefinition) value;
                ColumnDefinition descriptor = getDescriptors().get(rowIndex);
                // Assigning the category column does not clear the stored descriptor name; the old
                // name stays until column 2 is edited.
                descriptor.setItemDescriptorCategoryColumn(def);
                update();
            } else if (columnIndex == 2)
            {
                ColumnDefinition descriptor = getDescriptors().get(rowIndex);
                descriptor.setDescriptorName((String) value);
                update();
            }
        }
    }

    /**
     * Table over getGroups() with two columns: the group's name and the column it groups.
     */
    private class GroupModel extends AbstractTableModel
    {
        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return getGroups().size();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == 1)
                return ColumnDefinition.class;
            return super.getColumnClass(columnIndex);
        }

        @Override
        public String getColumnName(int column)
        {
            if (column == 0)
                return Messages.getString("OW3_CategoryGroupDefinition_ColumnLabel1"); //$NON-NLS-1$
            if (column == 1)
                return Messages.getString("OW3_CategoryGroupDefinition_ColumnLabel2"); //$NON-NLS-1$
            return super.getColumnName(column);
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ColumnDefinition group = getGroups().get(rowIndex);
            if (columnIndex == 0)
                return group.getName();

            // No field stores the grouped column. It is found by scanning the sink's columns for
            // the first one whose grouped-by column is this group, and if none is found the cell
            // shows null.
            for (ColumnDefinition def : getSink().getColumns())
                if (def.getGroupedByColumn() == group)
                    return def;
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 1)
                return true;
            return false;
        }

        /**
         * Makes the chosen column the only one grouped by the row's group.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            ColumnDefinition def = (ColumnDefinition) value;
            if (columnIndex == 1)
            {
                ColumnDefinition group = getGroups().get(rowIndex);
                // Clearing every column grouped by this group first keeps at most one column per
                // group, even if earlier edits left several.
                for (ColumnDefinition definition : getSink().getColumns())
                {
                    if (definition.getGroupedByColumn() == group)
                        definition.setGroupedByColumn(null);
                }
                // Choosing null in the combo leaves the group grouping nothing.
                if (def != null)
                    def.setGroupedByColumn(group);
                update();
            }
        }
    };

    /**
     * The next pane is created together with this one and reused on every forward step.
     */
    OW4_CategoryNumberFormat categoryFormatPane = new OW4_CategoryNumberFormat();
    JSplitPane splitPane;
    JTable descriptorTable;
    JTable groupTable;
    /**
     * Cached list of non-skipped group columns. It is built by getGroups() and reset to null by
     * willTransitionTo(true) so it gets rebuilt.
     */
    List<ColumnDefinition> groups;

    private List<ColumnDefinition> descriptors;

    /**
     * Builds the list of non-skipped descriptor columns on the first call. Without a sink it
     * returns an empty list and caches nothing, so a later call retries once a sink is set.
     */
    private List<ColumnDefinition> getDescriptors()
    {
        if (descriptors == null)
        {
            if (getSink() == null)
            {
                return Collections.emptyList();
            }
            descriptors = CollectionUtilities.createArrayList();
            for (ColumnDefinition def : getSink().getColumns())
                if (!def.isSkipped())
                    if (def.getType() == ColumnDefinition.Type.Descriptor)
                        descriptors.add(def);
        }
        return descriptors;
    }

    /**
     * Builds the list of non-skipped group columns in sink column order the same way as
     * getDescriptors(), including the uncached empty result when there is no sink.
     */
    private List<ColumnDefinition> getGroups()
    {
        if (groups == null)
        {
            if (getSink() == null)
            {
                return Collections.emptyList();
            }
            groups = CollectionUtilities.createArrayList();
            for (ColumnDefinition def : getSink().getColumns())
                if (def.getType() == ColumnDefinition.Type.Group)
                    if (!def.isSkipped())
                        groups.add(def);
        }
        return groups;
    }

    public OW3_CategoryGroupDefinition()
    {
        setLayout(new BorderLayout()); 

        String helpString = Messages.getString("OW3_CategoryGroupDefinition_Instructions"); //$NON-NLS-1$
        add(getHelpArea(helpString), BorderLayout.NORTH); 

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Either builder may return null when it has no rows, which leaves that half of the split
        // empty.
        splitPane.setTopComponent(createGroupPane());
        splitPane.setBottomComponent(createDescriptorPane());
        // Gives each half an equal share of any extra height when the split pane is resized.
        splitPane.setResizeWeight(.5);

        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public boolean canFinish()
    {
        if (super.canFinish() && validateSettings())
            return true;
        return false;
    }

    @Override
    public boolean canAdvance()
    {
        if (super.canAdvance() && validateSettings())
            return true;
        return false;
    }

    /**
     * @return true if the current settings are all valid.
     */
    protected boolean validateSettings()
    {
        ColumnDefinition[] defs = getSink().getColumns();

        // A working copy, so removing groups from it leaves the cached list alone; this local
        // hides the field of the same name.
        List<ColumnDefinition> groups = new ArrayList<ColumnDefinition>(getGroups());

        for (ColumnDefinition def : defs)
        {
            if (def.isSkipped())
                continue;
            if (def.isCategory())
            {
                ColumnDefinition g = def.getGroupedByColumn();
                // Walks the chain category, its group, that group's group, and so on, taking each
                // group off the list as it is reached. Example: with groups G1 and G2, category C
                // grouped by G1 and G1 grouped by G2, the chain C, G1, G2 uses up both and passes.
                // If category D is also grouped by G1, the second visit finds G1 already gone and
                // returns false. A loop in the chain ends the same way.
                while (g != null)
                {
                    if (!groups.contains(g))
                        return false;
                    groups.remove(g);
                    g = g.getGroupedByColumn();
                }
                continue;
            }

            if (def.getType() == ColumnDefinition.Type.Item)
                if (def.getGroupedByColumn() != null)
                    return false;
            if (def.getType() == ColumnDefinition.Type.Descriptor)
                if (def.getItemDescriptorCategoryColumn() == null)
                    return false;

        }
        // A group left over was not reached from any category, so the settings are rejected.
        if (!groups.isEmpty())
            return false;
        return true;
    }

    @Override
    public void transition(boolean next, XWizard.Transition transition)
    {
        super.transition(next, transition);

    }

    @Override
    public void willTransitionTo(boolean next)
    {

        // Only moving forward rebuilds; coming back from a later pane keeps the tables as they
        // are.
        if (next)
        {
            // Prime the model
            groups = null;
            descriptors = null;
            splitPane.setTopComponent(createGroupPane());
            // A null table check is needed because the builders create no table when the list is
            // empty.
            if (groupTable != null)
                UIUtilities.setPreferredTableRowHeight(groupTable);
            splitPane.setBottomComponent(createDescriptorPane());
            if (descriptorTable != null)
                UIUtilities.setPreferredTableRowHeight(descriptorTable);
        }
    }

    private JComponent createGroupPane()
    {
        // Each call creates a new table, model and editor; with no groups there is no table and
        // null is returned.
        if (getGroups().size() > 0)
        {
            groupTable = new JTable(new GroupModel());
            groupTable.setDefaultEditor(ColumnDefinition.class, new GroupCombo());
            return new JScrollPane(groupTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        return null;
    }

    private JComponent createDescriptorPane()
    {
        if (getDescriptors().size() > 0)
        {
            descriptorTable = new JTable(new DescriptorModel());
            descriptorTable.setDefaultEditor(ColumnDefinition.class, new CategoryCombo());
            // The descriptor-name column is typed String, so its editor is set on the column
            // itself rather than through a class default.
            descriptorTable.getColumnModel().getColumn(2).setCellEditor(new DescriptorRendezvousEditor());
            return new JScrollPane(descriptorTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        return null;
    }

    @Override
    public WizardPane getNextPane()
    {
        // See if any non-item column has number fields; only then is the category format pane needed
        if (getSink() != null)
        {
            ColumnDefinition[] columns = getSink().getColumns();
            // Stops at the first non-item column that has number fields, since that alone means
            // the format pane has work to do.
            for (int ct = 0; ct < columns.length; ct++)
            {
                ColumnDefinition def = columns[ct];
                if (def.getType() != ColumnDefinition.Type.Item)
                {
                    if (def.hasNumberFields())
                    {
                        return categoryFormatPane;
                    }
                }
            }
        }
        // Skipping the format pane: it first gets this wizard's context, then its own successor is
        // returned in its place.
        categoryFormatPane.setWizardContext(getWizardContext());
        return categoryFormatPane.getNextPane();
    }

    /**
     * Lists only the format pane, even when getNextPane() would skip it.
     */
    public WizardPane[] getAllNextPanes()
    {
        WizardPane[] panes = new WizardPane[1];
        panes[0] = categoryFormatPane;
        return panes;
    }
}
