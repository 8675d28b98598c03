/*
 * Sets process-wide Swing appearance: initialize turns on live relayout while windows are resized
 * and registers four named colours in UIManager, and installWindowsDefaults maps a defaults
 * table's TreeUI key to SubxTreeUI. The static flag holds a system property, read inside a
 * privileged block, that defaults to true.
 */
package com.sytalin.ui.internal.plaf;

import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;

import java.awt.Toolkit;
import java.security.AccessController;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class SytalinLookAndFeel
{

  public static boolean cUseSubxLookAndFeel = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.dornelix.general.ui.UseSubxLookAndFeel", true)).booleanValue();
  
  public static void initialize()
  {
    Toolkit.getDefaultToolkit().setDynamicLayout(true);
    // the theme colours the program's components look up by name
    UIManager.put("borderLightGrey", new ColorUIResource(0xDADADA));
    UIManager.put("secondaryBlue", new ColorUIResource(0x3A7BD5));
    UIManager.put("LaunchPanel.Link.hover", new ColorUIResource(0x3A7BD5));
    UIManager.put("LaunchPanel.NavigationHover", new ColorUIResource(0xE4E4E4));
  }
  
  
  public static void installWindowsDefaults(final UIDefaults table)
  {
    // Trees whose UI is created from this table afterwards use SubxTreeUI.
    table.put("TreeUI", SubxTreeUI.class.getName());
  }
  
}
