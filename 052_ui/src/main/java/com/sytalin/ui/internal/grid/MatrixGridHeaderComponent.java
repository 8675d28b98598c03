/*
 * Draws and handles the row or column header of a matrix grid; the constructor flag chooses which
 * one, and the header follows a projection axis. Painting starts in paintOrPrint, which walks the
 * axis with NodePainter; each visible node, item descriptor or collapsed run goes to paintCell,
 * which comes back through paintCellContents to render contexts built from the header and
 * item-descriptor renderer or editor lists. Mouse handling first runs the ResizeRectHit visitor to
 * see whether the pointer is on a cell edge. A press on an edge either starts a ResizeNodeSession
 * drag or, on a double click, runs AutoResizeEdit, which measures cells through setAutoSize and
 * its two sizing visitors. The axis is set by wireToViewLayer and cleared by unwireFromViewLayer,
 * so many methods check it for null first. The shared nodeContext and itemDescriptorContext are
 * filled again by the setup methods before each paint, measure, editor lookup or tooltip.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.ItemVisitor;
import com.sytalin.core.iapi.view.spreadsheet.NodeArea;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.core.iapi.view.spreadsheet.VisitorBailout;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.grid.render.CellEditorExtensionManager;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.iapi.spreadsheet.QHeaderRenderContext;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.render.internal.spreadsheet.ItemDescriptorRenderContext;
import com.sytalin.render.internal.spreadsheet.NodeRenderContext;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxRepaintManager;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * Cells are typed as Object because a header cell is either a QAxisNode or a QItemDescriptor, and
 * most overrides below branch with instanceof on these two types.
 */
public class MatrixGridHeaderComponent extends AbstractCellComponent<Object> implements QHeaderRenderContext {
  /**
   * Loads the renderer and editor lists for header nodes and item descriptors and builds one paint
   * context and one edit context for each kind. The axis field is still null here, so
   * getHeaderAxis passes 0 to all four contexts; wireToViewLayer later rebuilds only the two node
   * contexts with the real value. The two listeners registered at the end swap in new lists and
   * repaint when the extension managers change.
   */
  public MatrixGridHeaderComponent(MatrixGridComponent<?> s, boolean isColumns) {
    super(s);
    this.isColumnHeader = isColumns;
    renderers = CellRendererExtensionManager.instance().getRenderers(CellRendererExtensionManager.RendererType.HEADER);
    editors = CellEditorExtensionManager.instance().getEditors(CellEditorExtensionManager.EditorType.HEADER);
    descriptorRenderers = CellRendererExtensionManager.instance().getRenderers(CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR);
    descriptorEditors = CellEditorExtensionManager.instance().getEditors(CellEditorExtensionManager.EditorType.ITEM_DESCRIPTOR);
    paintContext = new MatrixGridRenderContext(renderers, this, getHeaderAxis());
    editContext = new MatrixGridRenderContext(editors, this, getHeaderAxis());
    descriptorPaintContext = new MatrixGridDescriptorRenderContext(descriptorRenderers, this, getHeaderAxis());
    descriptorEditContext = new MatrixGridDescriptorRenderContext(descriptorEditors, this, getHeaderAxis());
    nodeContext = new NodeRenderContext();
    itemDescriptorContext = new ItemDescriptorRenderContext();
    // Runs the base refresh; at construction no resize session exists yet, so nothing is ended.
    sheetChanged();
    CellRendererExtensionManager.instance().addListener(rendererListener);
    CellEditorExtensionManager.instance().addListener(editorListener);
  }

  /**
   * The width and height come from the axis totals plus the extraSize kept by the base class,
   * which the resize session grows with forceSize and resets with clearExtraSize during
   * autoscroll; without an axis the header asks for no space.
   */
  @Override
  public Dimension getPreferredSize() {
    if (axis != null)
      return new Dimension(axis.totalWidth() + extraSize.width, axis.totalHeight() + extraSize.height);
    return new Dimension(0, 0);
  }

  @Override
  public void nodeChanged(QInternalNode node) {
    repaint();
  }

  /**
   * Sends item descriptors and axis nodes to their own painters; contents of any other type,
   * including null, draw nothing here.
   */
  @Override
  protected final void paintCellContents(Graphics2D clipg, Object contents, Rectangle textRect, QFormat.Single format,
      boolean printing) {
    if (contents instanceof QItemDescriptor)
      paintItemDescriptor(clipg, (QItemDescriptor) contents, textRect, format, printing);
    else if (contents instanceof QAxisNode<?>)
      paintNode(clipg, (QAxisNode<? extends QNode>) contents, textRect, format, printing);
  }

  /**
   * Fills the shared itemDescriptorContext first, because the focused flag it sets decides whether
   * the edit context or the paint context draws the cell. Background and contents are drawn in
   * that order with reset between them and clear after, and the target box comes last so it sits
   * above the contents; when printing, neither the edit context nor the box is used.
   */
  protected void paintItemDescriptor(Graphics2D clipg, QItemDescriptor contents, Rectangle textRect,
      QFormat.Single format, boolean printing) {
    setupItemDescriptorContext(contents, format, false, printing);
    MatrixGridDescriptorRenderContext context;
    // Use the edit context for painting if we're editing the cell
    if (itemDescriptorContext.focused && !printing)
      context = descriptorEditContext;
    else
      context = descriptorPaintContext;
    context.setGraphics(clipg);
    context.paintBackground(clipg, textRect, itemDescriptorContext);
    context.reset();
    context.paintContents(clipg, textRect, itemDescriptorContext);
    context.clear();
    if (itemDescriptorContext.focused && !printing)
      paintTargetBox(clipg, textRect, contents);
  }

  /**
   * Same sequence as paintItemDescriptor, using nodeContext and the node render contexts: setup,
   * choice of edit or paint context by focus, background, reset, contents, clear, then the target
   * box for the focused cell on screen only.
   */
  protected void paintNode(Graphics2D clipg, QAxisNode<? extends QNode> contents, Rectangle textRect,
      QFormat.Single format, boolean printing) {
    setupNodeContext(contents, format, false, printing);
    MatrixGridRenderContext context;
    // Use the edit context for painting if we're editing the cell
    if (nodeContext.focused && !printing)
      context = editContext;
    else
      context = paintContext;
    context.setGraphics(clipg);
    context.paintBackground(clipg, textRect, nodeContext);
    context.reset();
    context.paintContents(clipg, textRect, nodeContext);
    context.clear();
    if (nodeContext.focused && !printing)
      paintTargetBox(clipg, textRect, contents);
  }

  /**
   * Ends any resize drag in progress, which removes its mouse listeners, resize bar and size
   * label, so a drag started before the sheet changed cannot go on sizing it.
   */
  @Override
  public void sheetChanged() {
    super.sheetChanged();
    if (resizeSession != null) {
      resizeSession.terminateSession();
      resizeSession = null;
    }
  }

  /**
   * With centering on, a cell that sticks out of the viewport is cut down to its visible part, so
   * the caller lays out its contents within what can be seen. Example: cell x=50, width 200, view
   * x=100, width 300 gives buffer x=100 and width min(250,400)-100=150. A cell fully inside is
   * returned unchanged; the parent must be a JViewport, since it is cast without a check.
   */
  @Override
  protected Rectangle getConstrainedRectangle(Rectangle rect, Rectangle buffer) {
    if (!center)
      return super.getConstrainedRectangle(rect, buffer);
    JViewport viewport = (JViewport) getParent();
    Rectangle vRect = viewport.getViewRect();
    if (rect.x >= vRect.x && rect.y >= vRect.y && rect.x + rect.width <= vRect.x + vRect.width
        && rect.y + rect.height <= vRect.y + vRect.height)
      return rect;
    buffer.x = Math.max(rect.x, vRect.x);
    buffer.y = Math.max(rect.y, vRect.y);
    buffer.width = Math.max(0, Math.min(rect.x + rect.width, vRect.x + vRect.width) - buffer.x);
    buffer.height = Math.max(0, Math.min(rect.y + rect.height, vRect.y + vRect.height) - buffer.y);
    return buffer;
  }

  /**
   * Centering flag read by getConstrainedRectangle and paintOrPrint; when false, cells keep their
   * full bounds and painting uses the component bounds instead of the viewport.
   */
  boolean center = true;

  public void setCenterNodesInVisibleRect(boolean flag) {
    center = flag;
  }

  /**
   * The walk starts at the visible rectangle's left edge for a horizontal axis or its top edge for
   * a vertical one, so cells far before the view are skipped. When the spreadsheet shows only the
   * selection, the selection goes to the walk as a filter; otherwise null is passed.
   */
  @Override
  public void paintOrPrint(Graphics2D g, boolean printing) {
    if (axis != null) {
      Rectangle visibleRect = center ? ((JViewport) getParent()).getViewRect() : getBounds();
      axis.visitNodes(new NodePainter(g, visibleRect, printing),
          spreadsheet.isShowSelectionOnly() ? spreadsheet.getSpreadsheetSelection() : null,
          axis.isHorizontal() ? visibleRect.x : visibleRect.y);
    }
  }

  /**
   * Axis visitor that paints each visible cell. It throws VisitorBailout to end the whole walk as
   * soon as a cell starts past the far edge of the visible rectangle along the header direction.
   */
  private class NodePainter extends ProjectionAxisVisitor {
    Graphics2D graphics;
    Rectangle viewport;
    boolean printing;

    NodePainter(Graphics2D g, Rectangle rect, boolean printing) {
      this.graphics = g;
      this.viewport = rect;
      this.printing = printing;
    }

    @Override
    public void visitItemDescriptor(QItemDescriptor descriptor, boolean collapsed, int x, int y,
        int w, int h, QItemDescriptorFormat format, QSpreadsheetLineStyle primaryLineStyle,
        QSpreadsheetLineStyle secondaryLineStyle, int depth) {
      // Since && binds tighter than ||, a column header tests only x and a row header only y
      // against the far edge of the visible rectangle.
      if (isColumnHeader && x > viewport.getMaxX() || !isColumnHeader && y > viewport.getMaxY())
        throw new VisitorBailout();
      // Cells that miss the visible rectangle or the current clip are skipped but do not stop the
      // walk.
      if (!viewport.intersects(x, y, w, h) || !graphics.getClip().intersects(x, y, w, h))
        return;
      // On a horizontal axis the primary line is the cell's right edge and the secondary line its
      // bottom edge; on a vertical axis the two swap.
      QSpreadsheetLineStyle rightLineStyle = axis.isHorizontal() ? primaryLineStyle : secondaryLineStyle;
      QSpreadsheetLineStyle bottomLineStyle = axis.isHorizontal() ? secondaryLineStyle : primaryLineStyle;
      paintCell(graphics, x, y, w, h, 0, descriptor, format, rightLineStyle, bottomLineStyle, printing);
    }

    @Override
    public boolean shouldVisitChildren(QAxisNode<? extends QNode> stack, int x, int y) {
      // Children are visited only while the parent cell starts at or before the far edge; a parent
      // past it cannot have visible children.
      if (isColumnHeader && x <= viewport.getMaxX() || !isColumnHeader && y <= viewport.getMaxY()) return true;
      return false;
    }

    @Override
    public void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int x, int y,
        int w, int h, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle,
        QSpreadsheetLineStyle secondaryLineStyle, boolean isLastVisibleChild) {
      if (isColumnHeader && x > viewport.getMaxX() || !isColumnHeader && y > viewport.getMaxY())
        throw new VisitorBailout();
      // Nodes inside a collapsed run are skipped here because visitCollapsed draws the whole run
      // as one cell.
      if (withinCollapsed || !viewport.intersects(x, y, w, h)
          || !graphics.getClip().intersects(x, y, w, h))
        return;
      QSpreadsheetLineStyle rightLineStyle = axis.isHorizontal() ? lineStyle : secondaryLineStyle;
      QSpreadsheetLineStyle bottomLineStyle = axis.isHorizontal() ? secondaryLineStyle : lineStyle;
      // if we're in outline mode, this creates the outdent for nodes to match the outline lane graphics
      int outdent = 0;
      // Outline mode with default lines draws the lane graphics to the left of each cell and, for
      // the last leaf of nested groups, an outdent to match them. Example: a last leaf whose
      // parent has no next sibling but whose grandparent does: the loop adds the parent's outline
      // indent, then stops at the grandparent, so the outdent equals the parent's indent.
      if (axis.isOutlineMode() && ((QProjection) spreadsheet.getProjection()).isDrawDefaultLines()) {
        // if we're the last leafmost leaf node, outdent by the indent of each ancestor that is also
        // the last of its siblings
        if (axisNode.getNode().getNextSibling() == null && (axisNode.getChildCount() == 0)) {
          QAxisNode<?> walker = axisNode.getParent();
          while (walker != null) {
            QInternalNode node = (QInternalNode) walker.getNode();
            if (node.getNextSibling() != null) break;
            outdent += axis.getOutlineIndent(node.getCategory(), node.getLevel());
            walker = walker.getParent();
          }
        }
        // fill behind the outline graphics
        graphics.setColor(GridStyleConstants.cBlankOutlineColor);
        // Fills the lane area from the left edge up to the cell, stopping above the extra part of
        // a double bottom line. Example: total line thickness 5 and stroke thickness 1 fill h-4
        // pixels.
        graphics.fillRect(0, y, x, h - lineStyle.totalThickness() + lineStyle.getLineThickness());
        // if there are any children, draw background for the lanes and the lines
        if (axisNode.getChildCount() > 0) {
          // A node with children also gets its lane background filled to the right of the cell;
          // when its first child is a leaf, a 1-pixel interior line closes the bottom, and an
          // exterior line is drawn along the component's right edge.
          graphics.fillRect(x + w, y, getWidth() - (x + w), h);
          if (axisNode.getChild(0).getChildCount() == 0) {
            graphics.setColor(GridStyleConstants.cInteriorLineStyle.getColor());
            graphics.fillRect(x + w, y + h - 1, getWidth() - (x + w), 1);
          }
          graphics.setColor(GridStyleConstants.cExteriorLineStyle.getColor());
          graphics.fillRect(getWidth() - 1, y, 1, h);
        }
      }
      paintCell(graphics, x, y, w, h, outdent, axisNode, format, rightLineStyle, bottomLineStyle, printing);
    }

    /**
     * Draws a run of collapsed nodes as a blank cell marked with three dots, tinted with the
     * selected paint when both its first and last nodes are selected, or with the highlight paint
     * when only one of them is.
     */
    @Override
    public void visitCollapsed(QAxisNode<? extends QNode> firstNode,
        QAxisNode<? extends QNode> lastNode, int x, int y, int w, int h,
        QSpreadsheetLineStyle primaryLineStyle, int secondarySize, boolean isLastVisibleNode) {
      // skip collapsed nodes with no visible representation
      if (!viewport.intersects(x, y, w, h) || h == 0) return;
      QSpreadsheetLineStyle secondaryLineStyle = GridStyleConstants.cExteriorLineStyle;
      QSpreadsheetLineStyle rightLineStyle = axis.isHorizontal() ? primaryLineStyle : secondaryLineStyle;
      QSpreadsheetLineStyle bottomLineStyle = axis.isHorizontal() ? secondaryLineStyle : primaryLineStyle;
      // In outline mode the w given by the visitor is reduced by x, so the run spans from x to the
      // coordinate w.
      if (axis.isOutlineMode()) w -= x;
      paintCell(graphics, x, y, w, h, 0, null, null, rightLineStyle, bottomLineStyle, printing);
      Color collapsedBackgroundColor = Color.white;
      Color collapsedDotsColor = Color.lightGray;
      int contentsWidth = w - rightLineStyle.totalThickness();
      int contentsHeight = h - bottomLineStyle.totalThickness();
      graphics.setColor(collapsedBackgroundColor);
      graphics.fillRect(x, y, contentsWidth, contentsHeight);
      boolean firstSelected = spreadsheet.hasSelection()
          && selection().isSelectedNode(firstNode);
      boolean lastSelected =
          spreadsheet.hasSelection() && selection().isSelectedNode(lastNode);
      boolean containsHidden = (firstSelected || lastSelected);
      if (firstSelected && lastSelected || containsHidden) {
        SubxPaint fill;
        if (firstSelected && lastSelected)
          fill = ColorUtilities.selectedPaint(getView()
              .getDefaultNodeFormat().getBackgroundColor());
        else
          fill = ColorUtilities.highlitPaint(getView()
              .getDefaultNodeFormat().getBackgroundColor());

        // The tint covers the run's own size along the axis and secondarySize across it, so it
        // stays within the band the run occupies.
        int width = axis.isHorizontal() ? contentsWidth : secondarySize;
        width -= 0;
        int height = axis.isHorizontal() ? secondarySize : contentsHeight;
        fill
            .fill(graphics, new SubxRectangle(x + 0, y, width, height));
      }
      graphics.setColor(collapsedDotsColor);
      // Three 1-pixel dots two pixels apart span 5 pixels, which is why 5 is taken off before
      // centering. Example: on a horizontal axis with secondarySize 15, the dots start at y+5 and
      // run down to y+9.
      int dotX = 0;
      int dotY = 0;
      if (axis.isHorizontal()) {
        dotX = x + 1;
        dotY = y + (secondarySize - 5) / 2;
      } else {
        if (axis.isOutlineMode())
          dotX = x + 3;
        else
          dotX = x - 1 + (secondarySize - 5) / 2;
        dotY = y + 1;
      }
      for (int i = 0; i < 3; ++i) {
        graphics.fillRect(dotX, dotY, 1, 1);
        if (axis.isHorizontal())
          dotY += 2;
        else
          dotX += 2;
      }
      // When the run's band is smaller than the cell, exterior lines close it off: one across the
      // run at the bottom of the band and one along its far side from there to the cell's end, so
      // the band looks like a cell of its own.
      if (axis.isHorizontal()) {
        if (secondarySize < contentsHeight) {
          int lineCoordinate = y + secondarySize - GridStyleConstants.cExteriorLineStyle.totalThickness();
          GridStyleConstants.cExteriorLineStyle.paintLine(graphics, x + contentsWidth, lineCoordinate,
              false, contentsHeight + GridStyleConstants.cExteriorLineStyle.totalThickness()
                  - secondarySize, 0);
          GridStyleConstants.cExteriorLineStyle.paintLine(graphics, x, lineCoordinate, true, contentsWidth, 0);
        }
      } else {
        if (secondarySize < contentsWidth) {
          int lineCoordinate = x + secondarySize - GridStyleConstants.cExteriorLineStyle.totalThickness();
          GridStyleConstants.cExteriorLineStyle.paintLine(graphics, lineCoordinate, y + contentsHeight, true,
              contentsWidth + GridStyleConstants.cExteriorLineStyle.totalThickness() - secondarySize,
              0);
          GridStyleConstants.cExteriorLineStyle.paintLine(graphics, lineCoordinate, y, false, contentsHeight, 0);
        }
      }
    }
  }

  /**
   * Both the spreadsheet's flag and a non-null selection object are needed; every selection query
   * below is guarded by this.
   */
  @Override
  protected boolean hasSelection() {
    if (spreadsheet.hasSelection() && selection() != null) return true;
    return false;
  }

  private QInternalProjectionRange selection() {
    return spreadsheet.getSpreadsheetSelection();
  }

  /**
   * Returns null for an item-descriptor selection or no selection, so callers that chain on the
   * result must handle null.
   */
  QInternalProjectionNodeRange nodeSelection() {
    QInternalProjectionRange s = selection();
    if (s instanceof QInternalProjectionNodeRange) return (QInternalProjectionNodeRange) s;
    return null;
  }

  /**
   * The target is the node range's target or the descriptor selection's target descriptor; any
   * other selection, or a missing axis, gives null.
   */
  @Override
  public Object getTargetCell() {
    if (axis == null) return null;
    if (selection() instanceof QInternalProjectionNodeRange)
      return nodeSelection().getTarget();
    else if (selection() instanceof QItemDescriptorSelection)
      return ((QItemDescriptorSelection) selection()).getTargetItemDescriptor();
    return null;
  }

  /**
   * A node is the target only while the grid's UI selection belongs to this spreadsheet;
   * descriptor targets do not check that owner.
   */
  @Override
  protected boolean isTargetCell(Object contents) {
    if (!hasSelection()) return false;
    if (contents instanceof QAxisNode) {
      if (spreadsheet.getMatrixGridUISelection().getComponent() != spreadsheet) return false;
      return selection().isTargetNode((QAxisNode<? extends QNode>) contents);
    } else if (contents instanceof QItemDescriptor) {
      return selection().isTargetItemDescriptor((QItemDescriptor) contents);
    } else
      return false;
  }

  /**
   * Containment is looser than being selected: containsNode is used for nodes, and no check is
   * made on which component owns the UI selection.
   */
  @Override
  protected boolean isCellInSelection(Object contents) {
    if ((contents != null) && hasSelection()) {
      if (contents instanceof QAxisNode) {
        return selection().containsNode((QAxisNode<? extends QNode>) contents);
      } else if (contents instanceof QItemDescriptor) {
        return selection().isSelectedItemDescriptor((QItemDescriptor) contents);
      }
      return false;
    } else
      return false;
  }

  /**
   * Like isTargetCell, node selection counts only while this spreadsheet owns the UI selection;
   * otherwise isHighlitCell may still mark the node.
   */
  @Override
  protected boolean isSelectedCell(Object contents) {
    if ((hasSelection()) && (contents != null)) {
      if (spreadsheet.getMatrixGridUISelection().getComponent() != spreadsheet) return false;
      if (contents instanceof QAxisNode) {
        return selection().isSelectedNode((QAxisNode<? extends QNode>) contents);
      } else if (contents instanceof QItemDescriptor) {
        return selection().isSelectedItemDescriptor((QItemDescriptor) contents);
      }
      return false;
    } else
      return false;
  }

  /**
   * In a cells-only node range, header nodes are highlighted when the range references them, which
   * marks the headers of the selected body cells. Otherwise a node is highlighted when it is
   * selected while another component owns the UI selection, or when it constrains the selection;
   * descriptors use the selection's own highlight test.
   */
  @Override
  public boolean isHighlitCell(Object contents) {
    if (selection() == null) return false;
    if (selection() instanceof QInternalProjectionNodeRange && ((QInternalProjectionNodeRange) selection()).isCellsOnly()) {
      if (contents instanceof QItemDescriptor)
        return selection().isHighlitItemDescriptor((QItemDescriptor) contents);
      else if (spreadsheet.hasSelection() && ((QInternalProjectionNodeRange) selection()).referencesNode((QAxisNode<? extends QNode>) contents)) {
        return true;
      } else
        return false;
    } else if (contents instanceof QAxisNode) {
      if (spreadsheet.hasSelection()
          && (selection().isSelectedNode((QAxisNode<? extends QNode>) contents) && spreadsheet.getMatrixGridUISelection()
              .getComponent() != spreadsheet || selection().isConstrainingNode(
              (QAxisNode<? extends QNode>) contents)))
        return true;
      return false;
    } else if (contents instanceof QItemDescriptor) {
      return selection().isHighlitItemDescriptor((QItemDescriptor) contents);
    } else
      return false;
  }

  /**
   * Along the header direction the node's own line thickness is removed, or the exterior line's
   * when it has none; across it the exterior line is always removed. Example: horizontal axis,
   * node line total 3, exterior total 1: width shrinks by 3 and height by 1.
   */
  @Override
  public Rectangle getCellBounds(Object contents, boolean dontIncludeGridLines) {
    NodeArea r;
    if (contents instanceof QItemDescriptor)
      r = axis.findNode((QItemDescriptor) contents);
    else
      r = axis.findNode((QAxisNode<? extends QInternalNode>) contents);
    if (dontIncludeGridLines) {
      int lineSize = r.lineStyle == null ? GridStyleConstants.cExteriorLineStyle.totalThickness() : r.lineStyle
          .totalThickness();
      r.w -= axis.isHorizontal() ? lineSize : GridStyleConstants.cExteriorLineStyle.totalThickness();
      r.h -= axis.isHorizontal() ? GridStyleConstants.cExteriorLineStyle.totalThickness() : lineSize;
    }
    return new Rectangle(r.x, r.y, r.w, r.h);
  }

  /**
   * forInput does not change the result; descriptors use the view's descriptor format and nodes
   * its node format.
   */
  protected QFormat.Single getFormatFor(Object contents, boolean forInput) {
    if (contents instanceof QItemDescriptor)
      return getView().getDescriptorFormat((QItemDescriptor) contents);
    return getView().getNodeFormatFor((QAxisNode<?>) contents);
  }

  /**
   * For editing, a node with a numeric value and an input number format shows that formatted
   * number; in every other case the node's name is used. Descriptor values are never returned as
   * null, because null becomes the empty string.
   */
  protected String cellValue(Object contents, QFormat format, boolean forInput) {
    if (contents == null)
      return null;
    else if (contents instanceof QAxisNode) {
      QInternalNode node = (QInternalNode) ((QAxisNode<?>) contents).getNode();
      if (forInput) {
        Double value = node.getValue();
        if (value != null) {
          INumberFormat fmt = node.getCategory().getItemNumberFormat().getInputNumberFormat();
          if (fmt != null) return fmt.format(value);
        }
      }
      return node.getName();
    } else {
      String value = ((QItemDescriptor) contents).getValue();
      if (value == null) value = "";
      return value;
    }
  }

  /**
   * Builds a name by joining the names of the nodes from getNodes(true) with ":"; a descriptor
   * cell adds its descriptor in braces. Example: nodes named 2020 and Q1 with descriptor Code give
   * 2020:Q1{Code}.
   */
  @Override
  protected String getCellName(Object cell) {
    if (cell instanceof QAxisNode)
      return StringUtilities.join(CollectionUtilities.convertToList(((QAxisNode<?>) cell)
          .getNodes(true), new Converter<QNode, String>() {
        @Override
        public String convert(QNode from) {
          return from.getName();
        }
      }), ":");
    else
      return StringUtilities.join(CollectionUtilities.convertToList(((QItemDescriptor) cell)
          .getAxisNode().getNodes(true), new Converter<QNode, String>() {
        @Override
        public String convert(QNode from) {
          return from.getName();
        }
      }), ":")
          + "{" + ((QItemDescriptor) cell).getDescriptor() + "}";
  }

  @Override
  protected void setCellValue(Object contents, Object value) {
    if (contents instanceof QAxisNode) {
      setNodeValue((QAxisNode<?>) contents, value);
    } else {
      setItemDescriptorValue((QItemDescriptor) contents, value);
    }
  }

  /**
   * Unlike cellValue, a node always yields its name here, never a formatted numeric value.
   */
  @Override
  protected Object getCellValue(Object contents) {
    if (contents instanceof QAxisNode) {
      return ((QNode) ((QAxisNode<?>) contents).getNode()).getName();
    } else {
      return ((QItemDescriptor) contents).getValue();
    }
  }

  /**
   * A null node or null value is ignored. A QValue is turned into its string representation and
   * anything else into toString. Legality is checked on the trimmed text but the untrimmed text is
   * stored; an illegal name leaves the node unchanged and sounds the system beep.
   */
  void setNodeValue(QAxisNode<?> item, Object value) {
    if ((item == null) || (value == null)) return;
    QInternalNode target = (QInternalNode) item.getNode();
    if (value instanceof QValue) {
      value = ((QValue) value).getStringRepresentation();
    } else {
      value = value.toString();
    }
    String string = (String) value;
    if (target.isLegalName(string.trim()))
      target.setName(string);
    else
      Toolkit.getDefaultToolkit().beep();
  }

  /**
   * Converts the value the same way as setNodeValue, but stores it with no legality check and no
   * null check.
   */
  void setItemDescriptorValue(QItemDescriptor target, Object value) {
    if (value instanceof QValue) {
      value = ((QValue) value).getStringRepresentation();
    } else {
      value = value.toString();
    }
    target.setValue((String) value);
  }

  /**
   * Only axis nodes take the property; for descriptor cells the call has no effect.
   */
  @Override
  protected <T> void setProperty(Object cell, XAnonymousProperty<T> property, T value) {
    if (cell instanceof QAxisNode) {
      QAxisNode<?> contents = (QAxisNode<?>) cell;
      ((QInternalNode) contents.getNode()).set(property, value);
    }
  }

  /**
   * Scrolls the body rather than the header: the body's visible rectangle keeps its position
   * across the axis, and only the coordinate along the header is replaced by the target's.
   * Example: column header target x=500, width 80 with body view (0,0,400,300) asks the body to
   * show (500,0,80,300).
   */
  public void scrollRectToVisible(Rectangle target, boolean animate) {
    if (axis == null) return;
    Rectangle visibleRect = spreadsheet.body.getVisibleRect();
    if (axis.isHorizontal()) {
      visibleRect.x = target.x;
      visibleRect.width = target.width;
    } else {
      visibleRect.y = target.y;
      visibleRect.height = target.height;
    }
    spreadsheet.body.scrollRectToVisible(visibleRect, animate);
  }

  /**
   * Runs the base scroll, then the animated body scroll, so header and body end up aligned.
   */
  @Override
  public void scrollRectToVisible(Rectangle target) {
    super.scrollRectToVisible(target);
    scrollRectToVisible(target, true);
  }

  /**
   * On top of the base check, a node target needs a settable name, spreadsheet focus, a category
   * on this axis, no resize drag, and a category whose item constraint is not a list constraint. A
   * descriptor target needs its category to allow editing that descriptor and the same focus, axis
   * and drag conditions.
   */
  @Override
  protected boolean isTargetCellEditable() {
    if (super.isTargetCellEditable()) {
      QInternalProjectionRange selection = selection();
      if (selection instanceof QInternalProjectionNodeRange) {
        QInternalNode cell = (QInternalNode) ((QInternalProjectionNodeRange) selection)
            .getTargetStartNode();
        boolean result = cell.canSetName() && spreadsheet.isFocusOwner()
            && axis.hasCategory(cell.getCategory()) && resizeSession == null;
        QInputCellConstraint constraint = getView().getItemConstraint(cell.getCategory());
        if (constraint != null) result &= !(constraint instanceof QListConstraint);
        return result;
      } else if (selection instanceof QItemDescriptorSelection) {
        QItemDescriptor target = ((QItemDescriptorSelection) selection).getTargetItemDescriptor();
        if (target.getItem().getCategory().canEditDescriptorValues(target.getDescriptor())
            && spreadsheet.isFocusOwner()
            && axis.hasCategory(target.getItem().getCategory()) && resizeSession == null)
          return true;
        else
          return false;
      }
    }
    return false;
  }

  /**
   * Return ends no edit in the header, so this override does nothing.
   */
  @Override
  public void endEditingWithReturn() {
  }

  /**
   * Shift-return likewise has no effect in the header.
   */
  @Override
  public void endEditingWithShiftReturn() {
  }

  /**
   * The whole visible area is repainted instead of single cells, since selection changes can alter
   * highlighting on many header cells.
   */
  @Override
  protected void repaintSelection() {
    if (hasSelection())
      repaint(getVisibleRect());
  }

  /**
   * An axis node at the point takes priority over an item descriptor; when neither is there the
   * result is null.
   */
  @Override
  public Object getCellAt(Point location) {
    if (axis == null) return null;
    NodeArea r = axis.findNode(location);
    if (r.axisNode != null)
      return r.axisNode;
    else
      return r.itemDescriptor;
  }

  /**
   * A collapsed run selects the range from its first to its last node, a node selects itself, and
   * a descriptor selects that descriptor. The Alt modifier is passed on for node selections only.
   * The hit area is returned even when nothing was selected; the axis must be set, as it is used
   * without a check.
   */
  @Override
  public Rectangle selectCell(Point location, boolean toggle, int modifiers) {
    NodeArea r = axis.findNode(location);
    if (r.isCollapsed) {
      spreadsheet.selectNodeRange(r.firstAxisNode, r.lastAxisNode, toggle, (modifiers & InputEvent.ALT_MASK) != 0);
    } else if (r.axisNode != null)
      spreadsheet.selectNode(r.axisNode, toggle, (modifiers & InputEvent.ALT_MASK) != 0);
    else if (r.itemDescriptor != null)
      spreadsheet
          .selectDescriptor(r.itemDescriptor.getAxisNode(), r.itemDescriptor.getDescriptor(),
              toggle);
    repaintSelection();
    return new Rectangle(r.x, r.y, r.w, r.h);
  }

  /**
   * Returns a 1-pixel line that spans all siblings of the hit cell along the header, placed one
   * pixel inside the hit cell across it. Example, horizontal: first sibling x=100, last sibling
   * x=300 width 50, hit y=20 gives (101,21,248,1). With no parent, the line spans the whole axis.
   */
  @Override
  public Rectangle getConstrainedDragRect(Point location) {
    NodeArea r = axis.findNode(location);
    QAxisNode<?> stack;
    if (r.isCollapsed)
      stack = r.firstAxisNode.getParent();
    else if (r.node != null)
      stack = r.axisNode.getParent();
    else if (r.itemDescriptor != null)
      stack = r.itemDescriptor.getAxisNode().getFirstAncestorItemNode();
    else
      return null;
    if (stack != null) {
      QAxisNode<? extends QNode> child = stack.getChild(0);
      // In outline mode a descriptor hit measures from the first and last item nodes under the
      // siblings instead of the siblings themselves.
      if (axis.isOutlineMode() && r.itemDescriptor != null)
        child = child.getFirstItemNode();
      NodeArea firstChildNode = axis.findNode(child);
      child = stack.getChild(stack.getChildCount() - 1);
      if (axis.isOutlineMode() && r.itemDescriptor != null)
        child = child.getLastItemNode();
      NodeArea lastChildNode = axis.findNode(child);
      if (axis.isHorizontal()) {
        int y = r.y + 1;
        int x = firstChildNode.x + 1;
        int w = lastChildNode.x + lastChildNode.w - 1 - x;
        return new Rectangle(x, y, w, 1);
      } else {
        int x = r.x + 1;
        int y = firstChildNode.y + 1;
        int h = lastChildNode.y + lastChildNode.h - 1 - y;
        return new Rectangle(x, y, 1, h);
      }
    } else {
      Rectangle rr = new Rectangle(0, 0, axis.totalWidth(), axis.totalHeight());
      if (axis.isHorizontal()) {
        rr.y = r.y + 1;
        rr.height = 1;
      } else {
        rr.x = r.x + 1;
        rr.width = 1;
      }
      return rr;
    }
  }

  /**
   * An edge hit either autosizes on a double click or starts a resize drag, with the session
   * getting the cursor picked for the edge. A double click on a collapsed run under a node
   * selection expands it. Otherwise the base class handles the press; then a Ctrl or Cmd click on
   * a node already in the node selection switches to no-descendants for a group or nodes-only for
   * any other node.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    ResizeRectHit hit = getResizeRectHit(e);
    if (hit.node != null) {
      if (e.getClickCount() > 1) {
        autosize(hit);
      } else {
        Cursor cursor = updateCursor(e);
        resizeSession = new ResizeNodeSession(this, hit, e.getPoint(), cursor, e);
        spreadsheet.grabFocus();
      }
    } else if (e.getClickCount() == 2 && hasSelection()
        && selection() instanceof QInternalProjectionNodeRange) {
      NodeArea r = axis.findNode(e.getPoint());
      if (r.isCollapsed)
        nodeSelection().expand();
      else
        super.mousePressed(e);
    } else {
      super.mousePressed(e);
      if (e.getClickCount() == 1 && UIUtilities.isControlOrCmdDown(e)
          && nodeSelection()!=null && nodeSelection().containsNode(
          axis.findNode(e.getPoint()).axisNode)) {
        if (axis.findNode(e.getPoint()).axisNode.getNode() instanceof QInternalGroup)
          spreadsheet.setNoDescendants();
        else
          spreadsheet.setNodesOnly();
      }
    }
  }

  /**
   * Indent edges and descriptor edges are rejected by canAutoSize; other hits run an
   * AutoResizeEdit as an operation through the async utilities.
   */
  public void autosize(ResizeRectHit hit) {
    if (canAutoSize(hit)) {
      AutoResizeEdit edit = new AutoResizeEdit(this, hit);
      AsyncUtilities.runOperation(this, Messages.getString("SheetHeaderComponent6"), spreadsheet, edit);
    }
  }

  /**
   * Drops the session reference; the session itself is registered on this header as a mouse
   * listener and applies the new size in its own mouseReleased.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    resizeSession = null;
    updateCursor(e);
    super.mouseReleased(e);
  }

  /**
   * The cursor is updated only while no button is pressed, so a drag keeps the cursor it started
   * with.
   */
  @Override
  public void mouseEntered(MouseEvent e) {
    if (!UIUtilities.isMousePressed(e)) {
      updateCursor(e);
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Leaving with no button pressed resets the cursor to the parent's by setting null.
    if (!UIUtilities.isMousePressed(e)) setCursor(null);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (!UIUtilities.isMousePressed(e)) {
      updateCursor(e);
    }
  }

  /**
   * One hit object reused by every getResizeRectHit call; its fields must be read before the next
   * call. ResizeNodeSession copies them at construction, while AutoResizeEdit keeps the reference.
   */
  private final ResizeRectHit resizeRectHit = new ResizeRectHit();

  /**
   * Custom cursors are created on first use and shared by all header instances.
   */
  private static Cursor sVerticalGapCursor;

  private static Cursor sHorizontalGapCursor;

  /**
   * The point is converted into header coordinates, and the walk starts 3 pixels before it along
   * the axis, clamped at 0, so an edge just before the pointer is still visited. Only node is
   * reset here; other fields keep earlier values unless a hit overwrites them, so callers must
   * test node first.
   */
  public ResizeRectHit getResizeRectHit(MouseEvent e) {
    resizeRectHit.node = null;
    resizeRectHit.p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), this);
    if (axis != null)
      axis.visitNodes(resizeRectHit, null, Math.max(0, axis.isHorizontal() ? e.getX() - 3 : e
          .getY()
          - 3));
    return resizeRectHit;
  }

  /**
   * Builds a hit for a known node without a mouse event: the point is null and the direction
   * follows the header (row headers resize height). Coordinates, lineSize and resizeLineGap keep
   * whatever the last mouse hit left.
   */
  public ResizeRectHit getResizeRectHit(QInternalAxisNode<? extends QInternalNode> stack) {
    resizeRectHit.node = (QInternalNode) stack.getNode();
    resizeRectHit.nodeStack = stack;
    resizeRectHit.descriptor = null;
    resizeRectHit.p = null;
    if (isColumnHeader)
      resizeRectHit.resizeHeight = false;
    else
      resizeRectHit.resizeHeight = true;
    resizeRectHit.resizeIndent = false;
    return resizeRectHit;
  }

  /**
   * Draws the image at the origin of a new image of the size the platform prefers for cursors, so
   * hotspot coordinates measured on the original image still match.
   */
  private Cursor createCursor(String imageFileName, Point hotspot, String cursorName) {
    Image image = Images.instance().getImage(imageFileName);
    // pad the image to the cursor size preferred by the platform
    Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(image.getWidth(null), image.getHeight(null));
    if (d.width != image.getWidth(null) || d.height != image.getHeight(null)) {
      BufferedImage sizedImage = UIUtilities.createScreenCompatibleBufferedImage(d.width, d.height, true);
      Graphics g = sizedImage.getGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
      image = sizedImage;
    }
    return Toolkit.getDefaultToolkit().createCustomCursor(image, hotspot, cursorName);
  }

  private Cursor getVerticalGapCursor() {
    if (sVerticalGapCursor == null)
      sVerticalGapCursor = createCursor("VerticalGapCursor.png", new Point(11, 11), "VerticalGapCursor");
    return sVerticalGapCursor;
  }

  private Cursor getHorizontalGapCursor() {
    if (sHorizontalGapCursor == null)
      sHorizontalGapCursor = createCursor("HorizontalGapCursor.png", new Point(11, 11), "HorizontalGapCursor");
    return sHorizontalGapCursor;
  }

  /**
   * Height edges use the north-resize cursor and width edges the west-resize cursor; the gap of a
   * double line uses a custom gap cursor instead. Without an edge the cursor comes from the matrix
   * cursor registry. The cursor is returned so mousePressed can give it to the resize bar.
   */
  private Cursor updateCursor(MouseEvent e) {
    ResizeRectHit hit = getResizeRectHit(e);
    Cursor cursor;
    if (hit.node != null) {
      if (hit.resizeHeight) {
        if (hit.resizeLineGap)
          cursor = getVerticalGapCursor();
        else
          cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      } else if (hit.resizeLineGap)
        cursor = getHorizontalGapCursor();
      else
        cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
    } else
      cursor = MatrixCursorRegistry.getCursor(this, e.getPoint());
    setCursor(cursor);
    return cursor;
  }

  public Type getType() {
    return isColumnHeader ? Type.COLUMN : Type.ROW;
  }

  /**
   * Axis visitor that finds the cell edge under point p. It stops going into children once a node
   * is found and throws VisitorBailout once cells start past p along the axis. The edge position,
   * line size and direction are left in its fields for the caller.
   */
  public class ResizeRectHit extends ProjectionAxisVisitor {
    protected Point p;
    public int x, y, w, h;
    protected int lineSize;
    public QInternalNode node;
    /** Set when the hit is on the edge of an item descriptor cell. */
    public String descriptor;
    protected boolean resizeHeight;
    protected boolean resizeIndent;
    protected boolean resizeLineGap; // the hit is on the gap of a double line

    public QAxisNode<?> nodeStack;

    @Override
    public boolean shouldVisitChildren(QAxisNode<? extends QNode> stack, int xInParent,
        int yInParent) {
      if (node == null)
        return true;
      return false;
    }

    /**
     * The right edge is tested before the bottom edge. The right edge zone runs from
     * x+w-hitWidth-margin up to x+w+margin, exclusive. Example: x=100, w=60, hitWidth 1, margin 1
     * gives p.x from 158 to 160.
     */
    private boolean detectBottomRightHit(QAxisNode<? extends QNode> nodeStack, int x, int y, int w, int h,
        QSpreadsheetLineStyle lsx, QSpreadsheetLineStyle lsy) {
      if (node == null) {
        // bail when we've definitely passed where p could intersect any node
        if (axis.isHorizontal()) {
          if (x > p.x)
            throw new VisitorBailout();
        } else {
          if (y > p.y)
            throw new VisitorBailout();
        }

      }
      int primaryLineSize = lsx.totalThickness();
      int secondaryLineSize = lsy.totalThickness();
      // The right edge's thickness is the primary line on a horizontal axis and the secondary line
      // otherwise; the bottom edge uses the opposite one.
      int hitWidth = axis.isHorizontal() ? primaryLineSize : secondaryLineSize;
      int hitHeight = axis.isHorizontal() ? secondaryLineSize : primaryLineSize;
      boolean modified = false;
      if (node == null
          && p.x < x + w + cResizeHitMargin
          && p.x >= x + w - hitWidth - cResizeHitMargin
          && p.y >= y
          && p.y < y + h + cResizeHitMargin) {
        modified = true;
        resizeHeight = false;
        resizeIndent = false;
        this.x = x + w - hitWidth;
        this.y = y;
        lineSize = hitWidth;
        resizeLineGap = false;
        if (axis.isHorizontal()) {
          int doubleSpacing = lsx.getDoubleSpacing();
          // With a double line spacing of at least 5, the zone splits in three. Example: edge at
          // 160, total 7, stroke 1, margin 1: p.x 159 or 160 resizes the gap, 155 to 158 is no
          // hit, and 152 to 154 resizes the cell.
          if (doubleSpacing >= 5) {
            int lineWidth = lsx.getLineThickness();
            if (p.x > x + w - lineWidth - cResizeHitMargin) {
              resizeLineGap = true;
              lineSize = lineWidth;
            } else if (p.x > x + w - hitWidth + lineWidth + cResizeHitMargin)
              modified = false;
          }
        }
      } else if (node == null
          && p.y < y + h + cResizeHitMargin
          && p.y >= y + h - hitHeight - cResizeHitMargin
          && p.x >= x&& p.x < x + w + cResizeHitMargin) {
        modified = true;
        resizeHeight = true;
        resizeIndent = false;
        this.x = x;
        this.y = y + h - hitHeight;
        lineSize = hitHeight;
        resizeLineGap = false;
        // The same three-way split for the bottom edge of a vertical axis; it also reads spacing
        // and stroke from lsx, the primary style.
        if (!axis.isHorizontal()) {
          int doubleSpacing = lsx.getDoubleSpacing();
          if (doubleSpacing >= 5) {
            int lineHeight = lsx.getLineThickness();
            if (p.y > y + h - lineHeight - cResizeHitMargin) {
              resizeLineGap = true;
              lineSize = lineHeight;
            } else if (p.y > y + h - hitHeight + lineHeight + cResizeHitMargin)
              modified = false;
          }
        }

      }
      // Only a successful test records the node and the cell size, so shouldVisitChildren and
      // later calls see a hit and stop.
      if (modified) {
        node = (QInternalNode) nodeStack.getNode();
        this.nodeStack = nodeStack;
        this.w = w;
        this.h = h;
      }
      return modified;
    }

    /**
     * Nodes inside collapsed runs cannot be hit. After the edge tests, outline mode also checks
     * for an indent hit within one pixel either side of the cell's left x, from x-1 up to x+1
     * exclusive, for any cell not at x=0.
     */
    @Override
    public void visit(QAxisNode<? extends QNode> stack, boolean withinCollapsed, int x, int y, int w, int h,
        QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryStyle, boolean isLast) {
      QInternalNode node = (QInternalNode) stack.getNode();
      if (withinCollapsed) return;
      if (detectBottomRightHit(stack, x, y, w, h, lineStyle, secondaryStyle)) {
        descriptor = null;
      } else if (this.node == null && axis.isOutlineMode() && x != 0 && p.x < x + 1
          && p.x >= x - 1 && p.y >= y
          && p.y < y + h + 1) {
        resizeIndent = true;
        resizeHeight = false;
        this.x = x;
        this.y = y;
        // An indent hit records the secondary line's thickness as its line size and clears any
        // descriptor from an earlier hit.
        lineSize = secondaryStyle.totalThickness();
        this.node = node;
        this.nodeStack = stack;
        this.w = w;
        this.h = h;
        descriptor = null;
        resizeLineGap = false;
      }
    }

    /**
     * A descriptor edge hit records the owning axis node through detectBottomRightHit and the
     * descriptor name here, so the session resizes that descriptor's level.
     */
    @Override
    public void visitItemDescriptor(QItemDescriptor descriptor, boolean collapsed, int x, int y,
        int w, int h, QItemDescriptorFormat format, QSpreadsheetLineStyle lineStyle,
        QSpreadsheetLineStyle secondaryStyle, int depth) {
      if (descriptor == null) return;
      if (detectBottomRightHit(descriptor.getAxisNode(), x, y, w, h, lineStyle, secondaryStyle)) {
        this.descriptor = descriptor.getDescriptor();
      }
    }

  }

  /**
   * Only plain node edges autosize; indent edges and descriptor edges return false.
   */
  public boolean canAutoSize(ResizeRectHit hit) {
    boolean isIndent = hit.resizeIndent;
    if (!isIndent && hit.descriptor == null) {
      return true;
    }
    return false;
  }

  public void setAutoSize(Graphics2D gc, QInternalProjectionNodeRange selection, boolean isPrimary,
      boolean increaseOnly) {
    setAutoSize(gc, selection, isPrimary, increaseOnly, false);
  }

  /**
   * Primary sizes are measured with a depth-first walk over the nodes and secondary sizes with a
   * breadth-first walk; each visitor applies its sizes after the walk. A cache-populate change is
   * posted afterwards in both cases.
   */
  public void setAutoSize(Graphics2D gc, QInternalProjectionNodeRange selection, boolean isPrimary,
      boolean increaseOnly, boolean cellsOnly) {
    if (isPrimary) {
      AutoPrimarySizeVisitor visitor = new AutoPrimarySizeVisitor(axis, selection, true, gc, increaseOnly,
          cellsOnly);
      axis.visitNodes(visitor, null);
      visitor.applySize();
    } else {
      AutoSecondarySizeVisitor visitor = new AutoSecondarySizeVisitor(selection, gc, increaseOnly);
      axis.visitNodesBreadthFirst(visitor);
      visitor.applySize();
    }
    new ForceCachePopulateChange(spreadsheet.getProjection()).post();
  }

  /**
   * Measures the primary size of every leaf item in the selection, taking the larger of the header
   * content and the body cells it spans, capped at cMaximumCellSize. Sizes are kept by item index
   * in nodeSizes, -1 meaning not measured, and written back by applySize. Progress is reported
   * against cells + 2*nodes steps.
   */
  private class AutoPrimarySizeVisitor extends ItemVisitor {

    int[] nodeSizes;
    Graphics2D graphics;
    boolean forFormatChange = false;
    QInternalProjectionNodeRange selection = null;
    boolean cellsOnly;

    int cells, done, nodes;

    IProgressManager manager;

    MatrixGridRenderContext renderContext;

    public AutoPrimarySizeVisitor(QInternalProjectionRowColumnAxis axis, QInternalProjectionNodeRange selection,
        boolean includeChildren, Graphics2D gc, boolean increaseOnly, boolean cellsOnly) {
      super(axis, includeChildren);
      // A copy of the graphics is used for measuring; applySize disposes it, so every visitor
      // built must have applySize called.
      graphics = (Graphics2D) gc.create();
      nodeSizes = new int[axis.leafCategory().getItemCount()];
      Arrays.fill(nodeSizes, -1);
      this.cellsOnly = cellsOnly;
      renderContext = getNewHeaderPaintRenderContext(gc);
      renderContext.setGraphics(graphics);
      if (selection != null) {
        // The selection is cloned so constrainSelection can narrow the copy without changing the
        // user's live selection.
        this.selection = selection.clone();
        cells = selection.getCellCount();
      }
      nodes = axis.getLeafItemCount();
      manager = ThreadProgressManager.getCurrent();
      forFormatChange = increaseOnly;
      if (forFormatChange && selection != null) {
        constrainSelection(this.selection);
      }
    }

    protected void increment() {
      ++done;
      manager.update((double) done / (cells + 2 * nodes));
    }

    @Override
    protected void _visit(QAxisNode<? extends QNode> stack, boolean withinCollapsed, int x,
        int y, int w, int h, boolean packed, QNodeFormatMutable format, QSpreadsheetLineStyle primaryLineStyle, boolean hasNextSibling) {
      int size = -1;
      QInternalNode node = (QInternalNode) stack.getNode();
      if ((node instanceof QInternalItem)
          && (node.getCategory() == axis.leafCategory())
          && (selection == null || selection.containsNode(stack))) {
        // Sizes start from at least 12, or from the node's current size for a format change so it
        // can only grow; cellsOnly skips measuring the header text. Example: current 40, header
        // text 30, body cells 55 give 55, and the largest value seen for the same item index is
        // kept.
        int min = 12;
        if (forFormatChange) min = axis.primarySizeFor(stack);
        if (!cellsOnly) size = getSize(stack, renderContext, w, h, true);
        size = Math.max(min, size);
        size = computeMaxPrimarySize(currentOffset, size);
        int index = ((QInternalItem) node).getItemIndex();
        int oldSize = nodeSizes[index];
        if (oldSize == -1 || oldSize < size) {
          nodeSizes[index] = size;
        }
        increment();
      }
    }

    /**
     * For each leaf offset on the other axis that the selection includes, asks the body for the
     * preferred size of the cell at that position. The cross size comes from the other axis node
     * at that offset, or from the body cell bounds when there is none. Horizontal widths get 2
     * extra pixels. The result never exceeds cMaximumCellSize, even when the starting size was
     * larger.
     */
    protected int computeMaxPrimarySize(int currentOffset, int size) {
      QInternalProjectionRowColumnAxis crossAxis = axis.otherAxis();
      int len = crossAxis.getLeafItemCount();
      for (int i = 0; i < len; ++i) {
        int x = axis.isHorizontal() ? i : currentOffset;
        int y = axis.isHorizontal() ? currentOffset : i;
        if (selection == null || crossAxis.isOffsetSelected(i, selection)) {
          MatrixGridBodyComponent<?> component = getSpreadsheet().getBody();
          QAxisNode<?> node = crossAxis.getAxisNodeAtOffset(i);
          int crossSize = -1;
          if (node != null) crossSize = crossAxis.primarySizeFor(node);
          // without a node at this offset, take the size from the body cell bounds
          else {
            Rectangle r = component.getCellBounds(new RowColumn(x, y), true);
            crossSize = axis.isHorizontal() ? r.height : r.width;
          }
          int requiredSize =
              axis.isHorizontal() ? component.getPreferredWidth(x, y, crossSize) + 2
                  : component.getPreferredHeight(x, y, crossSize);
          if (requiredSize > size)
            size = requiredSize;
        }
        increment();
      }
      return Math.min(size, cMaximumCellSize);
    }

    /**
     * Entries still at -1 or otherwise not positive are skipped, so unselected items keep their
     * sizes.
     */
    public void applySize() {
      int len = axis.leafCategory().getItemCount();
      for (int i = 0; i < len; ++i) {
        QItem node = axis.leafCategory().getItemAt(i);
        int size = nodeSizes[i];
        if (size > 0) {
          setSize((QInternalItem) node, size);
        }
        increment();
      }
      graphics.dispose();
    }

    /**
     * Outside outline mode, every category deeper than the target's is widened to its full range
     * from first to last child, so measuring covers all leaves under the selected nodes; outline
     * mode leaves the selection unchanged.
     */
    private void constrainSelection(QInternalProjectionNodeRange selection) {
      QNode node = selection.getTargetStartNode();
      if (!axis.isOutlineMode()) {
        int index = axis.getCategories().indexOf(node.getCategory()) + 1;
        for (int i = index; i < axis.getCategories().size(); ++i) {
          QCategory c = axis.getCategory(i);
          selection.constrainSelection(c.getFirstChild(), c.getLastChild(), false);
        }
      }
    }

    /**
     * With a selection the size is set once for each context the selection holds for that node;
     * without one it is set once with a new, empty NodeContext.
     */
    private void setSize(QInternalNode node, int size) {
      if (selection != null) {
        List<? extends QItemContext> contexts = selection.getNodeContextsFor(node);
        for (int i = 0; i < contexts.size(); ++i) {
          QItemContext context = contexts.get(i);
          axis.setPrimarySize(node, context, size);
        }
      } else {
        axis.setPrimarySize(node, new NodeContext(), size);
      }
    }

  }

  /**
   * Measures a secondary size in one of two modes. For a format change, the current size of each
   * level of the target category is a floor, and the selected nodes of that category can only
   * raise their level. Otherwise one size, starting at 10, is grown over the nodes at the target
   * level and category and applied to the target start node. The selection must not be null.
   */
  private class AutoSecondarySizeVisitor extends ProjectionAxisBreadthFirstVisitor {

    Graphics2D graphics;

    int size;
    int targetLevel;
    boolean forFormatChange;
    QInternalCategory targetCategory;
    QInternalProjectionNodeRange selection;
    ArrayList<Integer> sizes;
    MatrixGridRenderContext context;

    public AutoSecondarySizeVisitor(QInternalProjectionNodeRange selection, Graphics2D gc,
        boolean forFormatChange) {
      graphics = gc;
      context =
          new MatrixGridRenderContext(renderers, MatrixGridHeaderComponent.this, getHeaderAxis(),
              gc);
      context.setGraphics(graphics);
      this.selection = selection;
      this.forFormatChange = forFormatChange;
      size = 10;
      targetCategory = selection.getTargetCategory();
      if (forFormatChange) {
        int sz = targetCategory.getDepth();
        sizes = new ArrayList<Integer>(sz);
        for (int i = 0; i < sz; ++i)
          sizes.add(IntegerCache.get(axis.secondarySizeForLevel(targetCategory, i)));
      }
      // The target level is that of the range anchor for the target category; with no range it
      // stays 0.
      QNodeSelectionRange range = selection.getRangeFor(targetCategory);
      if (range != null)
        targetLevel = axis.secondaryLevel((QInternalNode) range.anchor());
    }

    @Override
    public void visit(QAxisNode<? extends QNode> stack, boolean withinCollapsed, int x, int y, int w, int h,
        QNodeFormatMutable format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle,
        boolean hasNextSibling) {
      QInternalNode node = (QInternalNode) stack.getNode();
      int level = axis.secondaryLevel(node);
      // on a format change, only increase the sizes
      if (forFormatChange && node.getCategory() == targetCategory
          && selection.containsNode(stack)) {
        // The cross dimension is replaced by the node's total primary size so the text is measured
        // against the full span it covers.
        if (axis.isHorizontal())
          w = axis.totalPrimarySize(stack);
        else
          h = axis.totalPrimarySize(stack);
        size = sizes.get(level);
        size = Math.max(size, getSize(stack, context, w, h, false));
        // Capped by the scroll pane size less 40, across the header direction.
        size = Math.min(size, getMaximumCellSize(!axis.isHorizontal()));
        sizes.set(level, IntegerCache.get(size));
      } else if (level == targetLevel && node.getCategory() == targetCategory) {
        if (axis.isHorizontal())
          w = axis.totalPrimarySize(stack);
        else
          h = axis.totalPrimarySize(stack);
        size = Math.max(size, getSize(stack, context, w, h, false));
        size = Math.min(size, getMaximumCellSize(!axis.isHorizontal()));
      }
    }

    /**
     * Format-change sizes are written for every level, from the deepest back to the first.
     */
    public void applySize() {
      if (forFormatChange) {
        for (int i = sizes.size() - 1; i >= 0; --i) {
          axis.setSecondarySize(targetCategory, i, sizes.get(i));
        }
      } else {
        axis.setSecondarySize((QInternalNode) selection.getTargetStartNode(), size);
      }
    }
  }

  /**
   * Example: an 800 by 600 scroll pane allows 760 horizontally and 560 vertically.
   */
  protected int getMaximumCellSize(boolean horizontal) {
    Dimension rect = spreadsheet.getScrollPane().getSize();
    if (horizontal)
      return rect.width - 40;
    else
      return rect.height - 40;
  }

  /**
   * Fills the shared nodeContext and resets the context before measuring. Width is measured for
   * the primary size of a horizontal axis or the secondary size of a vertical one, given the
   * height; otherwise height is measured, given the width.
   */
  protected int getSize(QAxisNode<? extends QNode> node, MatrixGridRenderContext context,
      int w, int h, boolean primary) {
    setupNodeContext(node, false, false);
    context.reset();
    if ((axis.isHorizontal() && primary) || (!axis.isHorizontal() && !primary))
      return getWidth(context, h);
    else
      return getHeight(context, w);
  }

  protected int getWidth(MatrixGridRenderContext context, int textHeight) {
    return context.getPreferredWidth(nodeContext, textHeight);
  }

  protected int getHeight(MatrixGridRenderContext context, int textWidth) {
    return context.getPreferredHeight(nodeContext, textWidth);
  }

  /**
   * One icon shared by all headers, loaded on first use.
   */
  public Icon getFilterIcon() {
    if (filterIcon == null)
      filterIcon = Images.instance().getIcon("filter.png");
    return filterIcon;
  }

  /**
   * The header shows the filter icon when the projection has a filter on that node; otherwise
   * there is no icon.
   */
  public Icon getSortIcon(QAxisNode<?> stack) {
    if (stack == null)
      return null;
    ISpreadsheetFilter filter = ((QInternalProjection) getSpreadsheet().getProjection()).getFilter(stack);
    if (filter != null)
      return getFilterIcon();
    return null;
  }

  /**
   * Returns 2 for a horizontal axis, 1 for a vertical one and 0 when no axis is wired; contexts
   * built while the axis is null keep the 0.
   */
  @Override
  public int getHeaderAxis() {
    if (axis != null)
      return axis.isHorizontal() ? 2 : 1;
    return 0;
  }

  /**
   * Contexts used for painting; editContext replaces paintContext for the focused cell on screen.
   */
  protected MatrixGridRenderContext paintContext;

  protected MatrixGridRenderContext editContext;

  protected ItemDescriptorRenderContext itemDescriptorContext;

  protected List<ICellRenderer<QNodeContext>> renderers;

  protected List<ICellEditor<QNodeContext>> editors;

  /**
   * Null between unwireFromViewLayer and wireToViewLayer; methods reached in that state must check
   * it.
   */
  protected QInternalProjectionRowColumnAxis axis;

  protected boolean isColumnHeader;

  /**
   * Non-null only while a resize drag is running; it blocks editing and input handling and is
   * ended by sheetChanged.
   */
  protected ResizeNodeSession resizeSession;

  /**
   * Shared by every setupNodeContext call; its contents are only valid until the next call.
   */
  protected NodeRenderContext nodeContext;

  protected List<ICellRenderer<QItemDescriptorContext>> descriptorRenderers;

  protected List<ICellEditor<QItemDescriptorContext>> descriptorEditors;

  protected MatrixGridDescriptorRenderContext descriptorPaintContext;

  protected MatrixGridDescriptorRenderContext descriptorEditContext;

  /**
   * Pixels of slack allowed around an edge when hit-testing resize zones.
   */
  static final int cResizeHitMargin = 1;

  /**
   * The resize bar uses the selection hue with 1.5 times the selection saturation, half its
   * brightness and alpha 192; the collapse bar is gray with the same alpha.
   */
  protected static final float cBarSaturation = ColorUtilities.getSelectionSaturation() * 1.5f;

  protected static final float cBarBrightness = ColorUtilities.getSelectionBrightness() / 2.0f;

  protected static final int cBarAlpha = 192;

  protected static final Color cResizeBarHSB = Color.getHSBColor(ColorUtilities.getSelectionHue(),
      cBarSaturation, cBarBrightness);

  public static final Color cResizeBarColor = new Color(cResizeBarHSB.getRed(), cResizeBarHSB.getGreen(),
      cResizeBarHSB.getBlue(), cBarAlpha);

  protected static final Color cCollapsedBarColor = new Color(192, 192, 192, cBarAlpha);

  /**
   * Upper limit for autosized primary sizes. A system property read in a privileged block can
   * replace the default of 400; a value that does not parse as an integer is ignored and 400
   * stays.
   */
  protected static int cMaximumCellSize = 400;
  static {
    String max = AccessController.doPrivileged(Priv.getSystemProperty(
        "com.sytalin.core.MaxHeaderCellSize"));
    if (max != null) {
      try {
        cMaximumCellSize = Integer.parseInt(max);
      } catch (NumberFormatException e) {
      }
    }
  }

  /**
   * Swaps in the new editor lists and repaints; contexts built earlier are not rebuilt here.
   */
  CellEditorExtensionManager.Listener editorListener = manager -> {
    editors = manager.getEditors(CellEditorExtensionManager.EditorType.HEADER);
    descriptorEditors = manager.getEditors(CellEditorExtensionManager.EditorType.ITEM_DESCRIPTOR);
    repaint();
  };

  /**
   * Swaps in the new renderer lists and repaints, in the same way as editorListener.
   */
  CellRendererExtensionManager.Listener rendererListener = manager -> {
    renderers = manager.getRenderers(CellRendererExtensionManager.RendererType.HEADER);
    descriptorRenderers = manager.getRenderers(CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR);
    repaint();
  };

  @Override
  public void unwireFromViewLayer() {
    // The listener must be removed before axis is cleared, because the matrix is reached through
    // the axis.
    if (axis != null) axis.getProjection().getMatrix().removeListener(tableListener);
    axis = null;
    super.unwireFromViewLayer();
  }

  /**
   * The axis must be set before the node contexts are rebuilt so they get a non-zero header axis;
   * sheetChanged then ends any drag from the earlier wiring.
   */
  public void wireToViewLayer(QInternalProjectionRowColumnAxis axis) {
    super.wireToViewLayer();
    this.axis = axis;
    axis.getProjection().getMatrix().addListener(tableListener);
    paintContext = new MatrixGridRenderContext(renderers, this, getHeaderAxis());
    editContext = new MatrixGridRenderContext(editors, this, getHeaderAxis());
    sheetChanged();
  }

  protected NodeRenderContext setupNodeContext(QAxisNode<?> value, boolean forInput, boolean printing) {
    return setupNodeContext(value, null, forInput, printing);
  }

  /**
   * Overwrites the shared nodeContext. Selected, focused and highlit are all false while the
   * spreadsheet is not painting the selection; a null format is looked up, and forInput can make
   * the string a formatted number.
   */
  protected NodeRenderContext setupNodeContext(QAxisNode<?> value, QFormat.Single format,
      boolean forInput, boolean printing) {
    nodeContext.format = format != null ? format : getFormatFor(value, forInput);
    nodeContext.projection = getView();
    nodeContext.printing = printing;
    nodeContext.selected = isSelectedCell(value) && spreadsheet.isPaintingSelection();
    nodeContext.focused = isTargetCell(value) && spreadsheet.isPaintingSelection();
    nodeContext.highlit = isHighlitCell(value) && spreadsheet.isPaintingSelection();
    nodeContext.automaticAlignment = getAutomaticAlignmentFor(value);
    nodeContext.axisNode = (QAxisNode<? extends QNode>) value;
    nodeContext.setStringValue(cellValue(value, nodeContext.format, forInput));
    return nodeContext;
  }

  /**
   * Same as setupNodeContext for the shared itemDescriptorContext, which also records the owning
   * axis node and the descriptor name.
   */
  protected ItemDescriptorRenderContext setupItemDescriptorContext(QItemDescriptor contents,
      QFormat.Single format, boolean forInput, boolean printing) {
    itemDescriptorContext.format = format != null ? format : getFormatFor(contents, forInput);
    itemDescriptorContext.projection = getView();
    itemDescriptorContext.printing = printing;
    itemDescriptorContext.selected = isSelectedCell(contents) && spreadsheet.isPaintingSelection();
    itemDescriptorContext.focused = isTargetCell(contents) && spreadsheet.isPaintingSelection();
    itemDescriptorContext.highlit = isHighlitCell(contents) && spreadsheet.isPaintingSelection();
    itemDescriptorContext.automaticAlignment = getAutomaticAlignmentFor(contents);
    itemDescriptorContext.axisNode = contents.getAxisNode();
    itemDescriptorContext.descriptor = contents.getDescriptor();
    itemDescriptorContext.setStringValue(cellValue(contents, itemDescriptorContext.format,
        forInput));
    return itemDescriptorContext;
  }

  @Override
  protected boolean shouldPaintCell(Object cell) {
    return true;
  }

  /**
   * Outline mode left-aligns header text so it follows the indents; otherwise it is centered.
   */
  protected Alignment.HorizontalAlignment getAutomaticAlignmentFor(Object value) {
    return axis.isOutlineMode() ? Alignment.HorizontalAlignment.Left : Alignment.HorizontalAlignment.Center;
  }

  /**
   * One resize drag from press to release. The constructor captures the hit, sets up the
   * selection, shows the bar and a size label on the layered pane's drag layer, and registers the
   * session as this header's mouse listener. Drags move the bar, or record the pointer for the
   * autoscroll timer when it leaves the view. Release ends the session, applies the size as an
   * undoable operation through the async utilities, then animates the view back around the node.
   * Secondary, indent and gap drags never autoscroll or animate.
   */
  private class ResizeNodeSession implements MouseListener, MouseMotionListener {
    protected MatrixGridHeaderComponent header;
    protected Point location;
    protected QInternalNode node;
    protected QAxisNode<?> nodeStack;
    protected String descriptor;
    protected Point anchor;
    protected boolean isHeight;
    protected boolean isSecondary;
    protected boolean isIndent;
    protected int originalNodePosition;
    protected int minimumPosition;
    protected int originalSize;
    protected int fullOriginalSize;
    protected int lineSize;
    protected Point offset;
    protected boolean willCollapse;
    protected JPanel barPanel;
    protected int normalBarWidth, normalBarHeight;
    protected boolean dragWithinView = true;
    protected Point lastAbsoluteLocation;
    protected Timer timer;
    protected int animateSteps, animateIndex;
    protected int errorX, errorY;
    protected Point previousViewPosition;
    protected Timer animationTimer;
    protected int initialDelayIndex;

    /**
     * Timer delays are in milliseconds; autoscroll ticks every 60 and animation steps every 1.
     */
    final int cAutoscrollInterval = 60;
    final int cResizeScrollInterval = 1;
    final int cResizeInitialDelayCount = 8;
    final boolean cUseFixedStepCount = false;
    final int cAnimatePixelMinimum = 6;
    final int cScrollAnimateSteps = 10;
    final int cPixelsPerAnimateStep = 2;
    final int cMinimumAnimateSteps = 2;
    final int cMaximumAnimateSteps = 14;

    boolean resizeLineGap = false;

    JLabel sizeLabel;
    Length.Unit defaultUnit =
        Length.defaultUnitOfMeasure(SubxPreferences.instance().getUserPreferences());

    ResizeNodeSession(MatrixGridHeaderComponent header, ResizeRectHit hit, Point anchor,
        Cursor cursor, MouseEvent startingEvent) {
      this.header = header;
      node = hit.node;
      nodeStack = hit.nodeStack;
      isHeight = hit.resizeHeight;
      isIndent = hit.resizeIndent;
      descriptor = hit.descriptor;
      this.anchor = anchor;
      lineSize = hit.lineSize;
      resizeLineGap = hit.resizeLineGap;
      originalNodePosition =
          axis.isHorizontal() ? (hit.x + lineSize - hit.w) : (hit.y + lineSize - hit.h);

      // Selection scrolling is switched to manual for the drag; terminateSession switches it back.
      spreadsheet.setManualSelectionScroll(true);

      barPanel = new JPanel();
      barPanel.setBackground(cResizeBarColor);
      barPanel.setOpaque(true);
      barPanel.setCursor(cursor);
      JLayeredPane desktop = header.findLayeredPane();
      int x = hit.x, y = hit.y;
      normalBarWidth = 2;
      normalBarHeight = 2;
      Rectangle visibleRect = header.getVisibleRect();
      // Height on a column header and width on a row header are secondary sizes across the header;
      // the bar then spans the visible header, and the size can shrink to 10.
      if (isColumnHeader && isHeight && !isIndent) {
        x = visibleRect.x;
        normalBarWidth = visibleRect.width;

        originalSize = axis.totalSecondarySize(node, descriptor);
        minimumPosition = originalSize - 10;

        isSecondary = true;

      } else if (!isColumnHeader && !isHeight && !isIndent) {
        y = visibleRect.y;
        normalBarHeight = visibleRect.height;
        // in outline mode the leaf size must stay at least 10 plus the indent of the leaf items
        if (axis.isOutlineMode() && descriptor == null) {
          originalSize = axis.leafmostSecondarySize();
          minimumPosition =
              originalSize
                  - (10 + axis.indentForNode(axis.leafCategory().getItemAt(0)));
        } else {
          originalSize = axis.totalSecondarySize(node, descriptor);
          minimumPosition = originalSize - 10;
        }
        isSecondary = true;

      } else if (isIndent) {
        y = visibleRect.y;
        normalBarHeight = visibleRect.height;
        originalSize = axis.indentForNode(node);
        // Indent drags can shrink the indent to 4 pixels.
        minimumPosition = originalSize - 4;

      } else {
        isSecondary = false;

        // For a double-line gap, each ancestor with a visible line pattern replaces the hit's
        // node, so the outermost such ancestor is selected. This changes the shared hit object,
        // while the session's own nodeStack was copied before.
        if (resizeLineGap) {
          for (QAxisNode<? extends QNode> walker = hit.nodeStack.getParent(); walker != null; walker =
              walker.getParent()) {
            QHasNodeFormat.SingleMutable format =
                getView().getNodeFormatFor(walker);
            if (format.getLinePattern() != XLineStyle.LinePattern.cNoLine)
              hit.nodeStack = walker;
          }
        }

        // Select the hit node and constrain the selection to its level when resizing multiple nodes
        QInternalProjectionNodeRange nodeSelection = selection() instanceof QInternalProjectionNodeRange ? (QInternalProjectionNodeRange) selection() : null;
        // A selection with ranges in the other axis's categories is replaced by the hit node, as
        // is one that does not contain it.
        boolean clear = false;
        if (nodeSelection != null) {
          for (QCategory category : nodeSelection.getCategoriesWithRanges()) {
            if (axis.otherAxis().getCategories().contains(category)) {
              clear = true;
              break;
            }
          }
        }
        if (clear || nodeSelection == null || !nodeSelection.containsNode(hit.nodeStack)) {
          spreadsheet.selectNode((QAxisNode<? extends QNode>) hit.nodeStack, false, true);
        } else {
          if (node.hasChildren() && node.getCategory() == axis.leafCategory()) {
            nodeSelection.constrainSelection(node, node, true);
            nodeSelection.setTargetStack(nodeStack);
          }
        }
        // Outside outline mode and gap drags, deeper categories are widened to their full ranges,
        // so the resize reaches every leaf under the selected nodes.
        if (!axis.isOutlineMode() && !resizeLineGap) {
          int index = axis.getCategories().indexOf(node.getCategory()) + 1;
          for (int i = index; i < axis.getCategories().size(); ++i) {
            QCategory c = axis.getCategory(i);
            nodeSelection().constrainSelection(c.getFirstChild(), c.getLastChild(), true);
          }
        }
        // Determine the bar extent and the minimum size.
        JComponent parent = (JComponent) ((JScrollPane) header.getParent().getParent()).getViewport();
        if (isHeight)
          normalBarWidth = header.getWidth() - hit.x + parent.getWidth() + 1;
        else
          normalBarHeight = header.getHeight() - hit.y + parent.getHeight() + 1;
        if (axis.isOutlineMode()) {
          originalSize =
              axis.outlineHeight(node, getView().getNodeFormatFor(hit.nodeStack));
          minimumPosition = originalSize - 10;
        } else {
          originalSize = axis.totalPrimarySize(nodeStack);
          // The drag may shrink the node until its smallest descendant would reach zero.
          minimumPosition =
              originalSize - axis.minimumDescendantPrimarySize(nodeStack);
        }
        // Size of the cell without its line; dragging back by this much or more turns the drag
        // into a collapse.
        fullOriginalSize = (isHeight ? hit.h : hit.w) - lineSize;
        if (resizeLineGap) {
          QHasNodeFormat.SingleMutable format = getView().getNodeFormatFor(hit.nodeStack);
          // For a gap, the size being dragged is the space between the two strokes. Example: total
          // 7 with strokes of 1 gives 5, the bar moves 6 pixels past the edge, and the gap can
          // shrink to 0.
          originalSize =
              LineUtilities.getTotalLineThickness(format) - 2 * hit.lineSize;
          if (isColumnHeader)
            x += originalSize + hit.lineSize;
          else
            y += originalSize + hit.lineSize;
          minimumPosition = originalSize;
          if (isHeight)
            normalBarWidth = header.getWidth() - hit.x + parent.getWidth() + 1;
          else
            normalBarHeight = header.getHeight() - hit.y + parent.getHeight() + 1;
        }
      }
      // Keeps the pointer's distance from the bar origin so the bar moves without jumping.
      offset = new Point(anchor.x - x, anchor.y - y);
      location = SubxSwingUtilities.convertPoint(header, x, y, desktop);
      barPanel.setBounds(location.x, location.y, normalBarWidth, normalBarHeight);
      desktop.add(barPanel, JDesktopPane.DRAG_LAYER);
      sizeLabel = new JLabel(Printf.format(Messages.getString("SheetHeaderComponent_SizeLabel"), originalSize));
      sizeLabel.setOpaque(true);
      Color color = (Color) UIManager.getDefaults().get("ToolTip.background");
      if (color != null) sizeLabel.setBackground(color);
      sizeLabel.setBorder(new LineBorder(Color.black, 1));
      desktop.add(sizeLabel, JDesktopPane.DRAG_LAYER);
      updateSizeTip(startingEvent.getPoint());
      header.addMouseListener(this);
      header.addMouseMotionListener(this);
      recordMouseLocation(startingEvent);
      timer = new Timer(cAutoscrollInterval, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          autoscroll();
        }
      });
      // Only primary resizes autoscroll.
      if (!isSecondary) timer.start();
    }

    /**
     * A collapse drag targets the node, clears the ranges of deeper categories and collapses the
     * selection when it can, clearing it if the view hides collapsed nodes. Otherwise the new size
     * is the original plus the pointer's move from the anchor, and a zero move changes nothing.
     * Example: original 40 released 15 pixels further gives 55.
     */
    protected void setSize(Point location) {
      if (willCollapse) {
        nodeSelection().setTargetStack(nodeStack);
        int index = axis.getCategories().indexOf(node.getCategory()) + 1;
        for (int i = index; i < axis.getCategories().size(); ++i) {
          QCategory c = axis.getCategory(i);
          nodeSelection().clearRangeFor(c);
        }
        QInternalProjectionNodeRange selection = (QInternalProjectionNodeRange) selection();
        if (selection.canCollapse()) {
          selection.collapse();
          if (getView().isHideCollapsed()) spreadsheet.clearSelection();
        }
        return;
      }
      int delta;
      if (isHeight) delta = location.y - anchor.y;
      else delta = location.x - anchor.x;
      if (delta == 0) return;
      int newSize = originalSize + delta;
      // The same rule as in the constructor: height on a column header or width on a row header is
      // a secondary size.
      boolean secondarySize = isColumnHeader && isHeight || !isColumnHeader && !isHeight;

      if (isIndent) {
        axis.setIndentForNode(node, newSize);
      } else if (secondarySize) {
        if (descriptor != null) {
          int level = axis.secondaryLevel(node, descriptor);
          axis.setSecondarySize(node.getCategory(), level, newSize);
        } else {
          if (axis.isOutlineMode())
            axis.setLeafmostSecondarySize(newSize);
          else
            axis.setSecondarySize(node, newSize);
        }
      } else {
        // A gap drag turns the selected range's line into a double line with the new spacing, when
        // that range offers the double-line interface.
        if (resizeLineGap) {
          IHasDoubleLine.Mutable doubleLine =
              spreadsheet.getMatrixGridUISelection()
                  .getSelectedProjectionRange().getInterface(IHasDoubleLine.Mutable.class);
          if (doubleLine != null) {
            doubleLine.setDoubled(true);
            doubleLine.setDoubleSpacing(newSize);
          }
        } else {
          // A leaf item without children, or any node in outline mode, sets its descendant sizes
          // directly; other nodes scale them.
          boolean all = node.getCategory() == axis.leafCategory();
          if ((!node.hasChildren() && all) || axis.isOutlineMode())
            axis.setDescendantPrimarySizes(node, newSize, nodeSelection());
          else
            axis.scaleDescendantPrimarySizes(nodeStack, newSize, nodeSelection());
        }
      }
    }

    /**
     * Also sets willCollapse. Example: anchor y=200, full size 18, minimum position 8: a pointer
     * at 182 or above it collapses at 182, and from 183 to 191 it clamps to 192. Indent, secondary
     * and gap drags never collapse.
     */
    public Point constrainMouseLocation(Point rawLocation) {
      Point constrained = new Point(rawLocation);
      if (isHeight) {
        if (rawLocation.y <= anchor.y - fullOriginalSize
            && !isIndent && !isSecondary && !resizeLineGap) {
          constrained.y = anchor.y - fullOriginalSize;
          willCollapse = true;
        } else {
          constrained.y = Math.max(rawLocation.y, anchor.y - minimumPosition);
          willCollapse = false;
        }
      } else {
        if (rawLocation.x <= anchor.x - fullOriginalSize
            && !isIndent && !isSecondary && !resizeLineGap) {
          constrained.x = anchor.x - fullOriginalSize;
          willCollapse = true;
        } else {
          constrained.x = Math.max(rawLocation.x, anchor.x - minimumPosition);
          willCollapse = false;
        }
      }
      return constrained;
    }

    /**
     * The bar keeps its position across the resize direction, so only the coordinate along it
     * follows the pointer.
     */
    public Point barOriginForMouse(Point headerLocation) {
      // First convert to the bar coordinate system.
      Point barLocation =
          SubxSwingUtilities.convertPoint(header, headerLocation.x - offset.x, headerLocation.y
              - offset.y, barPanel.getParent());
      // Now reset the perpendicular position of the bar so we're only changing in one axis.
      if (isHeight) {
        barLocation.x = barPanel.getX();
      } else {
        barLocation.y = barPanel.getY();
      }
      return barLocation;
    }

    /**
     * A pending collapse shows a gray bar 3 pixels plus one interior line thick; otherwise the bar
     * gets back its normal size and color.
     */
    protected void updateResizeBar() {
      barPanel.setBackground(willCollapse ? cCollapsedBarColor : cResizeBarColor);
      int width = normalBarWidth;
      int height = normalBarHeight;
      if (willCollapse) {
        final int cTotalCollapsedSize =
            3 + GridStyleConstants.cInteriorLineStyle.totalThickness();
        if (isHeight) {
          height = cTotalCollapsedSize;
        } else {
          width = cTotalCollapsedSize;
        }
      }
      barPanel.setSize(width, height);
    }

    /**
     * Inside the visible area, or on a sheet that does not scroll, or for secondary sizes, the bar
     * and label follow the pointer. Outside it, only the pointer position is recorded for the
     * autoscroll timer.
     */
    public void mouseDragged(MouseEvent e) {
      Point constrained = constrainMouseLocation(e.getPoint());
      Rectangle visibleRect = SwingUtilities.convertRectangle(header, getVisibleRect(), barPanel.getParent());
      Point barLocation = barOriginForMouse(constrained);
      updateResizeBar();

      boolean dragWithinScrollPane;
      if (isHeight) {
        dragWithinScrollPane = barLocation.y >= visibleRect.y && barLocation.y + lineSize <= visibleRect.getMaxY();
      } else {
        dragWithinScrollPane = barLocation.x >= visibleRect.x && barLocation.x + lineSize <= visibleRect.getMaxX();
      }
      if (!spreadsheet.isScrollable() || dragWithinScrollPane || isSecondary) {
        dragWithinView = true;
        resizeToLocation(constrained);
        updateSizeTip(constrained);
      } else {
        dragWithinView = false;
        recordMouseLocation(e);
      }
    }

    public void resizeToLocation(Point p) {
      Point barLocation = barOriginForMouse(p);
      barPanel.setLocation(barLocation);
    }

    /**
     * Size is shown in unscaled pixels, treated as points when converted to the user's unit. The
     * label sits 7 pixels right of and below the pointer, clamped inside its parent.
     */
    private void updateSizeTip(Point p) {
      Point tipLocation = SubxSwingUtilities.convertPoint(header, p, sizeLabel.getParent());
      int pixelSize;
      if (isHeight) pixelSize = p.y - anchor.y + originalSize;
      else pixelSize = p.x - anchor.x + originalSize;
      pixelSize = (int) Math.round(pixelSize / header.getView().getScale());
      if (willCollapse) {
        sizeLabel.setText(Printf.format(Messages.getString("SheetHeaderComponent_SizeLabel3"), Messages.getString("SheetHeaderComponent_Collapsed"))); //$NON-NLS-1$
      } else if (defaultUnit != Length.cPoint) {
        Length length = new Length(pixelSize, Length.cPoint).convertTo(defaultUnit);
        sizeLabel.setText(Printf.format(Messages.getString("SheetHeaderComponent_SizeLabel"), length.toString(), pixelSize)); //$NON-NLS-1$
      } else {
        sizeLabel.setText(Printf.format(Messages.getString("SheetHeaderComponent_SizeLabel2"), pixelSize));//$NON-NLS-1$
      }
      Dimension size = sizeLabel.getPreferredSize();
      tipLocation.x = Math.max(0, Math.min(tipLocation.x + 7, sizeLabel.getParent().getWidth()
          - sizeLabel.getWidth()));
      tipLocation.y = Math.max(0, Math.min(tipLocation.y + 7, sizeLabel.getParent().getHeight()
          - sizeLabel.getHeight()));
      sizeLabel.setBounds(tipLocation.x, tipLocation.y, size.width, size.height);
    }

    /**
     * Stores the pointer converted out of header coordinates, so autoscroll can convert it back
     * after the header has scrolled.
     */
    protected void recordMouseLocation(MouseEvent e) {
      Point p = e.getPoint();
      lastAbsoluteLocation = SubxSwingUtilities.convertPoint(header, p.x, p.y, null);
    }

    /**
     * Each tick while the pointer is outside the view forces the header and body to reach the bar
     * plus its line, with dirty regions blocked meanwhile, then scrolls that strip into view and
     * moves the bar.
     */
    public void autoscroll() {
      if (!dragWithinView) {
        Point constrained =
            constrainMouseLocation(SubxSwingUtilities.convertPoint(null, lastAbsoluteLocation.x,
                lastAbsoluteLocation.y, header));
        Point barLocation = barOriginForMouse(constrained);
        Point currentLocation = SubxSwingUtilities.convertPoint(barPanel.getParent(), barLocation, header);
        Rectangle bounds;
        SubxRepaintManager.blockDirtyRectsForRootPaneContaining(header);
        if (isHeight) {
          int newHeight = currentLocation.y + lineSize;
          header.forceSize(header.getWidth(), newHeight);
          spreadsheet.body.forceSize(spreadsheet.body.getWidth(), newHeight);
          bounds = new Rectangle(0, currentLocation.y, 1, lineSize);
        } else {
          int newWidth = currentLocation.x + lineSize;
          header.forceSize(newWidth, header.getHeight());
          spreadsheet.body.forceSize(newWidth, spreadsheet.body.getHeight());
          bounds = new Rectangle(currentLocation.x, 0, lineSize, 1);
        }
        SubxRepaintManager.unblockDirtyRectsForRootPaneContaining(header);
        header.scrollRectToVisible(bounds);
        resizeToLocation(constrained);
      }
    }

    /**
     * Returns how far the position lies past the largest scroll position. Example: extent 400,
     * content 1000, position 700 gives 700-600=100. A negative position is returned as it is.
     */
    protected int calculateScrollError(int size, int actual, int probable) {
      int extent = size;
      int actualMaximum = 0;
      int probableMaximum = probable > extent ? probable - extent : 0;
      if (actual > probableMaximum) return actual - probableMaximum;
      else if (actual < actualMaximum) return actual + actualMaximum;
      return 0;
    }

    /**
     * Errors over 6 pixels on either axis animate in 10 steps, otherwise in one. Scroll bars are
     * turned off while the body is smaller than the viewport. A sheet that does not scroll, or a
     * missing repaint manager, gets the corrected position at once.
     */
    protected void animateToValidScrollPosition() {
      SubxRepaintManager manager = SubxRepaintManager.getSubxRepaintManager();
      JViewport viewport = spreadsheet.body.viewport();
      errorX =
          calculateScrollError(viewport.getWidth(), previousViewPosition.x,
              spreadsheet.body.getWidth());
      errorY =
          calculateScrollError(viewport.getHeight(), previousViewPosition.y,
              spreadsheet.body.getHeight());
      if (manager != null && spreadsheet.isScrollable()) {
        boolean animate =
            Math.abs(errorX) > cAnimatePixelMinimum || Math.abs(errorY) > cAnimatePixelMinimum;
        if (spreadsheet.body.getWidth() < viewport.getWidth())
          spreadsheet.getScrollPane().setHorizontalScrollBarPolicy(
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        if (spreadsheet.body.getHeight() < viewport.getHeight())
          spreadsheet.getScrollPane().setVerticalScrollBarPolicy(
              ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        animateSteps = animate ? cScrollAnimateSteps : 1;
        animateIndex = 0;
        animateStep();
        if (animateSteps > 1) {
          animationTimer = new Timer(cResizeScrollInterval, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              animateStep();
            }
          });
          animationTimer.start();
        }
      } else {
        viewport.setViewPosition(new Point(previousViewPosition.x - errorX, previousViewPosition.y
            - errorY));
      }
    }

    /**
     * Step 0 runs at once, then step 1 waits cResizeInitialDelayCount timer ticks. Positions move
     * linearly: error 90 over 10 steps is 30 pixels at step 3. Sizes are forced to the view
     * position plus the viewport so the view can sit there; the last step drops the forced sizes,
     * restores as-needed scroll bars and stops the timer.
     */
    public void animateStep() {
      if (animateIndex == 0)
        initialDelayIndex = 0;
      else if (animateIndex == 1)
        if (initialDelayIndex++ < cResizeInitialDelayCount) return;
      SubxRepaintManager manager = SubxRepaintManager.getSubxRepaintManager();
      JViewport viewport = spreadsheet.body.viewport();
      int x, y;
      if (animateSteps == 1) {
        x = previousViewPosition.x - errorX;
        y = previousViewPosition.y - errorY;
      } else {
        x = previousViewPosition.x - errorX * animateIndex / (animateSteps - 1);
        y = previousViewPosition.y - errorY * animateIndex / (animateSteps - 1);
      }
      viewport.setViewPosition(new Point(x, y));
      manager.blockDirtyRects(MatrixGridHeaderComponent.this);
      if (isHeight) {
        int newHeight = y + MatrixGridHeaderComponent.this.viewport().getHeight();
        header.forceSize(header.getWidth(), newHeight);
        spreadsheet.body.forceSize(spreadsheet.body.getWidth(), newHeight);
      } else {
        int newWidth = x + MatrixGridHeaderComponent.this.viewport().getWidth();
        header.forceSize(newWidth, header.getHeight());
        spreadsheet.body.forceSize(newWidth, spreadsheet.body.getHeight());
      }
      manager.unblockDirtyRects(MatrixGridHeaderComponent.this);
      viewport.setViewPosition(new Point(x, y));
      animateIndex += 1;
      if (animateIndex == animateSteps) {
        header.clearExtraSize();
        spreadsheet.body.clearExtraSize();
        if (spreadsheet.isScrollable()) {
          spreadsheet.getScrollPane().setHorizontalScrollBarPolicy(
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          spreadsheet.getScrollPane().setVerticalScrollBarPolicy(
              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        if (animationTimer != null) {
          animationTimer.stop();
        }
      }
    }

    /**
     * Stops the autoscroll timer, removes the mouse listeners and takes the label and bar off
     * their parent, repainting where they were.
     */
    public void terminateSession() {
      timer.stop();
      header.removeMouseListener(this);
      header.removeMouseMotionListener(this);
      spreadsheet.setManualSelectionScroll(false);
      if (sizeLabel.getParent() != null) {
        Component parent = sizeLabel.getParent();
        Rectangle b = sizeLabel.getBounds();
        sizeLabel.getParent().remove(sizeLabel);
        parent.repaint(b.x, b.y, b.width, b.height);
      }
      Container parent = barPanel.getParent();
      if (parent != null) {
        Rectangle b = barPanel.getBounds();
        parent.remove(barPanel);
        parent.repaint(b.x, b.y, b.width, b.height);
      }
    }

    /**
     * Records where the node sat relative to the view before the size changes. The operation
     * computes the final size from the release point; when it is done a primary resize puts the
     * node back at that view offset, clamped at 0, and animates any overshoot away.
     */
    public void mouseReleased(final MouseEvent e) {
      terminateSession();
      previousViewPosition = spreadsheet.body.viewport().getViewPosition();
      final int previousRelativePosition =
          axis.isHorizontal() ? originalNodePosition - previousViewPosition.x : originalNodePosition
              - previousViewPosition.y;
      header.clearExtraSize();
      spreadsheet.body.clearExtraSize();
      AsyncUtilities.run(spreadsheet, Messages
          .getString("SheetHeaderComponent_ResizeUndoName"), new AbstractVoidAsyncTask() { //$NON-NLS-1$
            @Override
            protected void execute() throws Exception {
              spreadsheet.perform(Messages
                  .getString("SheetHeaderComponent_ResizeUndoName"), //$NON-NLS-1$
                  new VoidOperation() {
                    public void execute() {
                      setSize(constrainMouseLocation(e.getPoint()));
                      new ForceCachePopulateChange(spreadsheet
                          .getProjection()).post();
                    }
                  });
            }

            public void done() {
              if (!isSecondary && !isIndent && !resizeLineGap) {
                NodeArea area = axis.findNode(nodeStack);
                previousViewPosition.x =
                    Math.max(0, axis.isHorizontal() ? area.x - previousRelativePosition : previousViewPosition.x);
                previousViewPosition.y =
                    Math.max(0, axis.isHorizontal() ? previousViewPosition.y : area.y - previousRelativePosition);
                animateToValidScrollPosition();
              }
            }
          });
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
  }

  /**
   * Autosize for a double-clicked edge. The constructor adjusts the selection the way a manual
   * resize does, so the selection is set before the operation runs; execute then measures with
   * setAutoSize. Width on a column header or height on a row header is a primary size.
   */
  public class AutoResizeEdit implements VoidOperation {
    protected MatrixGridHeaderComponent header;
    protected QInternalNode node;
    protected QAxisNode<?> nodeStack;
    ResizeRectHit hit;
    protected boolean isHeight;
    protected boolean isIndent;

    public AutoResizeEdit(MatrixGridHeaderComponent header, ResizeRectHit hit) {
      this.header = header;
      node = hit.node;
      nodeStack = hit.nodeStack;
      isHeight = hit.resizeHeight;
      isIndent = hit.resizeIndent;
      this.hit = hit;
      constrainSelection();
    }

    public void execute() {
      setSize();
    }

    private void constrainSelection() {
      if (canAutoSize(hit)) {
        QInternalProjectionNodeRange nodeSelection =
            selection() instanceof QInternalProjectionNodeRange ? (QInternalProjectionNodeRange) selection() : null;
        boolean clear = false;
        if (nodeSelection != null) {
          for (QCategory category : nodeSelection.getCategoriesWithRanges()) {
            if (axis.otherAxis().getCategories().contains(category)) {
              clear = true;
              break;
            }
          }
        }
        if (clear || nodeSelection == null || !nodeSelection.containsNode(hit.nodeStack)) {
          spreadsheet.selectNode((QAxisNode<? extends QNode>) hit.nodeStack, false, true);
        } else {
          if (node.hasChildren() && node.getCategory() == axis.leafCategory()) {
            nodeSelection.constrainSelection(node, node, true);
            nodeSelection.setTargetStack(nodeStack);
          }
        }
        if (!axis.isOutlineMode()) {
          int index = axis.getCategories().indexOf(node.getCategory()) + 1;
          for (int i = index; i < axis.getCategories().size(); ++i) {
            QCategory c = axis.getCategory(i);
            nodeSelection().constrainSelection(c.getFirstChild(), c.getLastChild(), true);
          }
        }
      }
    }

    private void setSize() {
      QInternalProjectionNodeRange selection = nodeSelection();
      boolean isPrimary =
          isColumnHeader && !isHeight || !isColumnHeader && isHeight;
      Graphics2D graphics = (Graphics2D) getGraphics();
      setAutoSize(graphics, selection, isPrimary, false);
      graphics.dispose();
    }
  }

  /**
   * Repaints the header when a descriptor value changes for an item whose category is on this
   * axis; the repaint is posted as a change to run afterwards.
   */
  private final QMatrix.StructureListener tableListener =
      new QMatrix.StructureListenerAdapter() {
        @Override
        public void itemDescriptorValueChanged(QMatrix matrix, final QItem item,
            String descriptor) {
          if (axis.getCategories().contains(item.getCategory()))
            new InsignificantAfterChange() {
              @Override
              public void after() {
                MatrixGridHeaderComponent.this.repaint();
              }
            }.post();
        }
      };

  /** Loaded lazily by getFilterIcon */
  protected static Icon filterIcon;

  /**
   * Uses the cell bounds without grid lines.
   */
  public boolean isVisible(Object cell) {
    return getVisibleRect().intersects(getCellBounds(cell, true));
  }

  /**
   * Refuses input when the target cell is not editable, when its category is not on this axis, or
   * while a resize drag runs; otherwise the base class handles the event.
   */
  @Override
  public boolean handleInputEvent(InputEvent e) {
    QInternalProjectionRange selection = selection();
    if (!isTargetCellEditable())
      return false;
    else if (selection instanceof QInternalProjectionNodeRange) {
      QNode node = ((QInternalProjectionNodeRange) selection).getTargetStartNode();
      if (!axis.hasCategory(node.getCategory()) || resizeSession != null)
        return false;
    } else if (selection instanceof QItemDescriptorSelection) {
      QItemDescriptor target = ((QItemDescriptorSelection) selection).getTargetItemDescriptor();
      if (!axis.hasCategory(target.getItem().getCategory()) || resizeSession != null)
        return false;
    }
    return super.handleInputEvent(e);
  }

  @Override
  final protected IEditor getEditor(InputEvent e, Object value) {
    if (value instanceof QAxisNode)
      return getNodeEditor(e, (QAxisNode<?>) value);
    else if (value instanceof QItemDescriptor)
      return getItemDescriptorEditor(e, (QItemDescriptor) value);
    else
      return null;
  }

  /**
   * Editors are asked in list order and the first non-null result wins; the search stops once the
   * event is consumed. The context is prepared for input, so a numeric node shows its formatted
   * value.
   */
  protected IEditor getNodeEditor(InputEvent e, QAxisNode<?> qNodeStack) {
    Iterator<ICellEditor<QNodeContext>> i = editors.iterator();
    NodeRenderContext context = setupNodeContext(qNodeStack, true, false);
    while (i.hasNext() && (e == null || !e.isConsumed())) {
      ICellEditor<QNodeContext> editor = i.next();
      IEditor result = editor.getEditorComponent(e, context, this);
      if (result != null) return result;
    }
    return null;
  }

  /**
   * Same lookup order as getNodeEditor, over the item-descriptor editor list.
   */
  protected IEditor getItemDescriptorEditor(InputEvent e, QItemDescriptor descriptor) {
    Iterator<ICellEditor<QItemDescriptorContext>> i = descriptorEditors.iterator();
    ItemDescriptorRenderContext context = setupItemDescriptorContext(descriptor, null, true, false);
    while (i.hasNext() && (e == null || !e.isConsumed())) {
      ICellEditor<QItemDescriptorContext> editor = i.next();
      IEditor result = editor.getEditorComponent(e, context, this);
      if (result != null) return result;
    }
    return null;
  }

  /**
   * Only a filter on the node supplies text.
   */
  protected String getToolTipText(QAxisNode<?> value) {
    ISpreadsheetFilter filter = ((QInternalProjection) getSpreadsheet().getProjection()).getFilter(value);
    if (filter != null) return filter.getTooltipText();
    return null;
  }

  /**
   * The point is clamped into the visible rectangle before the cell lookup, and every renderer may
   * append text. Any text gets an opening HTML font tag in front; with none, a node's filter text
   * is used, and failing that the base tooltip.
   */
  @Override
  public String getToolTipText(MouseEvent e) {
    Rectangle r = getVisibleRect();
    Point loc = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getX(),
        e.getY(), this);
    loc = GeometryFunctions.constrainPointToRect(loc, r);
    Object object = getCellAt(loc);
    StringBuilder builder = new StringBuilder();
    if (spreadsheet.getProjection() != null && object instanceof QAxisNode) {
      Rectangle bounds = getCellBounds(object, true);
      NodeRenderContext context = setupNodeContext((QAxisNode<?>) object, false, false);
      for (ICellRenderer<QNodeContext> renderer : renderers) {
        renderer.getTooltipText(loc, builder, context, bounds);
      }
    } else if (spreadsheet.getProjection() != null
        && object instanceof QItemDescriptor) {
      Rectangle bounds = getCellBounds(object, true);
      ItemDescriptorRenderContext context = setupItemDescriptorContext((QItemDescriptor) object,
          null, false, false);
      for (ICellRenderer<QItemDescriptorContext> renderer : descriptorRenderers) {
        renderer.getTooltipText(loc, builder, context, bounds);
      }
    }
    if (builder.length() > 0) {
      builder.insert(0, "<HTML><font face=\"San Serif\" size=\"-1\">"); //$NON-NLS-1$
      return builder.toString();
    }
    String text = null;
    if (object instanceof QAxisNode)
      text = getToolTipText((QAxisNode<?>) object);
    if (text == null)
      return super.getToolTipText();
    return text;
  }

  /**
   * Builds a context tied to the given graphics; AutoPrimarySizeVisitor measures with one so it
   * does not use the shared paint contexts.
   */
  protected MatrixGridRenderContext getNewHeaderPaintRenderContext(Graphics nodeGC) {
    return new MatrixGridRenderContext(renderers, this, getHeaderAxis(), nodeGC);
  }

  protected MatrixGridDescriptorRenderContext getNewDescriptorPaintRenderContext(Graphics nodeGC) {
    return new MatrixGridDescriptorRenderContext(descriptorRenderers, this, getHeaderAxis(), nodeGC);
  }

  @Override
  public boolean isColumnHeader() {
    return isColumnHeader;
  }

  public QCategoryAxis getAxis() {
    return axis;
  }
}
