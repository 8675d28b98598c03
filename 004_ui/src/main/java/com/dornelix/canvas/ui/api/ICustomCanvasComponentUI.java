package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.ICustomCanvasComponent;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ICustomCanvasComponentUI 
{
    public interface XCustomCanvasComponentUIParent
    {
        XCanvasUI getCanvasUI();
        XCanvasParentUI getParent();
    }

    /**
     * The parent gives this component access to both the top-level canvas UI and its direct parent
     * UI.
     */
    void setParent(XCustomCanvasComponentUIParent parent);
    JComponent getComponent();
    Icon getIcon();

    /**
     * wire binds this view to its model and unwire releases it, so calls come in pairs.
     */
    void wire(ICustomCanvasComponent model);
    void unwire();

    /**
     * addNotify and removeNotify follow the add and remove cycle of the hosting parent UI.
     */
    void addNotify();
    void removeNotify();

    /**
     * A layout double-click occurs when the user double-clicks
     * on a component in layout mode.  Implementations should
     * return true if they respond to this action, false otherwise.
     * Depending on the result, a default action may be performed.
     * @param e
     * @return
     */
    boolean processLayoutDoubleClick(MouseEvent e);

}
