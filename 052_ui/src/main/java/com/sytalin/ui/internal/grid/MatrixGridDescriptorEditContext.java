/*
 * Edit context for item descriptor cells: editors go to the render-context parent, while a
 * separate renderer list is kept so createPainterRenderContext can build a plain render context
 * that paints with those renderers and shares this context's projection and graphics.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.internal.grid.MatrixGridDescriptorRenderContext;
import com.sytalin.ui.api.grid.render.ICellEditor;

import java.awt.Graphics;
import java.util.List;

public class MatrixGridDescriptorEditContext extends MatrixGridDescriptorRenderContext
{
   private List<ICellRenderer<QItemDescriptorContext>> renderers;
   
   public MatrixGridDescriptorEditContext(        
      List<ICellEditor<QItemDescriptorContext>> editors, 
      List<ICellRenderer<QItemDescriptorContext>> renderers, QProjection projection)
   {
      // Without graphics the context is built with a null Graphics.
      this(editors, renderers, projection, null);
   }
   
   public MatrixGridDescriptorEditContext(
      List<ICellEditor<QItemDescriptorContext>> editors, 
      List<ICellRenderer<QItemDescriptorContext>> renderers, 
      QProjection projection, Graphics graphics)
   {
      super(editors, projection, graphics);
      
      this.renderers = renderers;
      this.projection = projection;
   }

   @Override
   public MatrixGridDescriptorRenderContext createPainterRenderContext()
   {
      // The painter context gets the renderers, not the editors, with the same projection and
      // current graphics.
      return new MatrixGridDescriptorRenderContext(renderers, projection, getGraphics());
   }
}
