/*
 * Base class for context actions that work on the solver configuration stored as a property on one
 * selected grid cell. Subclasses supply two things: a test on the cell's optional configuration
 * that decides enablement, and the work to run. isEnabled combines that test with an optional
 * check that a model document can be found. performAction looks up the cell, its configuration and
 * the document, then hands all three to the subclass.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Optional;

public abstract class AbstractConfigurationAction extends AbstractContextAction
   {
  /**
   * Gives a cell only when the context exposes a grid selection whose full projection range is a
   * single cell; that cell is the first one from the range's iterator. A missing interface or a
   * multi-cell range gives empty.
   */
  protected Optional<QCell> getSelectedCell(IActionContext context)
     {
    return Optional.ofNullable(context.getInterface(MatrixGridUISelection.class))
      .map(t -> t.getInterface(QInternalFullProjectionCellRange.class))
      .filter(QProjectionCellRange::isSingleCell)
      .map(QInternalFullProjectionRange::getCellIterator)
      .map(CellIterator::next);
     }
  
  protected Optional<QModelDocument> getDocument(IActionContext context)
     {
    return Optional.ofNullable(ActionUtilities.getModelFrame(context))
      .map(QModelDocumentFrame::getModelDocument);
     }
  
  /**
   * Empty when no configuration property is set on the cell.
   */
  protected Optional<QInternalSolverConfiguration.Immutable> getConfig(QCell cell)
     {
    return Optional.ofNullable(cell.getCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY));
     }
  
  protected boolean requiresModelDocument()
     {
    return true;
     }
  
  protected  boolean isEnabled(IActionContext context)
     {
    // With no single cell selected, the subclass test receives an empty Optional, so most
    // subclasses report disabled then. The document check is skipped when requiresModelDocument
    // returns false.
    return (!requiresModelDocument() || getDocument(context).isPresent()) && isEnabled(getSelectedCell(context).flatMap(this::getConfig));
     }

  protected abstract boolean isEnabled(Optional<QInternalSolverConfiguration.Immutable> config);

  public void performAction(IActionContext context, XActionEvent event)
     {
    // Does nothing unless a single cell is selected. The document is passed as null when no model
    // frame is found, so a subclass that waives requiresModelDocument must accept a null document.
    getSelectedCell(context).ifPresent(cell -> performAction(cell, getConfig(cell), getDocument(context).orElse(null)));
     }

  protected abstract void performAction(QCell cell, Optional<QInternalSolverConfiguration.Immutable> config, QModelDocument doc);

   }
