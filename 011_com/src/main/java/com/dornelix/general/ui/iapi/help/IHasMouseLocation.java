package com.dornelix.general.ui.iapi.help;

import java.awt.Point;

/**
 * Interface exposed to allow menu items to update their positions based on where
 * a mouse click (i.e. the right click) was performed. 
 * 
 *  
 */
public interface IHasMouseLocation
  {
  /**
   * @return the location of the mouse where the click took place
   */
  public Point getMouseLocation();
  }
