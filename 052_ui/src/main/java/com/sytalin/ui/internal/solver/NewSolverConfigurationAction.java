/*
 * Starts a fresh solver configuration whose objective is the acted-on cell and hands an immutable
 * copy to the document's solver tool pane, asking for that pane to be created and shown. The
 * action is enabled for any cell and runs outside a framework transaction.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;

import java.util.Optional;

public class NewSolverConfigurationAction extends AbstractConfigurationAction {

    @Override
    protected boolean isEnabled(Optional<QInternalSolverConfiguration.Immutable> config) {
        return true;
    }

    @Override
    public void performAction(QCell cell, Optional<QInternalSolverConfiguration.Immutable> config, QModelDocument doc) {
        QInternalSolverConfiguration newConfig = QInternalSolverConfiguration.INTERNAL_FACTORY.create().objectiveCell(cell);
        SolverToolPane.setCurrentConfiguration(doc, newConfig.immutableCopy());
    }

    public boolean runInTransaction() {
        return false;
    }

}
