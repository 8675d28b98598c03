package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Base class for script actions. Makes sure there is a frame and that the frame
 * can maintain script libraries.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractScriptsAction extends AbstractContextAction {

    /**
     * Enabled only with a model frame in the context and a script manager that can manage scripts.
     */
    @Override
    protected boolean isEnabled(IActionContext context) {
        if (!super.isEnabled(context) || context.getInterface(QModelDocumentFrame.class) == null
                || getScriptManager(context) == null || !getScriptManager(context).canManageScripts()) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param context
     * @return the script manager for the context
     */
    protected static QInternalScriptManager getScriptManager(IAdaptable context) {
        return QInternalScriptManager.Utilities.getScriptManager(context);
    }
}
