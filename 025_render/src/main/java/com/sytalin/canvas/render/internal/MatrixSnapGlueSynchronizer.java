/*
 * Lays matrix objects joined by a snap glue end to end, either down the column axis or across the
 * row axis. The static synchronizeBounds visits every matrix view on a canvas and builds a
 * synchronizer only for the first target of each glue in each direction. It runs them all and
 * returns the targets touched. Each synchronizer measures the gaps between neighbours when it is
 * built. Its synchronizeBounds later resizes fixed-size targets and moves each following target to
 * the previous target's far edge plus the recorded gap. Grid renderers are cached per object for
 * the life of the synchronizer.
 */
package com.sytalin.canvas.render.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.render.iapi.QMatrixCanvasObjectRenderer;
import com.sytalin.render.iapi.grid.QMatrixGridHeaderRenderer;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.dornelix.canvas.render.iapi.CanvasRendererManager;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Synchronizes a list of matrix objects in a snap glue along a common axis, placing each
 * one after the previous while keeping the spacing measured between them.
 */
public class MatrixSnapGlueSynchronizer
{
   /**
    * Returns null unless the object is its glue's first target, so each glue is handled once per
    * direction even though every member is visited.
    */
   public static MatrixSnapGlueSynchronizer getSynchronizer(QInternalMatrixCanvasObject object, boolean isColumnArrangement)
   {
      MatrixSnapGlue glue = object.getMatrixSnapGlue(isColumnArrangement);
      if (glue != null && !glue.getTargets().isEmpty() && object == glue.getTargets().get(0))
         return new MatrixSnapGlueSynchronizer(glue);
      return null;
   }

   public static Collection<QInternalMatrixCanvasObject> synchronizeBounds(QInternalCanvas canvas)
   {
      List<MatrixSnapGlueSynchronizer> snapGlues = new ArrayList<>();
      for (QInternalMatrixCanvasObject obj : canvas.getMatrixViewObjects())
      {
         MatrixSnapGlueSynchronizer vsync = getSynchronizer(obj, true);
         if (vsync != null)
            snapGlues.add(vsync);
         MatrixSnapGlueSynchronizer hsync = getSynchronizer(obj, false);
         if (hsync != null)
            snapGlues.add(hsync);
      }
      snapGlues.stream().forEach(MatrixSnapGlueSynchronizer::synchronizeBounds);

      // Collecting into a set keeps an object that sits in both a column glue and a row glue from
      // being reported twice.
      return snapGlues.stream().flatMap(msg -> msg.getGlue().getTargets().stream()).collect(Collectors.toSet());
   }


   protected MatrixSnapGlue glue;
   /**
    * Entry ct-1 holds the gap between target ct-1 and target ct, in target order.
    */
   private List<Double> distances = new ArrayList<Double>();
   private boolean collapseSpace;

   public MatrixSnapGlueSynchronizer(MatrixSnapGlue glue)
   {
      this.glue = glue;
      // The collapse setting is read once here, so later changes to the glue do not affect this
      // synchronizer.
      collapseSpace = glue.isCollapseSpacing();
      // Gaps must be measured from the current layout before anything moves, because
      // synchronizeBounds reuses them to restore the spacing.
      measureDistances();
   }

   public MatrixSnapGlue getGlue()
   {
      return glue;
   }

   private void measureDistances()
   {
      if (!isValidState())
         return;

      List<? extends QMatrixCanvasObject> views = glue.getTargets();
      QMatrixCanvasObject refView = views.get(0);
      SubxRectangle refBounds = refView.getCanvasBounds();
      for (int ct = 1; ct < views.size(); ct++)
      {
         // With collapsed spacing every gap is zero, whatever the current layout.
         if (collapseSpace)
            distances.add(0d);
         else
         {
            SubxRectangle rect = views.get(ct).getCanvasBounds();
            if (glue.isOnColumns())
            {
               // Column glue stacks targets vertically, so the gap is this top edge minus the
               // previous bottom edge. For example, a previous bottom of 120 and a top of 130 give
               // 10, and an overlap gives a negative value.
               double dy = rect.y - refBounds.getMaxY();
               distances.add(dy);
            }
            else
            {
               double dx = rect.x - refBounds.getMaxX();
               distances.add(dx);
            }
            // Advancing the reference measures each gap against the immediately preceding target
            // rather than the first one.
            refBounds = rect;
         }
      }
   }

   /**
    * Caching by object lets all size, header and border queries for one object share a single grid
    * renderer instead of rebuilding it each time.
    */
   private Map<QMatrixCanvasObject, QMatrixGridRenderer<?>> uiMap = new HashMap<>();

   private QMatrixGridRenderer<?> getUI(QMatrixCanvasObject object)
   {
      return uiMap.computeIfAbsent(object, obj -> ((QMatrixCanvasObjectRenderer<?>)CanvasRendererManager.getInstance().getRenderer(obj)).createMatrixGridRenderer(obj));
   }

   public void synchronizeSize(QMatrixCanvasObject obj)
   {
      if (!obj.isResizable())
      {
         // The grid's natural size plus one pixel each way becomes the new size, and the top-left
         // corner stays where it is.
         QMatrixGridRenderer<?> grid = getUI(obj);
         Dimension size = grid.getSize();
         // Add 1 to make room for pixel-wide grid borders on the right/bottom
         size.height++;
         size.width++;
         SubxDimension newSize = SubxDimension.convert(size);
         SubxRectangle bounds = obj.getObjectBounds();
         // Bounds are written only when the size actually changes.
         if (!newSize.equals(bounds.getSize()))
         {
            bounds.setFrame(new SubxPoint(bounds.x, bounds.y), SubxDimension.convert(size));
            ((QInternalMatrixCanvasObject)obj).setObjectBounds(bounds, true);
         }
      }
   }

   public boolean isValidState()
   {
      return !glue.getTargets().isEmpty();
   }

   /**
    * Gives the offset of the first cell past the visible headers, in object coordinates, and a
    * hidden header counts as zero. For example, a visible column header 20 high and a hidden row
    * header give (0, 20).
    */
   private Point getUpperLeftCellPoint(QMatrixGridRenderer<?> ui)
   {
      QMatrixGridHeaderRenderer columnHeader = ui.getColumnHeader();
      int height = columnHeader.isVisible()? columnHeader.getHeight() : 0;
      QMatrixGridHeaderRenderer rowHeader = ui.getRowHeader();
      int width = rowHeader.isVisible()? rowHeader.getWidth() : 0;
      return new Point(width, height);
   }

   protected SubxPoint getCanvasUpperLeftSyncPoint(QMatrixCanvasObject mco)
   {
      SubxPoint point = SubxPoint.convert(getUpperLeftCellPoint(getUI(mco)));
      // Only the offset across the glue axis is kept. For columns, x stays at the row header width
      // and y is the object's top, so cell bodies line up while the edges touch.
      if (glue.isOnColumns())
         point.y = 0.0;
      else
         point.x = 0.0;
      return mco.transformFromObjectToCanvasCoordinates(point);
   }

   protected SubxPoint getCanvasLowerSyncPoint(QMatrixCanvasObject mco)
   {
      QMatrixGridRenderer<?> ui = getUI(mco);
      SubxPoint point = SubxPoint.convert(getUpperLeftCellPoint(ui));
      // Scrollable objects use their own height. Otherwise the grid height plus the one pixel
      // added in synchronizeSize marks the bottom, and x keeps the row header width.
      point.y = mco.isScrollable() ? mco.getObjectHeight() : (ui.getSize().getHeight() + 1d);
      return mco.transformFromObjectToCanvasCoordinates(point);
   }

   protected SubxPoint getCanvasRightSyncPoint(QMatrixCanvasObject mco)
   {
      QMatrixGridRenderer<?> ui = getUI(mco);
      SubxPoint point = SubxPoint.convert(getUpperLeftCellPoint(ui));
      // This mirrors the lower point for row glue: the right edge is the object width or the grid
      // width plus one.
      point.x = mco.isScrollable() ? mco.getObjectWidth() : ui.getSize().getWidth() + 1d;
      return mco.transformFromObjectToCanvasCoordinates(point);
   }

   public void synchronizeBounds()
   {
      if (isValidState())
         CurrentSession.performInsecurely((VoidOperation)() -> {
            List<? extends QMatrixCanvasObject> views = glue.getTargets();
            // Sizes are settled first so that every sync point below reflects the final grid
            // dimensions.
            for (QMatrixCanvasObject view : views)
               synchronizeSize(view);

            // Ok, our glue is setup properly. Lets do some alignment.
            QMatrixCanvasObject refView = views.get(0);
            boolean synchAxes = glue.isSynchronizedOnAxis();

            // If the axes are synchronized or the spacing is collapsed, line up the cell bodies.
            boolean lineUpCellBody = synchAxes || collapseSpace;

            SubxPoint refLocation;
            int border;

            if (glue.isOnColumns())
            {
               refLocation = getCanvasLowerSyncPoint(refView);
               // This is 1 when the previous target shows a leading border (left for columns, top
               // for rows), so the next cell body can be shifted by the difference.
               border = getUI(refView).isShowBorder(Direction.cLeft)? 1 : 0;
            }
            else
            {
               refLocation = getCanvasRightSyncPoint(refView);
               border = getUI(refView).isShowBorder(Direction.cUp)? 1 : 0;
            }

            // Every following target takes the first target's scrollable flag, which decides how
            // its far-edge sync point is computed.
            boolean scrollable = refView.isScrollable();
            // Collapsed spacing pulls each target back one pixel so that adjacent borders overlap.
            int offset = collapseSpace ? -1 : 0;

            for (int ct = 1; ct < views.size(); ct++)
            {
               QMatrixCanvasObject mco = views.get(ct);
               mco.setScrollable(scrollable);
               SubxPoint currentPoint = getCanvasUpperLeftSyncPoint(mco);
               SubxPoint newPoint = refLocation.clone();
               QMatrixGridRenderer<?> grid = getUI(mco);
               if (glue.isOnColumns())
               {
                  // Example: with a previous bottom at 200 and a gap of 10, the new top is 210;
                  // with collapsed spacing the gap is 0 and the offset -1, giving 199.
                  newPoint.y = refLocation.y + distances.get(ct - 1) + offset;
                  // When lining up cell bodies, adjust for the difference in border size; otherwise keep the current position.
                  int newBorder = grid.isShowBorder(Direction.cLeft)? 1 : 0;
                  if (lineUpCellBody)
                     newPoint.x += (double)(border - newBorder);
                  else
                     newPoint.x = currentPoint.x;
                  border = newBorder;
               }
               else
               {
                  newPoint.x = refLocation.x + distances.get(ct - 1) + offset;
                  int newBorder = grid.isShowBorder(Direction.cUp)? 1 : 0;
                  if (lineUpCellBody)
                     newPoint.y += (double)(border - newBorder);
                  else
                     newPoint.y = currentPoint.y;
                  border = newBorder;
               }

               if (!newPoint.equals(currentPoint))
               {
                  // The canvas-space delta is converted through the parent's transform before it
                  // is added to the object's location.
                  SubxPoint delta = newPoint.subtract(currentPoint);
                  mco.getParent().getFromCanvasTransform().deltaTransform(delta, delta);
                  mco.setLocation(mco.getLocation().add(delta));
               }

               // The next target is placed against this target's updated far edge, so positions
               // chain along the list.
               if (glue.isOnColumns())
                  refLocation = getCanvasLowerSyncPoint(mco);
               else
                  refLocation = getCanvasRightSyncPoint(mco);

            }
         });
   }



}
