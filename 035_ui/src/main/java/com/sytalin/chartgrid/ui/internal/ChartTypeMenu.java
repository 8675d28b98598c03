/*
 * A toolbar pull-down whose popup is a grid of chart-type icons, five per row. configure builds it
 * from the registered renderer factories in sorted order, followed by a template button and blank
 * padding labels. listData and chartTypes run in parallel by index: each factory's type comes
 * first, then null for the template cell. Padding labels have no chartTypes entry and no tooltip.
 * Hovering selects cells that carry a tooltip. Clicking a chart type sets it on the wrapped insert
 * action, fires the button, then clears it again, while clicking the template cell runs the
 * create-from-template action if templates exist.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;
import com.sytalin.chartgrid.ui.iapi.charttemplate.CreateChartFromTemplate;
import com.sytalin.chartgrid.ui.internal.actions.IInsertChartAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ChartTypeMenu extends InspectorToolBarPulldownButton
{
    private List<IChartType> chartTypes;
    private JList chartTypeList;
    private Vector<JLabel> listData;
    private IActionContext context;
    /**
     * The template label is marked with this name so the cell renderer can find it and enable it
     * only while templates exist.
     */
    private static final String cTemplatesLabel = "templates";

    @Override
    public void configure(Map<String,Object> config, IActionContext context)
    {
    	super.configure(config, context);
        this.context = context;
        popup = new JPopupMenu();

        JPanel panel = new JPanel();

        ChartTypeUIRegistry registry = ChartTypeUIRegistry.instance();

        panel.setBackground(Color.white);

        int dummyCount = 0;

        listData = new Vector<JLabel>();

        int maxWidth = 0;
        int maxHeight = 0;

        chartTypes = new ArrayList<IChartType>();

        // The TreeSet orders the factories by their natural ordering and drops any that compare as
        // equal.
        Collection<IChartRendererFactory> types = new TreeSet<IChartRendererFactory>(registry.getAllEntries());

        // Blank labels pad the cells (types plus the template button) to a multiple of five. With
        // 7 types, 8 % 5 is 3, so 2 blanks are added, for 10 cells.
        dummyCount = 5 - ((types.size() + 1) % 5);
        // With 7 types this gives 7/5 + 1 = 2 rows.
        int rows = (types.size() / 5) + 1;

        for (IChartRendererFactory renderer : types)
        {
            JLabel l = new JLabel(renderer.getIcon());
            l.setToolTipText(renderer.getType().getLabel());
            chartTypes.add(renderer.getType());
            // The largest icon width and height across all factories set the fixed cell size and
            // the popup size.
            maxWidth = (renderer.getIcon().getIconWidth() > maxWidth) ? renderer.getIcon().getIconWidth() : maxWidth;
            maxHeight = (renderer.getIcon().getIconHeight() > maxHeight) ? renderer.getIcon().getIconHeight() : maxHeight;
            listData.add(l);
        }

        JLabel l = new JLabel(Images.instance().getIcon("ChartTemplate_Button.png"));

        l.setName(cTemplatesLabel);
        l.setToolTipText(Messages.getString("ChartTypeMenu_CreateFromTemplateToolTip"));  //$NON-NLS-1$

        listData.add(l);
        // The null placeholder keeps chartTypes aligned with listData at the template cell's
        // index; the mouse listener reads null as the template button.
        chartTypes.add(null);

        for (int i = 0; i < dummyCount; i++)
            listData.add(new JLabel());


        if (listData.size() > 0)
        {

            // The width is five cells of the widest icon plus 10, and the height is rows times the
            // tallest icon plus 12. With 32-pixel icons and 2 rows, that is 210 by 88.
            int width = (5 * (maxWidth + 10));
            int height = (rows * (maxHeight + 12));

            chartTypeList = new JList();

            chartTypeList.setPreferredSize(new Dimension(width,height));
            chartTypeList.setCellRenderer(new ChartTypeCellRenderer());
            chartTypeList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            chartTypeList.setVisibleRowCount(rows);
            chartTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            chartTypeList.setListData(listData);
            chartTypeList.setFixedCellWidth(maxWidth + 10);
            chartTypeList.setFixedCellHeight(maxHeight + 10);
            // Two separate instances of the same listener class handle hover (motion) and clicks.
            chartTypeList.addMouseMotionListener(new ListMouseListener());
            chartTypeList.addMouseListener(new ListMouseListener());

            panel.add(chartTypeList);

            panel.setPreferredSize(new Dimension(width,height));
            popup.setAlignmentX(JPopupMenu.CENTER_ALIGNMENT);
            popup.add(panel);
        }
    }

    /**
     * The renderer returns the stored JLabel itself as the cell component rather than configuring
     * this label. Each paint re-checks template availability for the template cell. Only an
     * enabled cell with a tooltip gets the blue-and-black border when selected; every other cell
     * has its border cleared.
     */
    private class ChartTypeCellRenderer extends JLabel implements ListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                JLabel l = (JLabel)value;

                if (l != null && cTemplatesLabel.equals(l.getName()))
                {
                    l.setEnabled(hasTemplates());
                }

                if (isSelected && l.getToolTipText() != null && l.isEnabled())
                    l.setBorder(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createLineBorder(Color.blue),
                                BorderFactory.createLineBorder(Color.black) ));
                else
                    l.setBorder(null);

                return l;
            }
    }

    PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only a Boolean "CurrentValue" change is mirrored onto the button's selected state;
            // other properties are ignored.
            if (evt.getPropertyName().equals("CurrentValue") && (evt.getNewValue() instanceof Boolean)) //$NON-NLS-1$
            {
                setSelected((Boolean)evt.getNewValue());
            }
        }
    };

    @Override
    public void setAction(Action action)
    {
        // The listener is moved from the old action to the new one, so only the current action
        // drives the selected state.
        if (getAction() != null) getAction().removePropertyChangeListener(propertyChangeListener);
        super.setAction(action);
        if (getAction() != null) getAction().addPropertyChangeListener(propertyChangeListener);
    }


    private boolean hasTemplates()
    {
        return ChartTemplatesData.hasTemplates();
    }

    private class ListMouseListener extends MouseAdapter
    {
        @Override
        public void mouseMoved(MouseEvent e)
        {
            JList list = (JList) e.getSource();
            int locationToIndex = list.locationToIndex(e.getPoint());
            JLabel l = listData.get(locationToIndex);
            // Blank padding labels have no tooltip, so hovering over them never selects them.
            if (l.getToolTipText() != null)
                list.setSelectedIndex(locationToIndex);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            JList list = (JList) e.getSource();
            int locationToIndex = list.locationToIndex(e.getPoint());
            JLabel l = listData.get(locationToIndex);

            if (l.getToolTipText() != null)
            {
                // The chart type is read from the list's selected index, which the hover handler
                // set, not from the clicked index directly.
                if (chartTypes.get(chartTypeList.getSelectedIndex()) == null)
                {
                    // Without templates the click is ignored and the popup stays open.
                    if (hasTemplates())
                    {
                        popup.setVisible(false);
                        CreateChartFromTemplate action = new CreateChartFromTemplate();
                        action.performAction(context, null);
                    }
                }
                else
                {
                    // The type is resolved again through the registry by its type key before it is
                    // set on the insert action that the inspector action wraps.
                    IChartType chartType = IChartType.cRegistry.getChartType(chartTypes.get(chartTypeList.getSelectedIndex()).getType());
                    IInsertChartAction action = (IInsertChartAction)((ContextActionWrapper<?>)getInspectorAction()).getWrappedAction();
                    action.setChartType(chartType);
                    chartTypeList.clearSelection();
                    popup.setVisible(false);
                    WidgetAdapter.fireAction(ChartTypeMenu.this);
                    // The chart type is set only for the duration of the fire, so later fires from
                    // the button itself carry no preset type.
                    action.setChartType(null);
                }
            }
        }
    }
}
