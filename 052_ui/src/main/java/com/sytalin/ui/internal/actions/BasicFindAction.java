/*
 * Shows the basic find banner at the bottom of a model frame, creating it on first use.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.find.BasicFindPanel;
import com.sytalin.ui.internal.general.ModelFrame;

import javax.swing.JComponent;

public class BasicFindAction extends AbstractSytalinDocAction {
    protected BasicFindPanel getFindPanel(ModelFrame cFrame) {
        // An existing banner of another type is replaced by a new find panel, while an existing
        // find panel is reused.
        JComponent comp = cFrame.getBottomBannerComponent();
        if(comp instanceof BasicFindPanel) {
            return (BasicFindPanel) comp;
        } else {
            BasicFindPanel newComp = new BasicFindPanel(cFrame);
            cFrame.setBottomBannerComponent(newComp);
            return newComp;
        }
    }

    @Override
    public void performAction(ModelFrame cFrame) {
        getFindPanel(cFrame).setCollapsed(false);
    }
}
