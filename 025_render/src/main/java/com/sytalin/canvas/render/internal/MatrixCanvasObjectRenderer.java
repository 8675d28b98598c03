package com.sytalin.canvas.render.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.render.iapi.QMatrixCanvasObjectRenderer;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.sytalin.render.internal.spreadsheet.SpreadsheetGridRenderer;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Optional;

public class MatrixCanvasObjectRenderer extends BasicComponentWrapperRenderer implements QMatrixCanvasObjectRenderer<QFullProjection>
{


   @Override
   public void defaultRenderComponent(Graphics2D g, XComponentModelCanvasObject canvasObject)
   {
      QMatrixCanvasObject matrixObject = (QMatrixCanvasObject)canvasObject;
      QMatrixGridRenderer<QFullProjection> view = createMatrixGridRenderer(matrixObject);
      Rectangle modelBounds = canvasObject.getObjectBounds().getBounds();
      // The child context moves the origin to the object's corner and clips one pixel past its
      // width and height, so the right and bottom grid borders stay visible.
      Graphics2D gg = (Graphics2D)g.create(modelBounds.x, modelBounds.y, 	(int)modelBounds.getWidth() + 1, (int)modelBounds.getHeight() + 1);
      try
      { ((QMatrixGridRenderer<?>)view).render(gg); }
      finally
      { gg.dispose(); }
   }

   public void synchronizeObjectBounds(QInternalMatrixCanvasObject obj)
   {
      // We need to check to see if we should resize the object.
      if (!obj.isResizable())
      {
         // No preferred size is given, so the grid takes its natural size, which becomes the
         // object's size.
         SpreadsheetGridRenderer renderer = new SpreadsheetGridRenderer((QFullProjection)(Object)obj.getProjection());
         QMatrixGridRenderer<QFullProjection> grid = QMatrixGridRenderer.cFactory.create(renderer, Optional.empty());

         // We need to resize the object to be the new size of the bounds.
         SubxRectangle bounds = obj.getObjectBounds();

         // Add 1 to make room for partially visible boundary pixels
         Dimension size = grid.getSize();
         size.height++;
         size.width++;

         bounds.setFrame(new SubxPoint(bounds.x, bounds.y), SubxDimension.convert(size));
         // Only non-resizable objects are resized here; resizable ones keep their bounds.
         obj.setObjectBounds(bounds, true);
      }
   }

   @Override
   public QMatrixGridRenderer<QFullProjection> createMatrixGridRenderer(QMatrixCanvasObject obj)
   {
      // Create an SpreadsheetGridRenderer and an instance of a UI Proxy from the factory.
      SpreadsheetGridRenderer renderer = new SpreadsheetGridRenderer((QFullProjection)obj.getProjection());

      // Preferred size of null means that the grid will naturally size itself to its contents.
      QMatrixGridRenderer<QFullProjection> grid = QMatrixGridRenderer.cFactory.create(renderer, Optional.ofNullable(obj.isScrollable()? obj.getObjectSize().getDimension() : null));
      // Bottom and right borders are shown only for scrollable grids, which are given the object's
      // fixed size instead of sizing to their contents.
      grid.setShowBorder(Direction.cDown, obj.isScrollable());
      grid.setShowBorder(Direction.cRight, obj.isScrollable());
      return grid;
   }

}
