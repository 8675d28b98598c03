/*
 * Builds one class loader over the language bundle jars in a directory, keeping only the newest
 * version of each bundle id. The directory comes from the framework.i18n.path property and
 * defaults to i18n. getURLs scans the jars and picks the winners, and
 * getClassLoaderForLanguageBundle builds the loader from them once and caches it in a static
 * field.
 */
package com.dornelix.framework.internal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dornelix.framework.Version;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class LanguageBundleManager {
  private static final String I18N_PATH = System.getProperty("framework.i18n.path", "i18n");
  private static ClassLoader loader;

  /**
   * This is synchronized lazy initialisation. The first call fixes the loader for the life of the
   * class, so jars added later are not seen. With no jars, it returns this class's own loader.
   */
  public static synchronized ClassLoader getClassLoaderForLanguageBundle() {
    if (loader == null) {
      URL[] urls = getURLs();
      if (urls.length > 0) {
        loader = new URLClassLoader(urls, LanguageBundleManager.class.getClassLoader());
      } else {
        loader = LanguageBundleManager.class.getClassLoader();
      }
    }
    return loader;
  }

  private static URL[] getURLs() {
    File file = new File(I18N_PATH);
    if (!file.exists()) {
      return new URL[0];
    }

    Map<String, MapEntry> versionedURLs = Maps.newHashMap();
    for (File jar : file.listFiles(new FilenameFilter() {
      public boolean accept(File file, String filename) {
        return filename.endsWith(".jar");
      }
    })) {
      try {
        URL url = jar.toURI().toURL();

        InputStream in = url.openStream();
        Manifest mf;
        try {
          JarInputStream jarStream = new JarInputStream(in);
          mf = jarStream.getManifest();
        } finally {
          in.close();
        }
        String id;
        Version version;
        // When a manifest is present, the id comes from Subx-Id and may be null. Every jar without
        // that attribute then shares the null map key.
        if (mf != null) {
          id = mf.getMainAttributes().getValue("Subx-Id");
          if (mf.getMainAttributes().getValue("Subx-Version") != null) {
            version = Version.parse(mf.getMainAttributes().getValue("Subx-Version"));
          } else {
            version = Version.parse("0-UNKNOWN");
          }
        } else {
          // Without a manifest, the file name is split at the first dash, so messages-1.2.jar
          // gives id messages and version 1.2. If the rest does not parse, the id is still cut and
          // the version stays 0-UNKNOWN.
          id = jar.getName().substring(0, jar.getName().length() - ".jar".length());
          version = Version.parse("0-UNKNOWN");
          {
            int index = id.indexOf('-');
            if (index > 0) {
              try {
                version = Version.parse(id.substring(index + 1));
              } catch (IllegalArgumentException e) {
                // no version
              }
              id = id.substring(0, index);
            }
          }
        }

        MapEntry entry = versionedURLs.get(id);
        // Only a strictly higher version replaces an entry, so on a tie the jar listed first wins.
        if (entry == null || version.compareTo(entry.version) > 0) {
          versionedURLs.put(id, new MapEntry(version, url));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    List<URL> urls = Lists.newArrayList();
    // The URLs come out in HashMap order, which is unspecified.
    for (MapEntry entry : versionedURLs.values()) {
      urls.add(entry.url);
    }

    return urls.toArray(new URL[urls.size()]);
  }

  private static class MapEntry {
    final Version version;
    final URL url;

    MapEntry(Version version, URL file) {
      this.version = version;
      this.url = file;
    }
  }

}
