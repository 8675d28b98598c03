/*
 * Dialog content for editing a list of bins in a three-column table, each bin having a minimum, a
 * maximum and a name. The pane works on its own copy of the list taken from the dialog state's
 * initial value. Plus and minus buttons insert and delete rows, the table model edits bins in
 * place, and the OK action stores the list as the dialog state's value and closes the dialog. Each
 * change to the list is followed by a table-model event and update(), so the table stays in step
 * with the list.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.numberformat.ext.BinFormat.Bin;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class CustomBinPane extends DialogContentPane implements IUpdatable, ListSelectionListener
{
    /**
     * Width of a new bin when there is no earlier bin to copy a width from; it is static, so all
     * panes share it.
     */
    private static int sDefaultBinSize = 10;
    private BinTableModel binTableModel;
    private JTable binTable;
    
    /**
     * The list behind the table; a row index in the table is an index into this list.
     */
    protected List<Bin> bins;
    
    public CustomBinPane(SubxDialog dialog)
    {
        super(dialog);
        // The copy is shallow: adding or removing rows leaves the caller's list alone, but cell
        // edits change the same Bin objects the caller holds. The initial value must be a non-null
        // List of Bin.
        bins = new ArrayList<Bin>((List<Bin>)dialog.getDialogState().initialValue);
        setName("CustomBinPanel");
        initComponents();
    }
    
    public List<Bin> getBins()
    {
        return bins;
    }
    
    private void initComponents()
    {
        setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 1")));
        JTextArea area = UIUtilities.createNonInteractiveTextArea(this,Messages.getString("CustomBinPane_Instruction")); 
        add(area,"growx");
        binTableModel = new BinTableModel();
        binTable = new JTable(binTableModel);
        binTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        binTable.getSelectionModel().addListSelectionListener(this);
        
        add(new JScrollPane(binTable),"width 275, height 100, push, grow");
        SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void> ("+","InsertRow",this); //$NON-NLS-1$ //$NON-NLS-2$        
        addAction(action);
        add(new Button(action),"split"); //$NON-NLS-1$    
        action = new SimpleWidgetAction<Void> ("-","DeleteRow",this); //$NON-NLS-1$ //$NON-NLS-2$        
        addAction(action);
        add(new Button(action),"wrap"); //$NON-NLS-1$    
        add(createButtonPanel(),"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
        update();
    }
    
    public void actionDoDeleteRow()
    {
        // Only the selected row is removed; with no selection (-1) the list is unchanged.
        int row = binTable.getSelectedRow();
        if (row > -1)
        {
            bins.remove(row);
            // The event must follow the removal so the table reads the shorter list.
            binTableModel.fireTableRowsDeleted(row,row);
        }
        update();
    }
    
    public boolean actionCanDeleteRow()
    {
        // Deleting is possible only while a row is selected; single selection means at most one
        // row goes at a time.
        int row = binTable.getSelectedRow();
        if (row > -1)
            return true;
        return false;
    }

    /**
     * A new bin goes right after the selected row and continues its range. With no selection it is
     * appended after the last bin, and into an empty list it goes as the first bin, covering 0 to
     * sDefaultBinSize. Example: with bins 0–10 and 10–25 and the first selected, a bin 10–20 is
     * inserted at index 1.
     */
    public void actionDoInsertRow()
    {
        int row = binTable.getSelectedRow();
        int insertRow;
        Bin newBin;
        if (row > -1)
        {
            insertRow = row + 1;
            Bin bin = bins.get(row);
            newBin = createBin(bin,insertRow);
        }
        else
        {
            insertRow = bins.size();
            //There is none selected, so we just add to the end of the list of bins
            if (insertRow == 0)
            //This is the initial condition, so we use the default
                newBin = new Bin(Messages.getString("CustomBinPane_InitialName"),0,sDefaultBinSize);
            else
            {
                //We just add to the end
                newBin = createBin(bins.get(insertRow - 1),insertRow);
            }
        }
        bins.add(insertRow,newBin);
        // Notifying after the add lets the table fetch the new row from the list.
        binTableModel.fireTableRowsInserted(insertRow,insertRow);
        update();
    }
    
    public boolean actionCanInsertRow()
    {
        return true;
    }
    
    
    /**
     * Starts the new bin at the given bin's maximum and gives it the same width, so a bin from 5
     * to 15 is followed by one from 15 to 25; a null bin gives 0 to sDefaultBinSize. The name is
     * the message pattern formatted with the row index the new bin will take.
     */
    private Bin createBin(Bin bin, int row)
    {
        double min = bin != null ? bin.getMax() : 0;
        double max = min + (bin != null ? bin.getMax() - bin.getMin() : sDefaultBinSize);
        return new Bin(Printf.format(Messages.getString("CustomBinPane_Name"),
                new Object[] { new Integer(row) }),min,max);
    }

    /**
     * Column 0 is the minimum, column 1 the maximum and column 2 the name; every cell is editable.
     */
    private class BinTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        
        public BinTableModel()
        {
            super();
        }

        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.AbstractTableModel#getColumnCount()
         */
                 
        public int getColumnCount()
        {
            return 3;
        }

        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.AbstractTableModel#getRowCount()
         */
                 
        public int getRowCount()
        {
            return bins != null ? bins.size() : 0;
        }
        
        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.AbstractTableModel#isCellEditable(int,
         * int)
         */
                 
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }
        
        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
                 
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring Double for the range columns makes JTable edit them as numbers, so
            // setValueAt receives Double for columns 0 and 1 and String for column 2.
            if (columnIndex == 0 || columnIndex == 1)
                return  Double.class;
            return String.class;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Bin bin = bins.get(rowIndex);
            if (bin != null)
            {
                if (columnIndex == 0)
                    return new Double(bin.getMin());
                else if (columnIndex == 1)
                    return new Double(bin.getMax());
                else if (columnIndex == 2)
                    return bin.getName();
            }
            return null;
        }
        
        
        
        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.table.AbstractTableModel#setValueAt(java.lang.
         * Object, int, int)
         */

        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            
            // Writes the edited cell straight into the Bin and then checks the whole bin: it needs
            // a non-empty trimmed name and min <= max. For example, setting a minimum of 30 on a
            // bin from 0 to 20 stores 30 to 20 and brings up the warning instead of update().
            Bin bin = bins.get(rowIndex);
            if (bin != null)
            {
                if (columnIndex == 0)
                    bin.setMin(((Double)aValue).doubleValue());
                else if (columnIndex == 1)
                    bin.setMax(((Double)aValue).doubleValue());
                else if (columnIndex == 2)
                    bin.setName(((String)aValue).trim());
                fireTableRowsUpdated(rowIndex,rowIndex);
                if (isValid(bin))
                    update();
                else
                    showError(bin);
            }
        }
        
        private boolean isValid(Bin bin)
        {
            if (bin.getName() != null && bin.getName().length()>0 && bin.getMin() <= bin.getMax())
                return true;
            return false;
        }


        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.AbstractTableModel#getColumnName(int)
         */
                 
        public String getColumnName(int columnIndex)
        {
            if (columnIndex == 0)
                return Messages.getString("CustomBinPane_MinLabel"); //$NON-NLS-1$
            else if (columnIndex ==1)
                return Messages.getString("CustomBinPane_MaxLabel"); //$NON-NLS-1$
            else if (columnIndex ==2)
                return Messages.getString("CustomBinPane_NameLabel"); //$NON-NLS-1$
            return null;
        }

    }
    
    private void showError(Bin bin)
    {
        // JOptionPane shows a modal warning centred on this pane, with the localized error text as
        // both title and message.
        JOptionPane.showMessageDialog(this,Messages.getString("CustomBinPane_ErrorMessage"),Messages.getString("CustomBinPane_ErrorMessage"),JOptionPane.WARNING_MESSAGE);     //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.ListSelectionListener#valueChanged(javax.
     * swing.event.ListSelectionEvent)
     */
    
    public void valueChanged(ListSelectionEvent e)
    {
        // Refreshes the pane on each selection change, since actionCanDeleteRow depends on the
        // selected row.
        update();
    }

    /*
     * (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#performOKAction()
     */
    
    public void performOKAction()
    {
        // Result and list must be in the dialog state before the dialog is hidden, because the
        // caller reads them after setVisible returns.
        dialog.getDialogState().result = ReturnState.State.OK;
        dialog.getDialogState().value = bins;
        dialog.setVisible(false);
        dialog.dispose();        
    }
}
