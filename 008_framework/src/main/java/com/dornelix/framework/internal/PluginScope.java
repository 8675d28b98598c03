/*
 * Exposes a set of plugin jars as one scope for resource lookup and class loading through a
 * private URLClassLoader. The factory methods turn files into URLs and build the scope, and the
 * jar list is fixed at construction.
 */
package com.dornelix.framework.internal;

import com.dornelix.framework.scope.IScope;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PluginScope implements IScope {
  public static PluginScope createFromFiles(List<File> jars) throws MalformedURLException, IOException {
    List<URL> urls = new ArrayList<URL>();
    for (File jar : jars) {
      urls.add(jar.toURI().toURL());
    }
    return createFromURLs(urls);
  }

  public static PluginScope createFromURLs(List<URL> jars) throws IOException {
    return new PluginScope(jars);
  }

  private final ClassLoader loader;
  private final URL[] jarURLs;

  private PluginScope(List<URL> jars) throws IOException {
    jarURLs = jars.toArray(new URL[jars.size()]);
    // The parent is null, so lookups consult only the bootstrap classes and these jars. loadClass
    // then falls back to the loader of PluginScope, letting plugins see framework classes;
    // resources get no such fallback.
    loader = new URLClassLoader(jars.toArray(new URL[jars.size()]), null) {
      @Override
      public Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
          return super.loadClass(name);
        } catch (ClassNotFoundException e) {
          return PluginScope.class.getClassLoader().loadClass(name);
        }
      }
    };
  }

  public URL getResource(String resourceName) {
    return loader.getResource(resourceName);
  }

  public List<URL> getResources(String resourceName) throws IOException {
    return Collections.list(loader.getResources(resourceName));
  }

  /** The jars of this scope */
  public URL[] getJarURLs() {
    // Returns a copy, so callers cannot change the stored array.
    return jarURLs.clone();
  }

  public Class<?> loadClass(String className) throws ClassNotFoundException {
    return loader.loadClass(className);
  }
}
