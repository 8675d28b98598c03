/*
 * Checkbox action that shows or hides a named tool pane on the current document frame. Its
 * configuration sets the pane name and three flags, update decides visibility from the edition and
 * application kind, and getValue and setValue pass the pane name to the frame.
 */
package com.sytalin.ui.iapi.actions;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

public class ShowToolPaneAction extends AbstractBooleanSytalinDocAction {
    
    protected String toolPaneName;
    private boolean alwaysTrue;
    private boolean proOnly;
    private boolean canShowInViewer;
    
    public ShowToolPaneAction() {
        // The pane name stays null unless setup later supplies a "tool-name" entry.
        this(null);
    }
    
    public ShowToolPaneAction(String toolPaneName) {
        this.toolPaneName = toolPaneName;
    }

    @Override
    public void setup(XAction action, Map<String, Object> config) throws ConfigurationException {
        super.setup(action, config);
        // A missing "tool-name" entry keeps the name given to the constructor.
        if (config.get("tool-name") != null) {
            toolPaneName = (String) config.get("tool-name");
        }
        // Each flag is true only for the exact string "true"; a missing key or any other value
        // gives false.
        alwaysTrue = "true".equals(config.get("show"));
        proOnly = "true".equals(config.get("pro"));
        canShowInViewer = "true".equals(config.get("viewer"));
    }

    @Override
    public void update(XAction action, IActionContext context) {
        // Hidden when the action is "pro" and the edition is not Professional or Plus, or when the
        // application is the viewer and "viewer" was not set; for example, pro=true in a Plus
        // edition that is not the viewer shows the action.
        boolean visible = (!proOnly || Application.instance().isProfessionalOrPlusEdition()) &&
                (canShowInViewer || !Application.instance().isViewerApplication());
        action.setVisible(visible);
        super.update(action, context);
    }

    @Override
    public Boolean getValue(IActionContext context) {
        QInternalModelDocumentFrame target = getTarget(context);
        // With no frame the action reads as unchecked.
        return target != null ? target.isToolPaneShowing(toolPaneName) : false;
    }

    @Override
    public void setValue(IActionContext context, Boolean value) {
        QInternalModelDocumentFrame target = getTarget(context);
        // Needs a non-null frame; with "show" set, the pane is always shown, even when value is
        // false.
        target.setToolPaneShowing(alwaysTrue || value, toolPaneName);
    }

    public boolean runInTransaction() {
        return false;
    }

    public boolean runSynchronously() {
        return true;
    }
}
