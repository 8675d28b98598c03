/*
 * Defines a spreadsheet component that lays out a QFullProjection as a grid, acts as an
 * action-context child and selection manager, and exposes column, row and filter axis components.
 * A projection is attached with wireToViewLayer and detached with unwireFromViewLayer, and the
 * cell queries map between cell objects and screen points or rectangles. The shared cFactory is a
 * GenericFactory given StandAloneSpreadsheetComponent, and its create method builds a view-backed
 * MFVSpreadsheetComponent for a matrix view UI.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.ui.api.spreadsheet.QMatrixViewUI;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QHasAxisComponents;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.internal.spreadsheet.MFVSpreadsheetComponent;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.sytalin.ui.internal.spreadsheet.StandAloneSpreadsheetComponent;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Component that can layout matrices in a spreadsheet view.
 */
public interface QSpreadsheetComponent extends
    QMatrixGridContainer<QFullProjection>, IActionContextChild, ISelectionManager, QHasAxisComponents
{
  public static final QSpreadsheetComponent.Factory cFactory = new QSpreadsheetComponent.Factory();

  public QFullProjection getProjection();

  public void wireToViewLayer(QFullProjection pProjection);

  public void unwireFromViewLayer();
  
  public Rectangle getCellBounds(Object pCell);
  
  public boolean isCellVisible(Object pCell);
  
  public Object getCellAtLocation(Point pLocation);

  public void forcePageAxisInvisible(boolean pForce);
  
  public QCategoryAxisComponent<QCategoryAxis> getColumnAxis();
  
  public QCategoryAxisComponent<QCategoryAxis> getRowAxis();
  
  public QCategoryAxisComponent<QProjectionPageAxis> getFilterAxis();

  public static class Factory extends GenericFactory<QSpreadsheetComponent>
  {
    private Factory()
    {
      super(StandAloneSpreadsheetComponent.class);
    }

    /**
     * The argument must be a MatrixViewUI instance; any other QMatrixViewUI implementation fails
     * the cast with a ClassCastException before a component is built.
     */
    public QViewSpreadsheetComponent create(QMatrixViewUI pMatrixView)
    {
      return new MFVSpreadsheetComponent((MatrixViewUI) pMatrixView);
    }
  }  
}
