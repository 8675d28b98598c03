/*
 * Singleton that resolves this module's images from the "images" path through AbstractImages.
 */
package com.sytalin.scripting.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {
  static final Images instance = new Images();

  public static Images instance() {
    return instance;
  }

  private Images() {
    // not to be instantiated directly
  }

  @Override
  public String getImagePath() {
    return "images";
  }
}
