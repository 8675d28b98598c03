/*
 * Holds a single shared instance, created eagerly and reached only through instance(), whose one
 * override supplies the canvas image path.
 */
package com.sytalin.canvas.render.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages
{
   public static Images instance()
   {
      return sInstance;
   }

   private static final Images sInstance = new Images();

   private Images()
   { }

   @Override
   public String getImagePath()
   {
      return "images/canvas";
   }

}
