package com.dornelix.scripting.core.api;

import com.dornelix.general.core.api.preferences.IPreferencesGroup;
import com.dornelix.scripting.core.internal.ScriptingPreferences;

import java.util.List;

public interface XScriptingPreferences extends IPreferencesGroup {
  static XScriptingPreferences getPreferences() {
    return new ScriptingPreferences();
  }

  /**
   * Set the list of allowed imports.
   * @param allowedStarImports - List of import strings i.e. com.sytalin.*
   */
  void setAllowedImports(List<String> allowedStarImports);

  /**
   * @return the allowedImports
   */
  List<String> getAllowedImports();

  /**
   * Convienience method for adding an allowed URL string to the list of allowable URLs
   * @param allowedURL URL to add to the list of allowed URLs
   */
  void addAllowedURL(String allowedURL);

  /**
   * Convienience method for removing an allowed URL string from the list of allowable URLs
   * @param allowedURL URL to remove from the list of allowed URLs
   */
  void removeAllowedURL(String allowedURL);

  /**
   * @return the allowedURLS
   */
  List<String> getAllowedURLS();
}
