package com.dornelix.framework.internal;

import com.dornelix.framework.Log;
import com.dornelix.framework.scope.IScope;
import com.dornelix.framework.scope.IScopeProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The class-loader scope always comes first, then one scope per plugin directory (the managed
 * plugin directory first), then one per plugin jar.
 * <p>
 * The managed plugin directory holds the plug-ins the user installs (the system property
 * com.dornelix.framework.ManagedPluginDirectory, else .dornelix/plugins in the user's home).
 * Changes to it wait for a restart: a new version of x.jar is copied beside it as x.jar.update,
 * and the change log lists every plug-in jar wanted. Before the scopes are made, the updates
 * replace their jars, the jars of the managed directory missing from the log are deleted, and the
 * log is removed.
 */
public class DefaultScopeProvider implements IScopeProvider {
  private static final Log log = Log.of(DefaultScopeProvider.class);

  private static final String cChangeLogName = "plugin-changes.log";
  private static final String cUpdateSuffix = ".update";

  /**
   * The directory of the plug-ins the user installs.
   *
   * @param create make it when missing
   * @throws UncheckedIOException when it cannot be made
   */
  public static Path getManagedPluginDirectory(boolean create) {
    String name = System.getProperty("com.dornelix.framework.ManagedPluginDirectory");
    Path directory = name != null ? Paths.get(name) : Paths.get(System.getProperty("user.home"), ".dornelix", "plugins");
    if (create && !Files.isDirectory(directory)) {
      try {
        Files.createDirectories(directory);
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot create the plugin directory " + directory, e);
      }
    }
    return directory;
  }

  /** The log of the plug-in changes that wait for a restart */
  public static Path getManagedPluginChangeLog() {
    return getManagedPluginDirectory(false).resolve(cChangeLogName);
  }

  /** Records the plug-in jars wanted after the restart, one path a line */
  public static void writeChangeLog(Stream<Path> plugins) throws IOException {
    List<String> lines = plugins.map(Path::toString).collect(Collectors.toList());
    Files.write(getManagedPluginDirectory(true).resolve(cChangeLogName), lines, StandardCharsets.UTF_8);
  }

  /** Carries out the changes of the change log, then removes it */
  static void applyChangeLog() {
    Path changeLog = getManagedPluginChangeLog();
    if (!Files.exists(changeLog))
      return;
    try {
      Path directory = getManagedPluginDirectory(false);
      Set<Path> wanted = new HashSet<Path>();
      for (String line : Files.readAllLines(changeLog, StandardCharsets.UTF_8))
        if (line.trim().length() > 0)
          wanted.add(Paths.get(line.trim()).toAbsolutePath().normalize());
      try (Stream<Path> files = Files.list(directory)) {
        for (Path file : files.collect(Collectors.toList())) {
          String name = file.getFileName().toString();
          if (name.endsWith(".jar" + cUpdateSuffix))
            Files.move(file, file.resolveSibling(name.substring(0, name.length() - cUpdateSuffix.length())), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          else if (name.endsWith(".jar") && !wanted.contains(file.toAbsolutePath().normalize()))
            Files.delete(file);
        }
      }
      Files.delete(changeLog);
    } catch (IOException e) {
      log.error("While applying the plugin changes: {0}", e);
    }
  }

  public Collection<IScope> getScopes() {
    List<IScope> scopes = new ArrayList<IScope>();

    scopes.add(new ClassLoaderScope(getClass().getClassLoader()));

    applyChangeLog();

    // Plugin directories: the managed one, then those of the system property
    List<String> directories = new ArrayList<String>();
    directories.add(getManagedPluginDirectory(false).toString());
    Collections.addAll(directories, System.getProperty("com.dornelix.framework.PluginDirectories", "plugins").split("\\" + File.pathSeparator));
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
