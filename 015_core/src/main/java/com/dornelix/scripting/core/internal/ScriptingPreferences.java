/*
 * Keeps the allowed-import and allowed-URL lists as two delimited string preferences, by default
 * in the user preferences. readPreferences splits the stored strings into fresh lists and
 * writePreferences joins them back, and the accessors work on those lists in between. commit saves
 * through the base class, then asks the shared Groovy factory to regenerate its class loader.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.api.XScriptingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ScriptingPreferences extends AbstractPreferencesGroup implements XScriptingPreferences {
  private static final String sAllowedImportsKey = "scriptingAllowedImports";
  private static final String ALLOWED_URLS = "scriptingAllowedURLs";

  private List<String> allowedImports;
  private List<String> allowedURLs;

  public ScriptingPreferences() {
    this(PreferencesProvider.instance().getUserPreferences());
  }

  public ScriptingPreferences(IPreferences prefs) {
    super("Scripting Imports", prefs);
  }

  @Override
  public void setAllowedImports(List<String> allowedStarImports) {
    // Stores the caller's list itself, so later changes the caller makes to it show through
    // getAllowedImports and are written on the next save.
    allowedImports = allowedStarImports;
  }

  @Override
  public List<String> getAllowedImports() {
    // Read-only view; changes must go through setAllowedImports.
    return Collections.unmodifiableList(allowedImports);
  }

  @Override
  public void addAllowedURL(String allowedURL) {
    // Edits the list in place; duplicates are kept, and remove drops only the first equal entry.
    allowedURLs.add(allowedURL);
  }

  @Override
  public void removeAllowedURL(String allowedURL) {
    allowedURLs.remove(allowedURL);
  }

  @Override
  public List<String> getAllowedURLS() {
    return Collections.unmodifiableList(allowedURLs);
  }

  @Override
  protected void readPreferences() {
    allowedImports = new ArrayList<>();
    String importString = prefs.get(sAllowedImportsKey, "");
    // Imports are split on the platform path separator, ':' on Unix or ';' on Windows; the empty
    // default gives one empty piece, which the length check drops.
    String[] imports = importString.split(File.pathSeparator);
    for (String string : imports) {
      if (string.length() > 0) {
        allowedImports.add(string);
      }
    }
    allowedURLs = new ArrayList<>();
    String urls = prefs.get(ALLOWED_URLS, "");
    // URLs always use ';', so "a;;b" gives the two entries a and b.
    for (String string : urls.split(";")) {
      if (string.length() > 0) {
        allowedURLs.add(string);
      }
    }
  }

  @Override
  protected void writePreferences() {
    // Joining with the same separators used when reading lets the lists round-trip, provided no
    // entry contains its separator.
    prefs.put(sAllowedImportsKey, allowedImports.stream().collect(Collectors.joining(File.pathSeparator)));
    prefs.put(ALLOWED_URLS, allowedURLs.stream().collect(Collectors.joining(";")));
  }

  @Override
  public void commit() {
    super.commit();
    ((GroovyFactoryImpl) XGroovyFactory.cInstance).regenerateClassLoader();
  }

  @Override
  public List<PreferenceKey> getKeys() {
    List<PreferenceKey> keys = new ArrayList<>();
    // Both lists are stored joined, so each key is declared as a plain string.
    keys.add(new PreferenceKey(sAllowedImportsKey, PreferenceKey.ValueType.STRING));
    keys.add(new PreferenceKey(ALLOWED_URLS, PreferenceKey.ValueType.STRING));
    return keys;
  }

}
