package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;

import java.awt.Color;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A Java Swing component that serves as an invisible separator or spacer in a user interface.
 * It implements the IContextConfigurable interface to allow configuration of its properties
 * based on context. This separator features customizable size parameters that allow it to
 * adapt to different toolbar designs and layouts, ensuring proper spacing between UI elements
 * when needed.
 */

public class InvisibleSeparator extends JLabel implements IContextConfigurable {

  public static final String SIZE_KEY = "size";

  /**
   * A transparent matte border acts as a 20-pixel left spacer with 1 pixel top and bottom.
   */
  public InvisibleSeparator() {
    this.setBorder(BorderFactory.createMatteBorder(1, 20, 1, 0, new Color(0, 0, 0, 0)));
  }

  /**
   * Configures the separator based on the provided configuration map and action context.
   * Currently handles only the size configuration parameter, which determines the width
   * of the separator.
   */
  @Override
  public void configure(Map<String, Object> config, IActionContext context) {
    // The size must be a String holding an integer. Other types or text throw, and a missing key
    // keeps the current width.
    if (config.containsKey(SIZE_KEY)) {
      int size = Integer.parseInt((String) config.get(SIZE_KEY));
      this.setBorder(BorderFactory.createMatteBorder(1, size, 1, 0, new Color(0, 0, 0, 0)));
    }
  }
}
