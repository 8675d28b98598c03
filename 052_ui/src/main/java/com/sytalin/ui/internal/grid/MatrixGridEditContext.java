/*
 * Edit context for node cells: editors go to the render-context parent, and the kept renderer list
 * feeds the plain render context built for painting. The scale is read from the projection on each
 * call.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.internal.grid.MatrixGridRenderContext;
import com.sytalin.ui.api.grid.render.ICellEditor;

import java.awt.Graphics;
import java.util.List;

public class MatrixGridEditContext extends MatrixGridRenderContext
{
   private List<ICellRenderer<QNodeContext>> renderers;

   public MatrixGridEditContext(List<ICellEditor<QNodeContext>> editors,
      List<ICellRenderer<QNodeContext>> renderers, QProjection projection)
   {
      // Without graphics the context is built with a null Graphics.
      this(editors, renderers, projection, null);
   }
   
   public MatrixGridEditContext(List<ICellEditor<QNodeContext>> editors,
      List<ICellRenderer<QNodeContext>> renderers, QProjection projection, Graphics graphics)
   {
      super(editors, projection, graphics);

      this.renderers = renderers;
   }
   
   @Override
   public double getScale()
   {
      return projection.getScale();
   }

   @Override
   public MatrixGridRenderContext createPainterRenderContext()
   {
      // The painter context gets the renderers, not the editors, with the same projection and
      // current graphics.
      return new MatrixGridRenderContext(renderers, projection, getGraphics());
   }
}
