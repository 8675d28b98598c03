/*
 * Finds resources across an ordered list of scopes and sorts the hits. Each hit is tagged with the
 * priority of the bundle it came from. Priorities are read once from every META-INF/subx.priority
 * file in the scopes and then cached. createDefaultResourceFinder gathers the scopes from all
 * registered providers.
 */
package com.dornelix.framework.internal;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.dornelix.framework.Log;
import com.dornelix.framework.scope.IScope;
import com.dornelix.framework.scope.IScopeProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceFinder {
  private static Log log = Log.of(ResourceFinder.class);

  public static ResourceFinder createDefaultResourceFinder() {
    List<IScope> scopes = new ArrayList<IScope>();
    for (IScopeProvider scopeProvider : IScopeProvider.Registry.getScopeProviders()) {
      log.debug("Loading scopes from {0}.", scopeProvider);
      scopes.addAll(scopeProvider.getScopes());
    }
    return new ResourceFinder(scopes);
  }

  private final List<? extends IScope> scopes;

  public ResourceFinder(List<? extends IScope> scopes) {
    // The list is stored as given, not copied.
    this.scopes = scopes;
  }

  /** The scopes searched, in order */
  public List<? extends IScope> getScopes() {
    return Collections.unmodifiableList(scopes);
  }

  /**
   * Returns all URL's matching the given resource in the current application hierarchy.
   * @param resourceName
   * @return list of URL's
   */
  public List<URL> getResourceURLs(String resourceName) {
    // Guava's transform returns a lazy view, so the function runs on each element access.
    return Lists.transform(getResources(resourceName), new Function<Resource, URL>() {
      public URL apply(Resource resource) {
        return resource.getUrl();
      }
    });
  }

  private Map<String, Integer> priorities = null;

  /**
   * Cuts the resource name off the URL text. For example,
   * jar:file:/p/a.jar!/META-INF/subx.priority minus META-INF/subx.priority leaves
   * jar:file:/p/a.jar!/, the key shared by every resource of that jar.
   */
  private String getBundleUrl(URL url, String res) {
    String externalUrl = url.toExternalForm();
    return externalUrl.substring(0, externalUrl.length() - res.length());
  }

  /**
   * The map is built on first use under the lock. Only the first line of each file is parsed, and
   * a bad or empty file is logged and skipped. A later file for the same bundle key overwrites an
   * earlier one.
   */
  private synchronized Map<String, Integer> getPriorities() {
    if (priorities == null) {
      priorities = new HashMap<String, Integer>();
      for (IScope scope : scopes) {
        try {
          for (URL url : scope.getResources("META-INF/subx.priority")) {
            try {
              BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
              try {
                String bundleUrl = getBundleUrl(url, "META-INF/subx.priority");
                int priority = Integer.parseInt(reader.readLine().trim());
                log.debug("{0} @ {1}", bundleUrl, priority);
                priorities.put(bundleUrl, priority);
              } finally {
                reader.close();
              }
            } catch (Exception e) {
              log.error("While reading priority from url: {0}", url, e);
            }
          }
        } catch (IOException e) {
          log.error("While loading priorities from : {0}", scope, e);
        }
      }
    }
    return priorities;
  }

  private int getPriority(URL url, String res) {
    Integer priority = getPriorities().get(getBundleUrl(url, res));
    if (priority != null) {
      return priority;
    }
    // Bundles without a priority file get the largest int.
    return Integer.MAX_VALUE;
  }

  public List<Resource> getResources(String resourceName) {
    final List<Resource> resources = new ArrayList<Resource>();
    for (IScope scope : scopes) {
      try {
        for (URL url : scope.getResources(resourceName)) {
          resources.add(new Resource(url, scope, getPriority(url, resourceName)));
        }
      } catch (IOException e) {
        log.error("While loading resources from: {0}", scope, e);
      }
    }
    // The order comes from Resource's own comparison. Collections.sort is stable, so equal
    // elements keep their scope order.
    Collections.sort(resources);
    return resources;
  }
}
