/*
 * Shared Images instance for this package; getImagePath supplies "images" as the path for the
 * inherited AbstractImages lookup.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

  static final Images instance = new Images();

  public static Images instance(){
    return instance;
  }
  
  public String getImagePath() {
    return "images";
  }
}
