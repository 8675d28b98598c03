/*
 * Exposes a script object to scripts. It has a name that scripts can rename, a perform method that
 * runs its body, a flag for its enablement condition, and a flag for whether it appears in the
 * Scripting menu. Renaming has a visible effect: any reference to the old name stops working after
 * execution, and scripts must then look the script up by its new name in the scripts collection.
 * Calling perform on the script that is running throws an exception rather than recursing.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ScriptVisible(
  doc = "A groovy script. This object represents the script itself and can be itself run directly. It also exposes properties and methods of the script, including user-written expert mode public methods"
)
public interface SytalinScript extends Named {
  @Override
  @ScriptVisible(
    doc = "The name of this script.<br><br>" +
    "Use care when changing the name of a script. Any script (including this one) that directly references that name will break after execution. This can also make the script harder to access (use e.g. \"<code>scripts[&#39;NewName&#39;]</code>\" to access scripts whose names have been changed within that script execution)"
  )
  String getName();

  @Override
  @ScriptVisible(doc = "Always true")
  boolean canSetName();

  @ScriptVisible(
    doc = "Run the body of this script (Expert Mode: call its perform() method). Please make certain you don't call a script from within itself - to prevent an infinite loop, this will throw an exception."
  )
  void perform();

  @ScriptVisible(doc = "True if the script is currently enabled based on its enablement condition")
  boolean isEnabled();

  @ScriptVisible(doc = "True if the script appears in the Scripting menu")
  boolean isMenuVisible();

  /**
   * Pairs with isMenuVisible above to form the menu-visibility property.
   */
  void setMenuVisible(boolean visible);
}
