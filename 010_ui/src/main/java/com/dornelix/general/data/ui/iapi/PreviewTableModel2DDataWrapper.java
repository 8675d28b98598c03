/*
 * Keeps a snapshot of column names and at most 50 rows of two-dimensional data for a preview
 * table. When built on a source, every accessor first calls ensureData, which re-reads the
 * source's preview data if the source hands back a new object. When built on data directly, the
 * snapshot is taken once and never refreshed.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PreviewTableModel2DDataWrapper
{

    /**
     * Copied values, one list per record, capped at 50 rows.
     */
    private List<List<Object>> rows;

    private List<String> columnNames;

    private int columnCount;

    private int rowCount;

    private ITwoDimensionalDataSource source;

    private ITwoDimensionalData data;

    /**
     * Set after a failure so repeated failing reads show no more dialogs; any successful read
     * clears it.
     */
    private boolean errorShown;

    public PreviewTableModel2DDataWrapper(ITwoDimensionalDataSource wrapped)
    {
        super();
        this.source = wrapped;
        if (wrapped != null)
        {
            ensureData();
        }
    }

    /**
     * The source stays null here, so ensureData never refreshes this snapshot.
     */
    public PreviewTableModel2DDataWrapper(ITwoDimensionalData wrapped)
    {
        super();
        if (wrapped != null)
        {
            setData(wrapped);
        }
    }

    /**
     * Re-reads only when the source returns a different preview data object, compared by identity.
     * The first IOException of a run of failures is shown in a dialog queued on the Swing event
     * thread, and the previous rows
     * stay in place.
     */
    private void ensureData()
    {
        if (source != null)
        {
            try
            {
                if (source.getPreviewData() != data)
                {
                    setData(source.getPreviewData());
                }
                errorShown = false;
            } catch (final IOException e)
            {
                if (errorShown)
                {
                    return;
                }
                errorShown = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        JOptionPane.showMessageDialog(null, e.getMessage(),
                                "Data Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    }

    /**
     * Rewinds the data and reads records through it, so the data's cursor is left after the last
     * record copied.
     */
    protected void setData(ITwoDimensionalData data)
    {
        this.data = data;
        columnCount = data.getColumnCount();
        columnNames = new ArrayList<String>(columnCount);
        this.rows = new ArrayList<List<Object>>();
        for (int ct = 0; ct < columnCount; ct++)
        {
            columnNames.add(data.getColumnName(ct));
        }
        data.rewind();
        int count;
        // With 120 records the loop stops at 50 and rowCount is 50. With 7 records, nextRecord
        // fails when count is 7, so rowCount is 7.
        for (count = 0; count < 50; count++)
        {
            if (!data.nextRecord())
            {
                break;
            }
            List<Object> row = new ArrayList<Object>(columnCount);
            for (int ct = 0; ct < columnCount; ct++)
            {
                row.add(data.getColumn(ct));
            }
            rows.add(row);
        }
        rowCount = count;
    }

    public int getRowCount()
    {
        ensureData();
        return rowCount;
    }

    public int getColumnCount()
    {
        ensureData();
        return columnCount;
    }

    /**
     * Row must be below getRowCount and column below getColumnCount, since both index straight
     * into the copied lists.
     */
    public Object getValue(int row, int column)
    {
        ensureData();
        return rows.get(row).get(column);
    }

    public String getColumnName(int column)
    {
        ensureData();
        return columnNames.get(column);
    }
}
