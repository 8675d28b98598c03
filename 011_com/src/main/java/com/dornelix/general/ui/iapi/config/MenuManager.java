/*
 * Holds one shared tree of menu configurations below a "__base" root. The tree is filled on first
 * use from the "com.dornelix.general.ui.menu" extensions and is changed later through path-based
 * put and remove calls. In a put path the last segment is a position and the earlier segments name
 * intermediate nodes, which are created when missing. Each put or remove notifies the registered
 * XMenuManager listeners. Swing menus, menu bars and popups are made by looking up a path and
 * letting the configuration found there create or fill the component for an action context. The
 * put, add, remove and populate methods are synchronized on the single instance.
 */
package com.dornelix.general.ui.iapi.config;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.config.XMenuManager;

import java.io.PrintStream;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

/**
 * Singleton registry of menu configurations, built once from the "com.dornelix.general.ui.menu"
 * extensions and kept under the "__base" root. Paths are '/'-separated names below that root.
 */
public class MenuManager extends ConfigurationManager implements XMenuManager {
	
	private static final String sLoggerName = "com.dornelix.general.ui.MenuManager";

	/**
	 * Root of the tree, set once in the constructor; every path lookup and every put with a null
	 * parent starts here.
	 */
	protected MenuConfiguration baseConfiguration;
	
	private static MenuManager sInstance = null;
	
	/**
	 * Get the singleton MenuManager instance.
	 * @return the manager instance
	 */
	public static synchronized MenuManager instance() {
		// The constructor assigns sInstance itself, so the result is not stored here; the lock
		// lets only one manager be built.
		if (sInstance==null) new MenuManager();
		return sInstance;
	}
	
	/**
	 * Constructor.
	 */
	private MenuManager() {
		baseConfiguration = MenuConfiguration.createMenuBase("__base");
		
		// Published before the extensions are read, so code run during configuration that calls
		// instance() on this thread gets this manager rather than starting a second construction.
		sInstance = this;
		
		// Get the extensions representing the menus and configure them.
        Extension[] extensions = Extension.getExtensions("com.dornelix.general.ui.menu");
        configureExtensions(extensions);

	}
	
	/**
	 * A failed extension gets one more attempt after all the others have been applied; a failure
	 * on that retry is only logged at info level, and construction carries on. Elements placed
	 * before a failure stay in the tree and are put again on the retry.
	 */
	private void configureExtensions(Extension[] extensions) {
        // Configure the extensions.  
        //
        // Any extensions that throw an exception will be collected into a new array of failed
        // contributions.  After all of the contributions have been processed, the failed
        // extensions are processed once more and any failures are logged.
        //
        Extension[] failedExtensions = new Extension[extensions.length];
        int ct = 0;
        int numFailures = 0;
        Arrays.fill(failedExtensions, null);

        for (Extension extension : extensions) {
            try {
                configureChildren(extension.getElements(), baseConfiguration);
            } catch (RuntimeException e) {
                // numFailures counts the slots filled so far; the array is sized for every
                // extension failing, so it cannot overflow.
                failedExtensions[numFailures++] = extension;
            }
        }
        for (ct=0; ct < numFailures; ct++) {
            try {
                configureChildren(failedExtensions[ct].getElements(), baseConfiguration);
            } catch (RuntimeException e) {
                SoftException.raise(sLoggerName, Level.cInfo,
                        Messages.getString("MenuManager0"), failedExtensions[ct].toString(), e); //$NON-NLS-1$
            }
        }
    }
	
	/**
	 * Builds one configuration per recognised element and puts it under parent at its location. It
	 * then recurses into the element's children with the new configuration as their parent, so the
	 * extension's element nesting becomes the menu nesting.
	 */
	private void configureChildren(Element[] children, MenuConfiguration parent) {
      for (Element menuElement : children) {
            // Interned so that == against the string literals below works; a name that is not
            // interned would match no branch.
            String elementType = menuElement.getName().intern();
            String name = menuElement.getAttribute("name");
            // The location is passed as a path relative to parent: its last segment is the
            // position, and any earlier segments name menus created below parent. Without the
            // attribute the element goes "last".
            String location = menuElement.getAttribute("location");
            if (location == null) {
                location = "last";
            }
            MenuConfiguration config = null;
            if ("menu-context" == elementType) {
                config = MenuConfiguration.createMenuBase(name);
                config.setExtendsConfiguration(menuElement.getAttribute("extends"));
            } else if ("menu" == elementType) {
                // A '&' in the label marks the mnemonic: "&File" gives the label "File" and the
                // mnemonic 'F'. With no '&' the label is kept and the mnemonic is -1.
                String label = menuElement.getAttribute("label");
                int nMnemonic = -1;
                if (label != null) {
                    StringBuffer buf = new StringBuffer(label);
                    nMnemonic = MnemonicUtilities.stripMnemonic(buf);
                    label = buf.toString();
                }
                config = MenuConfiguration.createMenu(name, label, nMnemonic);
                // Handle contributor element
                if (menuElement.getAttribute("contributor") != null) {
                    // The contributor's submenus are put under this menu before the menu itself
                    // joins parent. If loading or calling the contributor fails, this is logged as
                    // a warning and the menu keeps the submenus added so far.
                    try {
                        IMenuContributor contributor = (IMenuContributor) AccessController.doPrivileged(
                                Priv.createExecutableExtension(menuElement, "contributor"));
                        for (MenuConfiguration sub : contributor.getSubmenus()) {
                            putMenuConfiguration(sub, config, "last");
                        }
                    } catch (Exception e) {
                        SoftException.raise(sLoggerName, Level.cWarning, "While loading menu contributor", e);
                    }
                }
            } else if ("menu-item" == elementType) {
                // With no type attribute the item is regular; a given type is interned for the ==
                // checks below.
                String type = menuElement.getAttribute("type");
                if (type == null)
                    type = "regular";
                else
                    type = type.intern();
                String actionName = menuElement.getAttribute("action-name");
                // An item with no name takes its action name, which then becomes its path segment.
                if (name == null)
                    name = actionName;

                if ("regular" == type) {
                    config = MenuConfiguration.createMenuItem("menu-item", name, actionName);
                } else if ("checkbox" == type) {
                    config = MenuConfiguration.createMenuItem("check-menu-item", name, actionName);
                } else if ("radiobutton" == type) {
                    config = MenuConfiguration.createMenuItem("radio-menu-item", name, actionName);
                } else {
                    // An unknown item type is logged, and the element and all its children are
                    // skipped.
                    SoftException.raise(sLoggerName, Level.cWarning, Printf.format(
                            Messages.getString("MenuManager2"), new Object[] { name, type })); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
            } else if ("separator" == elementType) {
                config = MenuConfiguration.createSeparator(name);
            } else {
                // An unknown element type is likewise logged and skipped together with its
                // children.
                SoftException
                        .raise(sLoggerName, Level.cWarning, Printf.format(Messages.getString("MenuManager4"), new Object[] { name, elementType })); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }

            // Where menus are shown as a tree, entries may carry an icon and menus start expanded.
            if (menuElement.getAttribute("icon") != null) {
                // The icon is resolved as a resource of the extension element; if it does not
                // resolve, the entry simply has no icon.
                URL url = menuElement.getResourceAttribute("icon");
                if (url != null)
                    config.setIcon(new ImageIcon(url));
            }
            // Only the exact value "true" expands the entry; a missing or different value leaves
            // it collapsed.
            config.setExpandByDefault("true".equals(menuElement.getAttribute("expanded")));

            putMenuConfiguration(config, parent, location);
            // Children attach to config itself, which is already in the tree at this point.
            configureChildren(menuElement.getChildElements(), config);
        }
	}	

	/**
	 * Returns null for a null or empty path; otherwise each '/'-separated segment selects a child,
	 * starting at the root.
	 */
	public MenuConfiguration navigate(String path) {
		if (path==null || path.length()==0)
			return null;
		ArrayList<String> elements = StringUtilities.parse(path,"/");
		return (MenuConfiguration)baseConfiguration.navigate(elements.iterator());
	}
	
	/**
	 * The path is relative to the root, with the last segment as the position.
	 */
	public synchronized void putMenuConfiguration(MenuConfiguration config, String path) {
		putMenuConfiguration(config, baseConfiguration, path);
	}
	
	// adds a menu element below the given parent, creating missing intermediate elements
	public synchronized void putMenuConfiguration(MenuConfiguration config, MenuConfiguration parent, String path) {
		if (parent==null) parent = baseConfiguration;
		// The last segment is a position, not a name: for "main/File/last", "main" and "File" are
		// found or created, and config is put at "last" inside File.
		List<String> elements = StringUtilities.parse(path, "/");
		String location = elements.remove(elements.size()-1);
		// Create the necessary underlying structure.
		MenuConfiguration current;
		int end = elements.size();
		for (int ct=0; ct < end; ct++) {
			String name = elements.get(ct);
			current = parent.getElement(name);
			if (current==null) {
				if (parent==baseConfiguration) {
					// top-level elements are always menu bases
					current = MenuConfiguration.createMenuBase(name);
				}
				else {
					// Missing nodes deeper down become plain menus whose label is their own name.
					current = MenuConfiguration.createMenu(name,name);
				}
				parent.addElement(current);
			}
			parent = current;
		}
		parent.putConfiguration(config, location,true);
        // Listeners get the path of the placed element, which is the intermediate segments plus
        // config's name, e.g. "main/File/Open" in the example above.
        path = StringUtilities.join(elements, "/") + "/" + config.getName();
        for (XMenuManager.Listener listener : getListenerArray(XMenuManager.Listener.class)) {
            listener.menuStructureChanged(this, path);
            // Both notifications are sent to each listener, the second with the index that config
            // ended up at in its parent.
            listener.menuChanged(this, path, parent, config, parent.getIndex(config));
        }
	}

	@Override
	public synchronized void addMenuConfiguration(String name, String type,
			String path, Map<String, Object> properties) {
		// The kind of element and its settings come from type and properties; the path follows
		// putMenuConfiguration's rules.
		MenuConfiguration element = MenuConfiguration.createConfiguration(type, name, properties);
		putMenuConfiguration(element, path);
	}
	
	@Override
	public synchronized void addMenuConfiguration(String name, String type,
			String path, String actionName, int mnemonic) {
		// Only present values enter the map: a null action name and a mnemonic of zero or less are
		// left out, and the mnemonic is stored as a decimal string, so 70 becomes "70".
		Map<String,Object> params = new HashMap<String,Object>();
		if (actionName!=null) params.put("action-name",actionName);
		if (mnemonic > 0) params.put("mnemonic",Integer.toString(mnemonic));
		addMenuConfiguration(name,type,path,params);
	}

	@Override
	public synchronized void removeMenuConfiguration(String path) {
		ArrayList<String> elements = StringUtilities.parse(path,"/");
		// Here the last segment names the element to remove, unlike in putMenuConfiguration, where
		// it is a position.
		String target = elements.remove(elements.size()-1);
		Configuration parent = baseConfiguration.navigate(elements.iterator());
		Configuration removed = null;
		int index = -1;
		// When the parent path yields null, nothing is removed, but listeners are still told, with
		// null parent and null removed and an index of -1.
		if (parent != null) {
		    // The index is read before removal so that listeners learn where the element was.
		    index = parent.getElementIndex(target);
		    removed = parent.getElement(target);
		    parent.removeElement(target);
		}
        for (XMenuManager.Listener listener : getListenerArray(XMenuManager.Listener.class)) {
            listener.menuStructureRemoved(this, path);
            listener.menuRemoved(this, path, (MenuConfiguration) parent, (MenuConfiguration) removed, index);
        }
	}

	/**
	 * Returns null when the path does not resolve; otherwise a new component built from that
	 * configuration.
	 */
	public synchronized JComponent createMenu(String path, IActionContext context) {
		MenuConfiguration config = navigate(path);
		if (config!=null) {
			return config.createComponent(context, false, true);
		}
		return null;
	}		
	
	/**
	 * Fills the caller's bar and returns the same object; an unknown path leaves the bar
	 * unchanged.
	 */
	public synchronized JMenuBar populateMenuBar(JMenuBar populatedMenuBar, String path, IActionContext context) {
	    MenuConfiguration menuBase = navigate(path);
	    if (menuBase != null) {  
	        menuBase.configureComponent(populatedMenuBar, context, false);
        }
	    return populatedMenuBar;
	}
	

    @Override
    public JMenuBar createMenuBar(String path, IActionContext context) {
        // Not synchronized; it only constructs a ManagedMenuBar from path and context.
        return new ManagedMenuBar(path, context);
    }

	/**
	 * Works like populateMenuBar for popups, except that configureComponent gets true as its last
	 * argument here and false for menu bars.
	 */
	public synchronized JPopupMenu populateContextMenu(JPopupMenu menu, String path, IActionContext context) {
		MenuConfiguration config = navigate(path);
        if (config != null) {
			config.configureComponent(menu, context, true);
        }
        return menu;
	}
	
	public synchronized MenuConfiguration getConfiguration(String path) {
		return navigate(path);
	}

	/**
	 * Gives the index of the last segment within its parent, reading that segment as an element
	 * name, as removeMenuConfiguration does.
	 */
	protected int getParentOffset(String path) {
		ArrayList<String> elements = StringUtilities.parse(path,"/");
		String target = elements.remove(elements.size()-1);
		Configuration parent = baseConfiguration.navigate(elements.iterator());
		return parent.getElementIndex(target);
	}
	
	/**
	 * Prints a header, then the tree below the root starting at indent level 0.
	 */
	public void printConfigurationTree(PrintStream out) {
		out.println("Menu Configurations - name <type> [action]");
		out.println();
		baseConfiguration.printChildren(out,0);
	}
	
}
