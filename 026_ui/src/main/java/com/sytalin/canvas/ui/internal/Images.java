/*
 * Singleton that resolves its images under the path "images".
 */
package com.sytalin.canvas.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

   static final Images instance = new Images();

   public static Images instance() {

      return instance;
   }

   private Images() {

   }

   public String getImagePath() {

      return "images"; //$NON-NLS-1$
   }
}
