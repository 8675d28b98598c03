package com.sytalin.ui.internal.plaf;

import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;

import java.awt.Toolkit;
import java.security.AccessController;

import javax.swing.UIDefaults;

public class SytalinLookAndFeel
{

  /**
   * Read once when the class loads, inside a privileged block; later changes to the system
   * property have no effect.
   */
  public static boolean cUseSubxLookAndFeel = ((Boolean) AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.dornelix.general.ui.UseSubxLookAndFeel", true))).booleanValue();
  
  public static void initialize()
  {
    Toolkit.getDefaultToolkit().setDynamicLayout(true);
  }
  
  
  public static void installWindowsDefaults(final UIDefaults table)
  {
    table.put("TreeUI", SubxTreeUI.class.getName());
  }
  
}
