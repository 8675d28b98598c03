/*
 * Context action that loads the selected cell's stored solver configuration into the solver tool
 * pane for the current document. It is enabled only when a model document is found and the single
 * selected cell has a configuration.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;

import java.util.Optional;

public class LoadSolverConfigurationAction extends AbstractConfigurationAction
   {
  @Override
  protected boolean isEnabled(Optional<QInternalSolverConfiguration.Immutable> config)
     {
    return config.isPresent();
     }

  @Override
  public void performAction(QCell cell, Optional<QInternalSolverConfiguration.Immutable> config, QModelDocument doc)
     {
    config.ifPresent(c -> SolverToolPane.setCurrentConfiguration(doc, c));
     }

  /**
   * Returns false, so this action does not run in a transaction.
   */
  public boolean runInTransaction()
     {
    return false;
     }
   }
