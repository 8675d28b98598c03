/*
 * Base class for walking projection axis nodes level by level. Every method is an empty default,
 * so subclasses override only the callbacks they need: visit gets an axis node with its position,
 * sizes, depth, format and line styles, visitItemDescriptor gets item descriptors, and startLevel
 * and endLevel get a depth.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.engine.api.QNode;

public class ProjectionAxisBreadthFirstVisitor {
  
  public void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, 
                    int position, int size, int secondarySize, int depth, 
                    QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, 
                    QSpreadsheetLineStyle secondaryLineStyle, boolean tempCollapsed) {}

  public void visitItemDescriptor(QItemDescriptor axisNode, int position, int size, int depth, int secondarySize, QItemDescriptorFormat itemFormat, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle) {}
  public void startLevel(int depth) {}
  public void endLevel(int depth) {}

}
