package com.sytalin.ui.api.general;

import java.awt.Component;

import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.actions.SytalinActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public interface QActionUtils
{
    /**
     * Singleton taken from SytalinActionUtils.instance when this interface is initialised.
     */
    public static final QActionUtils cInstance = SytalinActionUtils.instance;

    /**
     * Returns the ModelDocumentFrame for the given context, or null if it does not have one or it is not a valid
     * ModelDocumentFrame.
     */
    public QModelDocumentFrame getModelFrame(IActionContext context);

    public QApplicationUI getApplication();

    /**
     * A component to parent dialogs on: the context's own component, else its model frame, else
     * the application's parent frame.
     */
    public Component getComponent(IActionContext context);
}
