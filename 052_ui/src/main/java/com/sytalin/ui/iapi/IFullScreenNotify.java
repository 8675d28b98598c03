package com.sytalin.ui.iapi;

/**
 * Interface used to notify components interested in the full screen mode.
 */
public interface IFullScreenNotify {

  /**
   * Set the current full screen setting.
   *
   * @param pFullScreen
   */
  void setFullScreen(boolean pFullScreen);
}
