/*
 * Extends the base spreadsheet grid renderer with interactive behaviour. It repaints the grid when
 * matrix cells change. It rebuilds its renderer and editor chains when the renderer or editor
 * extension registries change. It routes mouse presses and edit requests to the registered body
 * cell editors. A projection must be set with wire, and the listeners and editing methods go
 * through context, so setContext must also be called first. Before editors see a cell,
 * setupCellContext fills the shared cellContext for it, and the focused cell is painted with the
 * editor chain instead of the renderer chain.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.ValidationException;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.iapi.spreadsheet.QGridRendererContext;
import com.sytalin.render.internal.spreadsheet.CellRenderContext;
import com.sytalin.render.internal.spreadsheet.SpreadsheetGridRenderer;
import com.sytalin.ui.api.grid.render.CellEditorExtensionManager;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.swing.SOptionPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;

public class SpreadsheetGridUIRenderer extends SpreadsheetGridRenderer
    implements QMatrixGridComponent.Renderer<QFullProjection>
{
  /**
   * Body editors from the extension manager, in the order they are tried; replaced on every
   * updateRenderers call.
   */
  protected List<ICellEditor<QTableCellContext>> editors;
  /**
   * Chain built over editors; getRenderChain uses it in place of rendererChain for the focused
   * cell.
   */
  protected RenderChain editorChain;
  protected QMatrixGridComponent.QRendererContext context;
  protected QMatrix.CellListener cellListener;
  CellRendererExtensionManager.Listener rendererExtensionListener;
  CellEditorExtensionManager.Listener editorExtensionListener;

  protected void createListener() {
    cellListener = new QMatrix.CellListenerAdapter() {
      // Nesting depth of batch updates. While above zero, single-cell and range notifications are
      // ignored, and one full repaint happens when the outermost batch ends; for example, two
      // nested begins give 2, the first end leaves 1 with no repaint, and the second end reaches 0
      // and repaints.
      int batch;
      public void cellChanged(QMatrix sender, XCoordinate location) {
        if (batch == 0) {
          // Only cells on the visible page are repainted, and a location that maps to no cell is
          // skipped.
          if (projection.isPageShowing(location)) {
            RowColumn rc = projection.getCellForLocation(location);
            if (rc != null) context.repaint(rc.row, rc.column);
          }
        }
      }
      // Range changes trigger a full repaint rather than per-cell repaints.
      public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
        if (batch == 0) context.repaint();
      }
      public void batchUpdateWillBegin(QMatrix sender) { batch++; }
      public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
        batch--; if (batch == 0) context.repaint();
      }
    };

    // Both extension listeners rebuild the chains and repaint, so a newly registered renderer or
    // editor takes effect at once.
    rendererExtensionListener = __ -> {
      updateRenderers();
      context.repaint();
    };

    editorExtensionListener = __ -> {
      updateRenderers();
      context.repaint();
    };
  }

  /**
   * Listeners are created before registering so the fields are not null when handed to the
   * registries; updateRenderers fills editors and editorChain so mousePressed and getEditor can
   * iterate them.
   */
  public SpreadsheetGridUIRenderer() {
    createListener();
    CellRendererExtensionManager.instance().addListener(rendererExtensionListener);
    CellEditorExtensionManager.instance().addListener(editorExtensionListener);
    updateRenderers();
  }

  @Override
  public SpreadsheetGridUIRenderer createCopy() {
    // The copy shares this projection but gets its own cell context through wire; context is not
    // copied and must be set on the copy separately.
    SpreadsheetGridUIRenderer clone = new SpreadsheetGridUIRenderer();
    clone.wire(projection);
    return clone;
  }

  @Override
  public void mousePressed(MouseEvent e, QEditContext editContext) {
    if (!editors.isEmpty()) {
      Point p = e.getPoint();
      // Converts the press point to a grid cell, then prepares the cell context as hovered, not
      // editing and not printing.
      int row = context.getRow(p.y);
      int column = context.getColumn(p.x);
      Rectangle rect = context.getBounds(row, column);
      setupCellContext(row, column, false, false, true);
      boolean handled = false;
      // Editors are tried in order until one reports the press handled, and the event is consumed
      // only in that case.
      for (Iterator<ICellEditor<QTableCellContext>> iterator = editors.iterator(); iterator.hasNext() && !handled;) 
        handled = iterator.next().handleMousePressed(e, cellContext, editContext, rect);
      if (handled) e.consume();
    }
  }

  public void wire(QFullProjection projection) {
    this.projection = (QInternalFullProjection)projection;
    // A new cell context is bound to each wired projection, so cellContext reads from the current
    // projection.
    cellContext = new CellRenderContext(this.projection);
  }

  public void unwire() {
    // cellContext is kept; until wire is called again, getHighlighter returns null and
    // setHighlighter does nothing.
    projection = null;
  }

  public void setHighlighter(ICellHighlighter highlighter) {
    // The highlighter is stored as a property of the projection, not in this renderer, and a
    // repaint happens only when the value actually changes.
    if (projection != null && !Objects.equals(getHighlighter(), highlighter)) {
      projection.set(ICellHighlighter.HIGHLIGHTER, highlighter);
      context.repaint();
    }
  }

  public ICellHighlighter getHighlighter() {
    return projection == null ? null : projection.get(ICellHighlighter.HIGHLIGHTER);
  }

  public void setContext(QGridRendererContext context) {
    super.setContext(context);
    // Kept as the narrower type so repaint, hit testing and selection queries are available.
    this.context = (QMatrixGridComponent.QRendererContext)context;
  }

  protected void setupCellContext(int row, int column, boolean printing, boolean editing, boolean hovered) {
    super.setupCellContext(row, column, printing, editing, hovered);

    cellContext.hovered = hovered;

    QInternalProjectionRange selection = context.getProjectionSelection();
    cellContext.setSelection(selection);
    if (!printing) {
      // Selected and focused flags are set only when painting to screen with selection painting
      // on; printing or hidden selection clears both.
      if (selection != null && context.isPaintingSelection()) {
        cellContext.selected = selection.contains(row, column);
        cellContext.focused = selection.isTargetCell(row, column);
      } else {
        cellContext.selected = false;
        cellContext.focused = false;
      }
    } else {
      cellContext.selected = false;
      cellContext.focused = false;
    }

    // highlight info
    if (!printing && getHighlighter() != null) {
      // The highlighter is asked with the underlying coordinate of the cell, and highlit is true
      // only when it returns a paint.
      cellContext.highlitPaint = getHighlighter().getCellBackgroundHighlightPaint(projection.getCoordinateAt(row, column));
      cellContext.highlit = cellContext.getHighlitPaint() != null;
    } else {
      cellContext.highlit = false;
    }
  }

  public IEditor getEditor(int row, int column, InputEvent event, QEditContext editContext) {
    boolean semiModal = false;
    // Editing is refused while the model frame of the component shows a semi-modal dialog; a
    // component with no model frame is not blocked.
    if ( ModelFrame.getModelFrameFor(editContext.getComponent()) != null)
    {
      semiModal = ModelFrame.getModelFrameFor(editContext.getComponent()).isShowingSemiModalDialog();
    }
    
    // Calculated cells never get an editor. Editors are asked in order until one returns a
    // component, and the loop also stops once the triggering event is consumed; a null event lets
    // every editor be asked. Returns null when none applies.
    if (!projection.isCellCalculated(row, column) && !semiModal) {
      Iterator<ICellEditor<QTableCellContext>> iterator = editors.iterator();
      setupCellContext(row, column, false, true, false);
      while (iterator.hasNext() && (event == null || !event.isConsumed())) {
        ICellEditor<QTableCellContext> cellEditor = iterator.next();
        IEditor editor = cellEditor.getEditorComponent(event, cellContext, editContext);
        if (editor != null) return editor;
      }
    }

    return null;
  }

  protected RenderChain getRenderChain(CellRenderContext cellContext) {
    return cellContext.focused ? editorChain : rendererChain;
  }

  @Override
  public <V> V getProperty(int row, int column, XAnonymousProperty<V> key) {
    // Properties live on the matrix cell behind the grid position, not on the projection.
    return projection.getMatrix().getCellProperty(projection.getCellAt(row, column), key);
  }

  @Override
  public <V> void setProperty(int row, int col, XAnonymousProperty<V> key, V value) {
    projection.getMatrix().setCellProperty(projection.getCellAt(row, col), key, value);
  }

  @Override
  public void setValue(int row, int col, Object value) {
    // QValue instances are set directly; any other value is turned into text with toString and
    // parsed as formatted input, so it must be non-null.
    if (value instanceof QValue) projection.setCellValue((QValue)value, row, col);
    else {
      try {
        projection.setFormattedValueAt(value.toString(), row, col, false);
      } catch (ValidationException e) {
        // A validation failure is shown as an error dialog, then turned into
        // OperationCanceledException so the caller abandons the edit.
        SOptionPane.showMessageDialog(context.getComponent(), e.getMessage(), Messages.getString("SpreadsheetGridRenderer_ConstraintValidationFailedTitle"), JOptionPane.ERROR_MESSAGE);
        throw new OperationCanceledException();
      }
    }
  }

  @Override
  protected void updateRenderers() {
    // The superclass rebuilds its renderer chain first; then the current body editors are fetched
    // and a fresh editorChain is built over them.
    super.updateRenderers();

    editors = CellEditorExtensionManager.instance().getEditors(CellEditorExtensionManager.EditorType.BODY);
    editorChain = new RenderChain(this, editors);
  }

}
