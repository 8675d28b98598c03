/*
 * Opens the advanced find tool pane and carries over the search text from the basic find banner.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.actions.ShowToolPaneAction;
import com.sytalin.ui.iapi.find.AdvancedFindToolPane;
import com.sytalin.ui.iapi.find.BasicFindPanel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JComponent;

public class AdvancedFindAction extends ShowToolPaneAction {
    public static void showAdvancedPanel(ModelFrame cFrame) {
        // The banner is read first; a basic find panel found there is collapsed once its text is
        // copied.
        JComponent topComp = cFrame.getBottomBannerComponent();

        AdvancedFindToolPane find = (AdvancedFindToolPane) cFrame.setToolPaneShowing(true, "advanced-find");

        if (topComp instanceof BasicFindPanel) {
            BasicFindPanel basic = (BasicFindPanel) topComp;
            // Text is copied only from an expanded panel with non-empty text; leftover text in a
            // collapsed panel is ignored.
            if (!basic.isCollapsed() && basic.getSearchText() != null && !basic.getSearchText().isEmpty()) {
                find.setSearchText(basic.getSearchText());
            }
            basic.setCollapsed(true);
        }
        find.focusSearchBox();
    }

    public AdvancedFindAction() {
        super("advanced-find");
    }

    @Override
    public void setValue(IActionContext cContext, Boolean value) {
        ModelFrame cFrame = (ModelFrame) this.getTarget(cContext);
        // Showing goes through the text hand-over, while hiding is left to the base tool pane
        // action.
        if (value) {
            showAdvancedPanel(cFrame);
        } else {
            super.setValue(cContext, value);
        }
    }
}
