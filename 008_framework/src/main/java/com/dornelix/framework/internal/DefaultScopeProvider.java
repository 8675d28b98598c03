package com.dornelix.framework.internal;

import com.dornelix.framework.Log;
import com.dornelix.framework.scope.IScope;
import com.dornelix.framework.scope.IScopeProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The class-loader scope always comes first, then one scope per plugin directory, then one per
 * plugin jar.
 */
public class DefaultScopeProvider implements IScopeProvider {
  private static final Log log = Log.of(DefaultScopeProvider.class);

  public Collection<IScope> getScopes() {
    List<IScope> scopes = new ArrayList<IScope>();

    scopes.add(new ClassLoaderScope(getClass().getClassLoader()));

    // Plugin directories
    String[] directories = System.getProperty("com.dornelix.framework.PluginDirectories", "plugins").split("\\" + File.pathSeparator);
    // The backslash makes the platform path separator literal in the split regex; the default
    // "plugins" is relative to the working directory.
    for (String directoryName : directories) {
      // Empty entries from doubled or trailing separators are skipped.
      if (directoryName.length() > 0) {
        File directory = new File(directoryName);
        if (directory.isDirectory() && directory.canRead()) {

          // Only .jar files directly in the directory are taken, and they share one scope.
          List<File> files = new ArrayList<File>();
          for (File file : directory.listFiles()) {
            if (file.getName().endsWith(".jar")) {
              files.add(file);
            }
          }
          try {
            scopes.add(PluginScope.createFromFiles(files));
          } catch (Exception e) {
            log.error("While loading plugin directory: {0}", e);
          }
        }
      }
    }

    // Plugin jars
    String[] pluginJars = System.getProperty("com.dornelix.framework.Plugins", "").split("\\" + File.pathSeparator);
    for (String pluginJar : pluginJars) {
      if (pluginJar.length() > 0) {
        File file = new File(pluginJar);
        if (file.exists() && file.canRead()) {
          try {
            scopes.add(PluginScope.createFromFiles(Collections.singletonList(file)));
          } catch (Exception e) {
            log.error("While loading plugin: {0}", e);
          }
        }
      }
    }
    return scopes;
  }
}
