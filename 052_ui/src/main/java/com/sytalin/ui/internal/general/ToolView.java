/*
 * Docks an IToolPane in the model frame as a docking View. The pane's content is wrapped in a
 * padded panel. A docking listener keeps the model frame's action context in step with the view:
 * showing or restoring the view refreshes the context, and focusing it makes the pane current.
 * Closing clears the current context if the pane held it. Focus-change events are fired inside the
 * frame's session context.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.view.IToolPane;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.iapi.role.RoleUtilities;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

public class ToolView extends View {
    private ModelFrame modelFrame;
    private String hint;
    private IToolPane toolPane;

    public ToolView(String title, Icon icon, IToolPane toolPane, ModelFrame modelFrame, String hint) {
        // The pane's content is wrapped in a bordered panel, which getComponent later unwraps.
        super(title, icon, wrap(toolPane.getContentPane()));
        
        this.toolPane = toolPane;
        this.modelFrame = modelFrame;
        this.hint = hint;
        
        addListener(new DockingWindowAdapter() {

            @Override
            public void windowShown(DockingWindow window) {
                ToolView.this.modelFrame.actionContextChanged();
            }

            @Override
            public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
                // The pane becomes current only when this view gained focus and the pane can act
                // as an action-context child.
                if (focusedView == ToolView.this && ToolView.this.toolPane instanceof IActionContextChild)
                    ToolView.this.modelFrame.setCurrentContext((IActionContextChild) ToolView.this.toolPane);
            }
            
            @Override
            public void windowHidden(DockingWindow window) {
                // onHide runs both when the window is hidden and when it starts closing.
                ToolView.this.toolPane.onHide();
            }

            @Override
            public void windowClosing(DockingWindow window) {
                ToolView.this.toolPane.onHide();
            }

            @Override
            public void windowClosed(DockingWindow window) {
                // Compares against the tool pane itself. A closing view that was current
                // clears the context; otherwise listeners are only refreshed.
                if (ToolView.this.modelFrame.getCurrentContext() == ToolView.this.toolPane)
                    ToolView.this.modelFrame.setCurrentContext(null);
                else
                    ToolView.this.modelFrame.actionContextChanged();
            }

        });
    }
    
    public String getHint() {
        return hint;
    }
    
    private static JPanel wrap(Component c) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(c, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        return panel;
    }
    
    /**
     * Returns the tool pane's own component, the only child of the wrapper panel built by wrap,
     * rather than the wrapper itself.
     */
    @Override
    public Component getComponent() {
        return ((JPanel) super.getComponent()).getComponent(0);
    }
    
    @Override 
    public void restore() {
        super.restore();
        
        // Restoring from a minimised or maximised state changes what is on screen, so the frame's
        // context listeners are refreshed.
        modelFrame.actionContextChanged();
    }
    
    public IToolPane getToolPane() {
        return toolPane;
    }
    
    public boolean canShowTool() {
        return toolPane.canShow(modelFrame);
    }
    
    /**
     * Listeners are run inside the model frame's session context rather than whatever context the
     * docking framework calls from.
     */
    @Override
    protected void fireViewFocusChanged(final View previouslyFocusedView, final View focusedView) {
        RoleUtilities.runInSessionContext(modelFrame, new Runnable () {

            public void run() {
                ToolView.super.fireViewFocusChanged(previouslyFocusedView, focusedView);
            }});
    }
}
