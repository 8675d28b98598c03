package com.sytalin.ui.iapi;

import com.sytalin.ui.internal.menu.LaunchPanelController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;

public interface QInternalLaunchController {

  QInternalLaunchController cInstance = LaunchPanelController.instance();

  /**
   * Builds the launch panel. The arguments match the three-argument AbstractLaunchPanel
   * constructor; a panel of its own kind may ignore them.
   */
  public interface LaunchPanelFactory {
    QLaunchPanel create(Rectangle pStartBounds, boolean pStartup, boolean pForceRecentFilesSize);
  }

  void setLaunchPanelFactory(LaunchPanelFactory pFactory);

  void setSuppressAnimation(boolean pSuppressAnimation);

  boolean isSuppressAnimation();

  void show(boolean pStartup);

  void exit(Component pOwner);

  void hide();

  /**
   * The show preference is stored separately for each value of pStartup.
   */
  boolean isShow(boolean pStartup);

  void setShow(boolean pStartup, boolean pShow);

  JComponent createPluginBanner();

  JComponent createPluginBanner(Color pButtonColor);

}
