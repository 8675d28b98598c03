/*
 * Final wizard step that fetches the source's data when entered going forward and shows it in a
 * table under a help text. Each forward entry installs a new table model. That model asks the
 * wizard context to fetch data, and on arrival it wraps the data, signals a structure change and
 * names the column headers.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DataSourcePreviewPane extends AbstractDataSourceWizletPane implements
        SubxLayoutConstants
{
    JTable table;

    public DataSourcePreviewPane()
    {
        setName("DataLinkPreviewPane"); //$NON-NLS-1$

        SubxLayout layout = new SubxLayout();
        setLayout(layout);

        add(getHelpArea(Messages.getString("DataLinkPreviewPane1")), sHelpArea); //$NON-NLS-1$

        table = new JTable();
        table.setName("PreviewTable"); //$NON-NLS-1$
        // Auto-resize is off, so wide data scrolls horizontally instead of squeezing the columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(table), "PreviewTableScroller"); //$NON-NLS-1$

        layoutHelpArea(layout);
        
        layout.addConstraint("PreviewTableScroller", cLeft, sHelpArea, cLeft);
        layout.addConstraint("PreviewTableScroller", cRight, sHelpArea, cRight);
        // The table fills the space from 5 pixels below the help area down to the container's
        // bottom, with the same width as the help area.
        layout.addConstraint("PreviewTableScroller", cTop, sHelpArea, cBottom, 5);
        layout.addConstraint("PreviewTableScroller", cBottom, "_container", cBottom);
    }

    public WizardPane getNextPane()
    {
        // Having no next pane makes this the last step.
        return null;
    }

    @Override
    public void willTransitionTo(boolean next)
    {
        super.willTransitionTo(next);

        if (next)
        {
            // A fresh model on each forward entry drops earlier results. Moving backward leaves
            // the table untouched.
            PreviewTableModel model = new PreviewTableModel();
            table.setModel(model);
            model.getData();
        }
    }

    protected XStandardNumberFormat dateFormat            = XStandardNumberFormat.cFactory.getNumberFormat("yyyy-mm-dd", null); //$NON-NLS-1$
    protected XStandardNumberFormat dateTimeFormat        = XStandardNumberFormat.cFactory.getNumberFormat("yyyy-MM-dd hh:mm:ss", null); //$NON-NLS-1$
    protected XStandardNumberFormat integerFormat         = XStandardNumberFormat.cFactory.getNumberFormat("0", null); //$NON-NLS-1$

    private class PreviewTableModel extends AbstractTableModel
    {
        PreviewTableModel2DDataWrapper data;

        PreviewTableModel()
        {
        }

        public void getData()
        {
            getWizardContext().fetchData(new AbstractAsyncCallback<ITwoDimensionalData>() {
                public void success(ITwoDimensionalData value)
                {
                    data = new PreviewTableModel2DDataWrapper(value);
                    fireTableStructureChanged();
                    // A slow fetch that finishes after the table has a newer model must not rename
                    // that newer model's headers.
                    if (table.getModel() != PreviewTableModel.this)
                    {
                        return;
                    }
                    // Headers are set after the structure change because the table rebuilds its
                    // columns at that point, and this model does not override getColumnName.
                    int end = getColumnCount();
                    for (int ct = 0; ct < end; ct++)
                    {
                        table.getColumnModel().getColumn(ct).setHeaderValue(data.getColumnName(ct));
                    }
                }
            });
        }

        public int getColumnCount()
        {
            // Until data arrives, the model reports no columns and no rows, so the table shows
            // empty.
            if (data == null)
                return 0;
            return data.getColumnCount();
        }

        public int getRowCount()
        {
            if (data == null)
                return 0;
            return data.getRowCount();
        }

        public Object getValueAt(int row, int column)
        {
            return data.getValue(row, column);
        }
    }
}
