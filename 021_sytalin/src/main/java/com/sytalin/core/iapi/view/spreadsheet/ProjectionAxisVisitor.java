/*
 * Abstract callback base for walking axis nodes and their children. Only visit is abstract, and
 * every other hook either does nothing or, for shouldVisitChildren, answers true, so subclasses
 * override only what they need. The hooks receive a node with its position, sizes, depth, collapse
 * flags, format and line styles.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.engine.api.QNode;

public abstract class ProjectionAxisVisitor {
  
  /**
   * The default answer is true for every node, so a subclass that does not override this method is
   * asked about every node's children and always agrees.
   */
  public boolean shouldVisitChildren(QAxisNode<? extends QNode> axisNode, int position, int size) { return true; }
  public void visitBeforeChildren(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, QNodeFormatMutable nodeFormat, int size, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle) {}
  /**
   * The one hook every subclass must supply, receiving the node's place, extent, depth, format and
   * both line styles.
   */
  public abstract void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int position, int size, int secondarySize, int depth, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle, boolean tempCollapsed);
  public void visitItemDescriptor(QItemDescriptor axisNode, boolean overTop, int position, int size, int depth, int secondarySize, QItemDescriptorFormat itemFormat, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle, int optCategoryCount) {}
  public void visitAfterChildren(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, QNodeFormatMutable nodeFormat, int size, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle) {}
  /**
   * A collapsed run is described by its first and last nodes plus an optional count of collapsed
   * items, and a flag for a collapse still in progress.
   */
  public void visitCollapsed(QAxisNode<? extends QNode> firstAxisNode, QAxisNode<? extends QNode> lastAxisNode, int position, int size, int secondarySize, int depth, QSpreadsheetLineStyle lineStyle, int optItemsCollapsed, boolean collapseInProgress) {}
  public void didVisitNode(QAxisNode<? extends QNode> axisNode, boolean finalNode, QSpreadsheetLineStyle lineStyle) {}

}
