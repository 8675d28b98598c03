/*
 * Collects default grant factories declared as "grant" elements of the com.sytalin.core
 * defaultGrants extension point, and sorts them into a user list and a viewer list by each
 * element's role attribute. The single instance is built eagerly when the class initializes, and
 * its constructor loads the extensions, so both lists are filled before instance() first returns.
 * Each factory is looked up through GrantRegistry from the element's class and factory attributes.
 */
package com.sytalin.core.iapi.permissions;

import com.sytalin.engine.api.QModel;
import com.dornelix.framework.Element;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.permission.GrantRegistry;

import java.util.List;

public class DefaultGrantRegistry extends AbstractExtensionRegistry<Void>
{
  private static final DefaultGrantRegistry sInstance = new DefaultGrantRegistry();
  private List<IParentGrantFactory<QModel>> defaultUserGrants;
  private List<IParentGrantFactory<QModel>> defaultViewerGrants;

  public static final DefaultGrantRegistry instance()
  {
    return sInstance;
  }

  private DefaultGrantRegistry()
  {
    // Both lists are created before initializeExtensions is called because createExtensionElement
    // appends to them.
    defaultUserGrants = CollectionUtilities.createArrayList();
    defaultViewerGrants = CollectionUtilities.createArrayList();
    initializeExtensions();
  }

  protected String getElementName() { return "grant"; }

  protected String getExtensionPoint() { return "defaultGrants"; }

  protected String getNamespace() { return "com.sytalin.core"; }

  protected Void createExtensionElement(Element inElement) throws Exception
  {
    // Elements with any other name are ignored. The method always returns null because the
    // registry keeps its results in the two lists rather than per element.
    if (inElement.getName().equals(getElementName()))
    {
      String factoryName = inElement.getAttribute("factory");
      Class<?> fClass = lookupClass(inElement, "class");
      String role = inElement.getAttribute("role");
      IParentGrantFactory<QModel> factory = GrantRegistry.instance().getGrantFactoryNamed(fClass, factoryName);
      // A null factory, or a role other than user or viewer, is reported through
      // SoftException.raise and adds nothing. Roles are compared without regard to case, so
      // "Viewer" also matches.
      if (factory == null)
        SoftException.raise("com.sytalin.core.iapi.permissions.DefaultGrantRegistry", "Malformed class or factory name in defaultGrants extension point: [" + inElement.getAttribute("class") + "]." + factoryName);
      else if (role.equalsIgnoreCase("user"))
        defaultUserGrants.add(factory);
      else if (role.equalsIgnoreCase("viewer"))
        defaultViewerGrants.add(factory);
      else SoftException.raise("com.sytalin.core.iapi.permissions.DefaultGrantRegistry", "Default grant role should be either \"user\" or \"viewer\", but was \"" + role + "\"");
    }
    return null;
  }

  /**
   * Returns the registry's own list rather than a copy, so it shows every factory registered so
   * far.
   */
  public List<IParentGrantFactory<QModel>> getDefaultUserGrants()
  {
    return defaultUserGrants;
  }

  public List<IParentGrantFactory<QModel>> getDefaultViewerGrants()
  {
    return defaultViewerGrants;
  }

}
