/*
 * Plugs matrix rendering into the canvas renderer lookup. canCreate accepts only matrix view
 * canvas objects, and create returns a new MatrixCanvasObjectRenderer on every call without
 * inspecting the object it is given.
 */
package com.sytalin.canvas.render.internal;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class MatrixRendererFactory implements ICanvasObjectRendererFactory
{

   @Override
   public boolean canCreate(XCanvasObject objectToRender)
   {
      return objectToRender instanceof QMatrixViewCanvasObject;
   }

   @Override
   public ICanvasObjectRenderer create(XCanvasObject objectToRender)
   {
      return new MatrixCanvasObjectRenderer();
   }

}
