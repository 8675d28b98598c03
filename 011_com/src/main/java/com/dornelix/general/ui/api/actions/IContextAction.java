package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * A IContextAction is an action that lives in an IActionContext. It is generally used for acting on the data in the
 * context. For example, a OpenImageFileAction would get the windowed parent and then use that as the parent window of
 * a JFileChooser to select the file to open.
 */
public interface IContextAction extends IContextUpdatableAction {

    /**
     * This runs the action in the current ActionContext
     * @param context the ActionContext to run the action in
     * @param event the Event that started the call
     */
    void performAction(IActionContext context, XActionEvent event);
}
