/*
 * A tool-bar pull-down button that shows one selected tool out of a list of Boolean actions.
 * configure builds the list, makes the first entry current, installs a ToolsAction that mirrors
 * the current action's icon, name, tooltip, enabled state and value, and creates a ToolsPopup
 * driven by a PopupAction. Picking an entry in the popup goes through setCurrentAction, which
 * refreshes ToolsAction and hides the popup, and then fires the button.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;
import com.dornelix.general.ui.iapi.widgets.PalettePopup;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Representation of a tool button.  When pushed the tool button either
 * toggles a single action or displays a group of actions that can be
 * selected.
 */
public class ToolButton extends InspectorToolBarPulldownButton
{
  private class ToolsAction extends AbstractSwingContextAction<Object>
    {

        /**
         * Starts null and is filled by _updateAction, so this action must be updated once before
         * it is performed.
         */
        private AbstractSwingContextAction<Boolean> displayedAction;
        
        @Override
        protected void performAction(ActionEvent e)
        {
            displayedAction.actionPerformed(e);
        }

        @Override
        protected void _updateAction() 
        {
            // Identity comparison: the button's look is copied only when a different action has
            // become current, not on every refresh.
            if (displayedAction != ToolButton.this.currentAction) {
                displayedAction = ToolButton.this.currentAction;
                
                setIcon(displayedAction.getIcon());
                setTooltip(displayedAction.getTooltip());
                setName(displayedAction.getName());
                ToolButton.this.updateIcon();
            }
            displayedAction.update();
            
            setEnabled(displayedAction.isEnabled());
            setCurrentValue(displayedAction.getCurrentValue());            
        }

        @Override
        public boolean runInTransaction()
        {
            return false;
        }

        @Override
        public boolean runSynchronously()
        {
            return true;
        }        
    }
    
    private class PopupAction extends AbstractWidgetAction<Object>
    {

        @Override
        protected void performAction(IWidget<Object> widget)
        {
            // castClass lets the raw AbstractSwingContextAction class stand for the generic type,
            // so the widget's value can be adapted to a Boolean action.
            Class<AbstractSwingContextAction<Boolean>> clazz = ObjectUtilities.castClass(AbstractSwingContextAction.class);
            ToolButton.this.setCurrentAction(AdaptableUtilities.getInterface(widget.getValue(), clazz));
            // Runs after setCurrentAction, so the new tool is already current when the button
            // fires.
            WidgetAdapter.fireAction(ToolButton.this);
        }
                
        public Collection<AbstractSwingContextAction<Boolean>> getCurrentOptions() {
            return ToolButton.this.actions;
        }

        @Override
        protected void updateAction()
        {
            setCurrentValue(ToolButton.this.currentAction);            
        }
    }
    
    /**
     * A display list!
     * 
     */
    protected class ToolsPopup extends PalettePopup<Object>
    {
        private AbstractWidgetAction<Object> action;

        public ToolsPopup(AbstractWidgetAction<Object> aAction)
        {
            super();
            this.action = aAction;
            // Seeds the popup action with the tool that is current when the popup is built, so
            // configure must set currentAction before creating it.
            aAction.setCurrentValue(ToolButton.this.currentAction);
        }
        
        @Override
        protected ListCellRenderer getCellRenderer()
        {
            return new ListCellRenderer() {
                // One label is reused for every cell, so each call resets the border, background,
                // icon and tooltip left over from the previous cell.
                JLabel label = new JLabel();
                
                public Component getListCellRendererComponent(
                    JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus)
                {
                    AbstractSwingContextAction<?> action = (AbstractSwingContextAction)value;
                    if (isSelected) {
                        // The 1-pixel line plus 3/5 insets gives 4 pixels vertically and 6
                        // horizontally, the same as the unselected border, so icons do not shift
                        // when the selection moves.
                        label.setBorder(new CompoundBorder(new LineBorder(SubxColors.getArmedMenuItemBorder(), 1), new EmptyBorder(3, 5, 3, 5)));
                        label.setBackground(SubxColors.getArmedMenuItemBackground());
                    }
                    else {
                        label.setBorder(new EmptyBorder(4, 6, 4, 6));
                        label.setBackground(new JPanel().getBackground().brighter());
                    }
                    
                    label.setIcon(action.getIcon());
                    label.setToolTipText(action.getTooltip());
                    label.setOpaque(true);
                    return label;
                }               
            };
        }

        @Override
        protected AbstractInspectorAction<Object> getPopupAction(IWidget<Object> parentWidget)
        {
            return this.action;
        }        
    }
    
    /**
     * Switches the current tool, refreshes the inspector action so ToolsAction can pick up the
     * change, and closes the popup.
     */
    protected void setCurrentAction(AbstractSwingContextAction<Boolean> action)
    {        
        currentAction = action;
        getInspectorAction().update();
        popup.setVisible(false);
    }

    /**
     * Order matters: the action list and currentAction must exist before ToolsPopup is built,
     * because its constructor reads currentAction.
     */
    public void configure(Map<String, Object> aProperties, IActionContext aContext)
    {
        super.configure(aProperties, aContext);

        actions = getActions(aProperties, aContext);
        // getActions must return at least one action, since get(0) throws
        // IndexOutOfBoundsException on an empty list.
        currentAction = actions.get(0);

        AbstractSwingContextAction<Object> toolAction = new ToolsAction(); 
        setInspectorAction(toolAction);
        toolAction.setContext(aContext);
        getInspectorAction().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("CurrentValue")) {
                    // Only Boolean values change the selection; null or any other value leaves it
                    // as it is.
                    if (evt.getNewValue() instanceof Boolean) { 
                        ToolButton.this.setSelected((Boolean)evt.getNewValue());
                    }
                }
            }
        });
                    
        popup = new ToolsPopup(new PopupAction());
        // Optional "heading" property; when it is present, the popup gets one group with that
        // title spanning all actions.
        String heading = (String)aProperties.get(cHeading);
        if (heading != null) {
            ((ToolsPopup)popup).addGroup(heading, actions.size());
        }
    }
    
    protected Icon createDefaultIcon()
    {
        return makeDefaultIcon();
    }

    /**
     * Copies the inspector action's icon into an image created at the icon's width and height and
     * sets that image as the button icon; the action's icon must not be null.
     */
    protected void updateIcon()
    {
        Icon icon = getInspectorAction().getIcon();
        BufferedImage image = newBufferedImage(icon.getIconWidth(), icon.getIconHeight());
        Graphics g = image.getGraphics();
        try {
            icon.paintIcon(null, g, 0, 0);
        }
        finally {
            g.dispose();
        }
        ImageIcon imageIcon = new ImageIcon(image);
        setIcon(imageIcon);
    }
    
    protected List<AbstractSwingContextAction<Boolean>> actions;    
    /**
     * Selected tool; ToolsAction compares it by identity to decide whether to recopy the icon,
     * name and tooltip.
     */
    protected AbstractSwingContextAction<Boolean> currentAction;
    
    private static final String cHeading = "heading";
}
