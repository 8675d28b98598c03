/*
 * Lets the user pick one of the sink's item columns from a list and tick the item types that
 * column should carry in a grid below it. Each action name given to a SimpleWidgetAction here has
 * matching actionDo, actionUpdate and actionGetOptions methods. The list's options come from the
 * sink's item columns, and a pick is stored in selectedItemColumn. The grid reads and writes that
 * column's data types. When nothing has been picked, the grid's update routine falls back to the
 * first item column so the grid has something to show. The extra categories pane follows next,
 * unless the source cannot be updated and no existing matrix is targeted.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.core.iapi.sink.olap.ItemType;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SelectionGrid;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

/**
 * Wizard pane in which the user selects the item columns and assigns data item types to them.
 */
public class OW5_DataItemDefinition extends OLAPWizletPane implements SubxLayoutConstants
{
    /*
     * Variables ///////////////////////////////////////////////////////////////////////
     */
    OW6_ExtraCategories multiExistingPane =
        new OW6_ExtraCategories();

    /** 
     *  The currently selected item column
     */
    ColumnDefinition selectedItemColumn;
    
    /** 
     *  The list widget
     */
    SingleListWidget<ColumnDefinition> list;
    
    /**
     * check box grid widget
     */
    SelectionGrid<ItemType> grid;
    
    /**
     * Pixel width of the column-name label in each list row; the renderer also draws its gray
     * divider at this x position, so the two stay aligned.
     */
    private static final int sColumnNameWidth = 150;

    /*
     * Constructors ////////////////////////////////////////////////////////////////////
     */
    /**
     * Creates a new instance of OW5_DataItemDefinition
     */
    public OW5_DataItemDefinition()
    {
        SubxLayout layout = new SubxLayout();
        setLayout(layout);
        
        String helpString = Messages.getString("OW3_DataItemDefinition0");//$NON-NLS-1$
        
        add(getHelpArea(helpString), sHelpArea);

        add(new Label(Messages.getString("OW3_DataItemDefinition3")), "label1");//$NON-NLS-1$
        add(new Label(Messages.getString("OW3_DataItemDefinition4")), "label2");//$NON-NLS-1$
        
        // The list
        SimpleWidgetAction action = new SimpleWidgetAction("SelectItemColumn", this);//$NON-NLS-1$
        addAction(action);
        
        // Each ColumnDefinition is drawn as its name plus its current data types, so a change made
        // in the grid shows in the list once it repaints.
        list = new SingleListWidget<ColumnDefinition>(action);
        list.setCellRenderer(new ColumnItemDataTypeRenderer());
        list.setSelectionBackground(ColorUtilities.cSelectedColor);
        list.setName("ItemColumnList");//$NON-NLS-1$

        // The vertical bar is always shown and horizontal scrolling is off, so long rows are
        // clipped to the list width rather than scrolled sideways.
        JScrollPane scroller = new JScrollPane(list,  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scroller, "selectItemColumnList");//$NON-NLS-1$
        
        // The table
        SimpleWidgetAction action1 = new SimpleWidgetAction("SetDataTypes", this);//$NON-NLS-1$
        addAction(action1);
        // The grid's options come from actionGetOptionsSetDataTypes and its ticked state from
        // actionUpdateSetDataTypes; ticking calls actionDoSetDataTypes.
        grid = new SelectionGrid<ItemType>(action1, 4, true);
        
        add(grid, "dataItems");//$NON-NLS-1$

                
        // The constraints below chain the widgets downward: help area, the two labels, the list,
        // then the grid. The grid's bottom is pinned 20 pixels above the container's bottom, and
        // the list stretches to fill the space down to 10 pixels above the grid, with 50-pixel
        // side margins.
        layoutHelpArea(layout);
        layout.addConstraint("label1", cLeft, "selectItemColumnList", cLeft, 4);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("label1", cTop, sHelpArea, cBottom, 5);//$NON-NLS-1$
        
        // label2 shares label1's top edge and starts 86 pixels to the right of label1.
        layout.addConstraint("label2", cLeft, "label1", cRight, 86);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("label2", cTop, "label1", cTop);//$NON-NLS-1$//$NON-NLS-2$
        
        layout.addConstraint("selectItemColumnList", cLeft, "_container", cLeft, 50);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("selectItemColumnList", cTop, "label1", cBottom, 4);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("selectItemColumnList", cRight, "_container", cRight, -50);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("selectItemColumnList", cBottom, "dataItems", cTop, -10);//$NON-NLS-1$//$NON-NLS-2$

        layout.addConstraint("dataItems", cLeft, "selectItemColumnList", cLeft);//$NON-NLS-1$//$NON-NLS-2$
        layout.addConstraint("dataItems", cBottom, "_container", cBottom, -20);//$NON-NLS-1$//$NON-NLS-2$
    
    }


    /**
     * action do routine DoSelectItemColumn
     * @param sheetList
     */
    public void actionDoSelectItemColumn(IWidget<ColumnDefinition> sheetList)
    {
        // Records the picked column; this is the state the grid's do and update routines both work
        // on.
        selectedItemColumn = sheetList.getValue();
    }

    /**
     * action update routine UpdateSelectItemColumn
     * @param action
     */
    public void actionUpdateSelectItemColumn(SimpleWidgetAction<ColumnDefinition> action)
    {
        // Repaints so the row texts, which show each column's data types, reflect any change just
        // made in the grid.
        action.setCurrentValue(selectedItemColumn);
        list.repaint();
    }

    /**
     * action get options routine GetOptionsSelectItemColumn
     * @return Collection of item column definitions
     */
    public Collection<ColumnDefinition> actionGetOptionsSelectItemColumn()
    {
        // Wraps the sink's item-column array as a fixed-size list; the list shows the columns in
        // array order.
        return Arrays.asList(getSink().getItemColumns());
    }


    /**
     * action do routine DoSetDataTypes
     * @param dataItemTypeList
     */
    public void actionDoSetDataTypes(IMultipleWidget<ItemType> dataItemTypeList)
    {
        // Replaces the selected column's data types with everything currently ticked in the grid.
        // It relies on selectedItemColumn being set, which the update routine below ensures before
        // it enables the grid.
        selectedItemColumn.setDataTypes(dataItemTypeList.getValues());
    }
    
    public void actionUpdateSetDataTypes(SimpleWidgetAction<Collection<ItemType>> action)
    {
        // default to the first item column when none is selected yet
        if (selectedItemColumn == null)
        {
            OLAP2DDataSink settings = getSink();
            if (settings != null)
            {
                ColumnDefinition[] colSettingsArr = settings.getItemColumns();
                // A missing or empty item-column array leaves the selection null, which disables
                // the grid below.
                if (colSettingsArr != null && colSettingsArr.length > 0)
                {
                    selectedItemColumn = colSettingsArr[0];
                }
            }
        }
        
        if (selectedItemColumn == null)
        {
            action.setEnabled(false);
        }
        else
        {
            action.setEnabled(true);
            // Ticks the types already stored on the selected column.
            action.setCurrentValue(selectedItemColumn.getDataTypes());
        }
    }

    public Collection< ? extends Collection<ItemType>> actionGetOptionsSetDataTypes()
    {
        // The grid gets one option set that holds every item type, so each type appears as a
        // single choice.
        return CollectionUtilities.singletonList(ItemType.cItemTypes);
    }
    
    /**
     * Render the column names and data types
     *
     */
    private class ColumnItemDataTypeRenderer extends JPanel implements ListCellRenderer, SubxLayoutConstants
    {

        /**
         * Builds one reusable row: the name label is fixed to sColumnNameWidth pixels at the left,
         * and the types label takes the rest, starting 3 pixels to its right.
         */
        ColumnItemDataTypeRenderer()
        {
            super();
            
            SubxLayout layout = new SubxLayout();
            setLayout(layout);
            
            columnNameLabel = new JLabel();
            importTypesLabel = new JLabel();
            
            // Alpha 0 makes the label backgrounds fully transparent, so the panel's own selection
            // colour shows behind both labels.
            columnNameLabel.setBackground(new Color(1,1,1,0));
            importTypesLabel.setBackground(new Color(1,1,1,0));
           
            add(columnNameLabel, "columnName");//$NON-NLS-1$
            add(importTypesLabel, "importTypes");//$NON-NLS-1$

            layout.addConstraint("columnName", cLeft, "_container", cLeft);//$NON-NLS-1$//$NON-NLS-2$
            layout.addConstraint("columnName", cTop, "_container", cTop);//$NON-NLS-1$//$NON-NLS-2$
            layout.addConstraint("columnName", cWidth, sColumnNameWidth);//$NON-NLS-1$
            
            layout.addConstraint("importTypes", cLeft, "columnName", cRight, 3);//$NON-NLS-1$//$NON-NLS-2$
            layout.addConstraint("importTypes", cTop, "columnName", cTop);//$NON-NLS-1$//$NON-NLS-2$
            layout.addConstraint("importTypes", cRight, "_container", cRight);//$NON-NLS-1$//$NON-NLS-2$
            
        }
        
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            // Draws a gray vertical divider at x = sColumnNameWidth over the full row height,
            // separating the name from the types.
            g.setColor(Color.gray);
            g.drawLine(sColumnNameWidth, 0, sColumnNameWidth, getHeight());
        }
        
        public Component getListCellRendererComponent(
                JList list, 
                Object value,            // value to display
                int index,               // cell index
                boolean isSelected,      // is the cell selected
                boolean cellHasFocus)    // the list and the cell have the focus
        {
            // Every list value is a ColumnDefinition. The same panel is returned for every cell,
            // so all of its state is reset on each call.
            ColumnDefinition column = (ColumnDefinition)value;
            columnNameLabel.setText(column.getName());
            // The StringBuffer is shared across cells, so it is emptied before getDataTypesList
            // fills it for this column.
            buffer.setLength(0);
            importTypesLabel.setText(column.getDataTypesList(buffer));
            
            if (isSelected) {
                // Selection colours come from the list, whose selection background the pane set to
                // ColorUtilities.cSelectedColor.
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());

            // Opaque, so the background chosen above is actually painted.
            setOpaque(true);
            
            return this;
            
        }
        
        JLabel columnNameLabel;
        JLabel importTypesLabel;
        StringBuffer buffer = new StringBuffer();
    }

    public WizardPane[] getAllNextPanes()
    {
        // Only one following pane exists: the extra categories pane created together with this
        // pane.
        return new WizardPane[]{ multiExistingPane}; 
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.ui.api.wizard.WizardPane#getNextPane()
     */
    public WizardPane getNextPane()
    {
        // no further pane when the source is not updatable and no existing matrix is targeted
        if (getWizardContext() != null
            && getWizardContext().getSource() != null
            && ! getWizardContext().getSource().isUpdatable()
            && ! getSink().isExistingMatrix())
        {
            return null;
        }
        
        // If the wizard context or its source is missing, the check is skipped and the extra
        // categories pane still follows.
        return multiExistingPane;
    }

    
    public void willTransitionTo(boolean aForward) {
        // refresh the list's action before transitioning
        list.getInspectorAction().update();
        super.willTransitionTo(aForward);
    }
    
}
