package com.sytalin.ui.internal.solver;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ShowToolPaneAction;

/**
 * An action to show the solver tool pane.
 */
public class ShowSolverPaneAction extends ShowToolPaneAction {

    /**
     * The solver pane can be shown for any frame.
     */
    @Override
    protected boolean isEnabled(QInternalModelDocumentFrame target) {
        return true;
    }

}
