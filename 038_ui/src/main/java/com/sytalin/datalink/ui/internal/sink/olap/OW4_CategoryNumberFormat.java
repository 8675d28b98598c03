/*
 * Lets the user set a category number format for each non-item sink column that has number fields.
 * The eligible columns fill a single-selection list on the left. Picking one makes it
 * currentColumn and tells the action context its value changed, so the property inspector on the
 * right reloads. The inspector edits an IHasNumberFormat.Mutable adapter that reads and writes
 * currentColumn's category number format. The next pane is the data-item pane when the sink has
 * data items; otherwise that pane's own successor is returned.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * WizardPane of the OLAP wizard.  <p/>
 * This allows the user to define the number format of the non-item columns that have number fields.
 * 
 * 
 */
public class OW4_CategoryNumberFormat extends OLAPWizletPane implements SubxLayoutConstants
{
    /**
     * Created together with this pane and returned, or stepped over, by getNextPane().
     */
    OW5_DataItemDefinition dataItemsPane = new OW5_DataItemDefinition();
    private SingleListWidget<ColumnDefinition> categoryColumnList;
    /**
     * The columns shown in the list. It is rebuilt by primeColumns() and stays null until a sink
     * is available or the options are first asked for.
     */
    private ArrayList<ColumnDefinition> categoryColumns;
    /**
     * The inspector is bound to this context; valueChanged() on it is how the inspector learns it
     * must reload.
     */
    private XSimpleActionContext<IHasNumberFormat.Mutable> context = XSimpleActionContext.cFactory.create();

    private ColumnDefinition currentColumn;
    private XPropertyInspectorWidget inspectorWidget;

    public OW4_CategoryNumberFormat()
    {
        SubxLayout layout = new SubxLayout();
        setLayout(layout);

        String helpString = Messages.getString("OW2a_CategoryNumberFormat0"); //$NON-NLS-1$
        add(getHelpArea(helpString), sHelpArea); 

        // Filled before the list widget is created, so the list's options are ready if a sink is
        // already set.
        primeColumns();

        SimpleWidgetAction<ColumnDefinition> action = new SimpleWidgetAction<ColumnDefinition> ("SetColumn", this);
        addAction(action);
        categoryColumnList = new SingleListWidget<ColumnDefinition> (action);
        categoryColumnList.setName("CategoryColumnList");
        categoryColumnList.setCellRenderer(new ColumnCellRenderer());

        SubxScrollPane pane = new SubxScrollPane(categoryColumnList);
        pane.setMaximumSize(new Dimension(100, 200));
        add(pane, "list");

        add(new LabelLine(Messages.getString("OW2a_CategoryNumberFormat1")), "colline"); //$NON-NLS-1$
        add(new LabelLine(Messages.getString("OW2a_CategoryNumberFormat2")), "nfline"); //$NON-NLS-1$
        // The adapter holds no format of its own; each call goes to whichever column is current at
        // that moment.
        context.setValue(new IHasNumberFormat.Mutable()
        {

            public boolean canSetNumberFormat()
            {
                if (currentColumn != null)
                    return true;
                return false;
            }

            public void setNumberFormat(INumberFormat format)
            {
                // Only single formats can be stored on a column; any other kind throws before
                // anything changes.
                if (!(format instanceof INumberFormat.Single))
                {
                    throw new RuntimeException("Must set instanceof INumberFormat.Single");
                }
                if (currentColumn != null)
                    currentColumn.setCategoryNumberFormat((INumberFormat.Single) format);
                // Runs even when no column is selected, so the inspector reloads and shows that
                // nothing was stored.
                context.valueChanged();
            }

            public INumberFormat.Single getNumberFormat()
            {
                if (currentColumn != null)
                {
                    INumberFormat.Single nf = currentColumn.getCategoryNumberFormat();
                    if (nf == null)
                    {
                        // A column with no format shows the standard default. The default is not
                        // written back, so the column stays unset unless the user changes it.
                        nf = (INumberFormat.Single) XStandardNumberFormat.cFactory.getDefaultFormat(null);
                    }
                    return nf;
                }
                else
                    return null;
            }

            // Listener registration isn't supported; changes are signalled only through
            // context.valueChanged().
            public boolean addListener(IListener listener)
            {
                return false;
            }

            public boolean removeListener(IListener listener)
            {
                return false;
            }
        });

        inspectorWidget = XPropertyInspectorWidget.cFactory.create(context);
        add(new JScrollPane(inspectorWidget.getComponent(),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "number");

        layoutHelpArea(layout);
        // Layout: the column heading and the list share the left edge, and the list is 100 wide
        // and sits 4 below the heading. The format heading starts 6 to the right of the column
        // heading, and the inspector runs from there to the container's right and bottom edges.
        // The list ends 20 above the inspector's bottom.
        layout.addConstraint("colline", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint("colline", SubxLayoutConstants.cRight, "list", SubxLayoutConstants.cRight);
        layout.addConstraint("colline", SubxLayoutConstants.cTop, SubxLayoutConstants.sHelpArea, SubxLayoutConstants.cBottom, 4);
        layout.addConstraint("list", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint("list", SubxLayoutConstants.cTop, "colline", SubxLayoutConstants.cBottom, 4);
        layout.addConstraint("list", SubxLayoutConstants.cBottom, "number", SubxLayoutConstants.cBottom, -20);
        layout.addConstraint("list", SubxLayoutConstants.cWidth, 100);
        layout.addConstraint("nfline", SubxLayoutConstants.cLeft, "colline", SubxLayoutConstants.cRight, 6);
        layout.addConstraint("nfline", SubxLayoutConstants.cTop, "colline", SubxLayoutConstants.cTop);
        layout.addConstraint("nfline", SubxLayoutConstants.cRight, "number", SubxLayoutConstants.cRight);
        layout.addConstraint("number", SubxLayoutConstants.cTop, "list", SubxLayoutConstants.cTop);
        layout.addConstraint("number", SubxLayoutConstants.cLeft, "nfline", SubxLayoutConstants.cLeft);
        layout.addConstraint("number", SubxLayoutConstants.cRight, "_container", SubxLayoutConstants.cRight);
        layout.addConstraint("number", SubxLayoutConstants.cBottom, "_container", SubxLayoutConstants.cBottom);

        update();
    }

    @Override
    protected void _update()
    {
        // The property inspector must also be refreshed, so it shows the current column's format
        // after any update.
        super._update();
        inspectorWidget.update();
    }

    /**
     * Prepares the column models for the list widgets.
     */
    private void primeColumns()
    {
        if (getSink() != null)
        {
            // Rebuilt from scratch on each call, using the same non-item, has-number-fields test
            // as the previous pane's choice of successor. Without a sink the old list is kept.
            ColumnDefinition[] columns = getSink().getColumns();
            categoryColumns = new ArrayList<ColumnDefinition> ();
            for (int ct = 0; ct < columns.length; ct++)
            {
                if (columns[ct].getType() != ColumnDefinition.Type.Item)
                {
                    if (columns[ct].hasNumberFields())
                    {
                        categoryColumns.add(columns[ct]);
                    }
                }
            }
        }
    }

    /**
     * Action handler for the SetColumn action.
     */
    public void actionDoSetColumn(IWidget<ColumnDefinition> widget)
    {
        // Takes the new selection, which may be null, then reloads the inspector through the
        // context.
        currentColumn = widget.getValue();
        context.valueChanged();

        // expand the number format group of the inspector
        String heading = XPropertyLabelRegistry.cInstance.getGroupingFor(IHasNumberFormat.numberFormat);
        inspectorWidget.setExpanded(heading, true);
    }

    /**
     * Action context updater for the SetColumn action.
     */
    public void actionUpdateSetColumn(SimpleWidgetAction<ColumnDefinition> action)
    {
        action.setCurrentValue(currentColumn);
    }

    /**
     * Action options source for the SetColumn action.
     */
    public Collection<ColumnDefinition> actionGetOptionsSetColumn()
    {
        // Hands back the field itself, creating an empty list first if needed, so later
        // primeColumns() calls replace what the widget is given.
        if (categoryColumns == null)
            categoryColumns = new ArrayList<ColumnDefinition> ();
        return categoryColumns;
    }

    @Override
    public void willTransitionTo(boolean next)
    {
        if (next)
        {
            // Re-reads the columns on every forward entry, since the sink's columns can change on
            // earlier panes.
            primeColumns();
        }
        super.willTransitionTo(next);
    }

    /**
     * Shows each column by its name.
     */
    private class ColumnCellRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null)
            {
                ColumnDefinition def = (ColumnDefinition) value;
                label.setText(def.getName());
            }
            return label;
        }
    }

    @Override
    public WizardPane getNextPane()
    {
        if (getSink() != null)
        {
            // The data-item pane is skipped when the sink has no data items, and its own successor
            // is returned instead.
            if (getSink().hasDataItems()) 
                return dataItemsPane;
            else
                return dataItemsPane.getNextPane();
        }
        // Without a sink the data-item pane is returned directly.
        return this.dataItemsPane;
    }
    
    public Locale getCurrentLocale()
    {
        // Uses the model document's default locale when a wizard context and document exist,
        // falling back to the JVM default.
        if (getWizardContext () != null && getWizardContext ().getModelDocument () != null)
            return getWizardContext ().getModelDocument ().getDefaultLocale ();
        return Locale.getDefault ();
    }
}
