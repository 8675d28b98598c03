/*
 * Shared icon source for this module; images resolve through AbstractImages under the relative
 * path "images".
 */
package com.sytalin.datapush.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

  static final Images instance = new Images();
  
  public static Images instance() {
    return instance;
  }
  
  @Override
  public String getImagePath() {
    return "images"; //$NON-NLS-1$
  }
}
