/*
 * Shows the wizard's data as a preview table beneath a help text, as one step of the data link
 * wizard. Each time the step is entered with forward true, it installs a fresh table model and
 * asks the wizard context to fetch the data asynchronously. When the callback delivers the data,
 * the model wraps it, signals a structure change and copies the column names into the table
 * headers. Every transition first hands a configuration built from the context's state to the
 * context's updateConfiguration. The step can finish only when the context holds a sink that
 * reports it can process.
 */
package com.sytalin.datalink.ui.iapi;

import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.ui.iapi.PreviewTableModel2DDataWrapper;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class DataLinkPreviewPane extends
                AbstractDataLinkSinkWizletPane
{
    public DataLinkPreviewPane()
    {
        super();

        setName( "DataLinkPreviewPane" );

        SubxLayout layout = new SubxLayout();
        setLayout( layout );

        add( getHelpArea( Messages.getString( "DataLinkPreviewPane1" ) ), sHelpArea );

        table = new JTable();
        table.setName( "PreviewTable" );
        // Columns keep their own widths and the scroller scrolls sideways, rather than every
        // column being squeezed into the visible width.
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        // Columns cannot be dragged, so view column indexes stay equal to model indexes; the
        // header loop in the fetch callback sets headers by index and relies on this.
        table.getTableHeader().setReorderingAllowed( false );

        add( new JScrollPane( table ), "PreviewTableScroller" );

        layoutHelpArea( layout );

        // The scroller spans the help area's width, starts 5 pixels below it and stretches to the
        // container's bottom.
        layout.addConstraint( "PreviewTableScroller", cLeft, sHelpArea, cLeft );
        layout.addConstraint( "PreviewTableScroller", cRight, sHelpArea, cRight );
        layout.addConstraint( "PreviewTableScroller", cTop, sHelpArea, cBottom, 5 );
        layout.addConstraint( "PreviewTableScroller", cBottom, "_container", cBottom );
    }

    public WizardPane getNextPane()
    {
        return next;
    }

    public void willTransitionTo( boolean forward )
    {
        super.willTransitionTo( forward );

        // Only a forward arrival builds and fetches a new model; otherwise the table keeps the
        // model it already shows.
        if (forward)
        {
            PreviewTableModel model = new PreviewTableModel();
            // The model is installed before the fetch starts, so the identity check in the
            // callback can match it.
            table.setModel( model );
            model.getData();
        }
    }

    protected void _update()
    {
        super._update();

        for (Iterator<IUpdatable> i = actions.iterator(); i.hasNext();)
        {
            i.next().update();
        }
    }

    private class PreviewTableModel extends AbstractTableModel
    {
        public void getData()
        {
            getWizardContext().fetchData( new AbstractAsyncCallback<ITwoDimensionalData>()
            {
                public void success(ITwoDimensionalData value)
                {
                    data = new PreviewTableModel2DDataWrapper( value );
                    fireTableStructureChanged();

                    // If a later forward arrival has installed a newer model before this callback
                    // runs, the stale model still takes its data, but the table headers are left
                    // to the newer model.
                    if (table.getModel() == PreviewTableModel.this)
                    {
                        // The column count is read once; it comes from the wrapper just assigned.
                        for (int ct = 0, end = getColumnCount(); ct < end; ct++)
                        {
                            table.getColumnModel().getColumn( ct ).setHeaderValue(
                                    data.getColumnName( ct ) );
                        }
                    }
                }
            } );
        }

        public int getColumnCount()
        {
            // Before the fetch succeeds there is no data, so the table shows zero columns and
            // rows.
            if (data == null)
            {
                return 0;
            }
            return data.getColumnCount();
        }

        public int getRowCount()
        {
            if (data == null)
            {
                return 0;
            }
            return data.getRowCount();
        }

        public Object getValueAt(int row, int column)
        {
            return data.getValue( row, column );
        }

        /**
         * Null until the fetch callback for this model succeeds.
         */
        PreviewTableModel2DDataWrapper data;
    }

    public JTextArea getHelpArea(String text)
    {
        return getHelpArea( text, sMagicWidth, getBackground() );
    }

    public boolean canFinish()
    {
        // A missing sink and a sink that cannot process both give false.
        if (getWizardContext().getSink() != null && getWizardContext().getSink().canProcess())
        {
            return true;
        }
        return false;
    }

    public void transition(final boolean next, final XWizard.Transition t)
    {
        // The configuration is pushed on every transition, in either direction, before the
        // superclass carries out the move.
        if (getWizardContext() != null)
        {
            Map<String, Object> config = getWizardContext().getState().createConfiguration();
            getWizardContext().updateConfiguration( getWizardContext().getModelDocument().getModel(),
                    config );
        }
        super.transition( next, t );
    }

    protected XStandardNumberFormat dateFormat = XStandardNumberFormat.cFactory.getNumberFormat( "yyyy-mm-dd", null );

    protected XStandardNumberFormat dateTimeFormat = XStandardNumberFormat.cFactory.getNumberFormat( "yyyy-MM-dd hh:mm:ss", null );

    protected XStandardNumberFormat integerFormat = XStandardNumberFormat.cFactory.getNumberFormat( "0", null );

    /**
     * Built together with this pane, so getNextPane returns the same sink selection pane every
     * time.
     */
    DataLinkSinkSelectionPane next = new DataLinkSinkSelectionPane();

    private final ArrayList<IUpdatable> actions = new ArrayList<IUpdatable>();

    JTable table;
}
