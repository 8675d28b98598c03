/*
 * Context action that removes the solver configuration property from the single selected cell. It
 * is enabled only when that cell has one, and it does not need a model document, so doc may be
 * null here.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;

import java.util.Optional;

public class ClearSolverConfigurationAction extends AbstractConfigurationAction
   {
  @Override
  protected boolean requiresModelDocument()
     {
    return false;
     }

  @Override
  protected boolean isEnabled(Optional<QInternalSolverConfiguration.Immutable> config)
     {
    return config.isPresent();
     }

  @Override
  public void performAction(QCell cell, Optional<QInternalSolverConfiguration.Immutable> config, QModelDocument doc)
     {
    // Setting the property to null removes it. The guard means nothing is written when no
    // configuration is stored.
    config.ifPresent(c -> cell.setCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY, null));
     }

   }
