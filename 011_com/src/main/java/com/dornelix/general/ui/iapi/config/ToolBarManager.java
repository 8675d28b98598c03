package com.dornelix.general.ui.iapi.config;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.config.XToolBarManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JToolBar;

/**
 * This class manages a set of ToolBarConfigurations.
 * 
 */
public class ToolBarManager extends ConfigurationManager implements
        XToolBarManager {

    private static final Logger sLogger = Logger.getLogger("com.dornelix.general.ui.ToolBarManager");

    /**
     * The singleton instance.
     */
    private static ToolBarManager sInstance = null;

    /**
     * Get the singleton instance, creating it if it does not exist.
     * 
     * @return The singleton instance.
     */
    public static ToolBarManager instance() {
        if (sInstance == null)
            sInstance = new ToolBarManager();

        return sInstance;
    }

    /**
     * The base configuration.
     */
    ToolBarConfiguration baseConfiguration = new ToolBarConfiguration("__base");

    /**
     * If a configuration cannot be added to the base configuration because it
     * couldn't find the parent, it is added to orphans temporarily. It will be
     * tried again later, on the presumption that the parent will be added by
     * some other extension. After all extensions have been tried, the orphans
     * are all added to the base configuration.
     */
    protected HashMap<String, ToolBarConfiguration> orphans = new HashMap<String, ToolBarConfiguration>();

    /**
     * Puts refused during configuration, each as its parent, configuration and location. They are
     * retried in that parent after all extensions have been tried.
     */
    private final ArrayList<Object[]> refusedPuts = new ArrayList<Object[]>();

    /**
     * Create the ToolBarManager instance and load it with all the extensions.
     */
    private ToolBarManager() {
        Extension[] extensions = Extension
                .getExtensions("com.dornelix.general.ui.toolbar");

        configureExtensions(extensions);
    }

    /**
     * Configure or reconfigure based on the provided extensions.
     * 
     * @param extensions
     *            Zero or more extensions.
     */
    private void configureExtensions(Extension[] extensions) {
        // There is one slot per extension, so every extension can fail once without overflow.
        // numFailures counts the filled slots.
        Extension[] failedExtensions = new Extension[extensions.length];
        int numFailures = 0;
        Arrays.fill(failedExtensions, null);

        for (Extension element : extensions) {
            try {
                configureChildren(element.getElements(), baseConfiguration);
            }
            /*
             * If configuring an extension fails with a RuntimeException, copy
             * the failed extension somewhere so we can try again later (after
             * some more extensions have been successfully read).
             */
            catch (RuntimeException rtException) {
                failedExtensions[numFailures++] = element;
            }
        }

        /*
         * Try any failed extensions.
         */
        for (int ct = 0; ct < numFailures; ++ct) {
            // Each failed extension is retried exactly once, after all others were read, so a
            // parent defined later may now exist. A second failure is only logged.
            try {
                configureChildren(failedExtensions[ct].getElements(),
                        baseConfiguration);
            } catch (RuntimeException rtException) {
                sLogger.log(Level.cInfo, Messages.getString("ToolBarManager0"), failedExtensions[ct],
                        rtException);
            }
        }

        /*
         * Try the orphans. This works by moving the orphans to the
         * baseConfiguration.
         */
        Iterator<String> orphanedPaths = orphans.keySet().iterator();
        // Each orphan gets one attempt with ensurePut true and is then removed. A put into an
        // existing key only replaces its value, so the iteration continues.
        while (orphanedPaths.hasNext()) {
            String orphanedPath = orphanedPaths.next();
            putToolbarConfiguration(baseConfiguration, orphans
                    .get(orphanedPath), orphanedPath, true);
            orphanedPaths.remove();
        }
        for (Object[] refused : refusedPuts)
            ((ToolBarConfiguration) refused[0]).putConfiguration((ToolBarConfiguration) refused[1], (String) refused[2], true);
        refusedPuts.clear();
    }

    private void configureChildren(Element[] children,
            ToolBarConfiguration parent) {
        for (Element element : children) {

            // The name is interned so that the == test against the literal "toolbar-context"
            // compares equal strings as the same object.
            String type = element.getName().intern();
            String name = element.getAttribute("name");
            if (name == null)
                name = element.getAttribute("action-name");
            String location = element.getAttribute("location");
            if (location == null) {
                location = "last";
            }
            ToolBarConfiguration config = null;

            /* <toolbar-context> */
            if ("toolbar-context" == type) {
                config = ToolBarConfiguration
                        .createBaseToolbarConfiguration(name);
            }
            /* anything else */
            else {
                config = new ToolBarConfiguration(name);
                try {
                    config.setup(element);
                } catch (ConfigurationException e) {
                    sLogger.log(Level.cWarning, Messages.getString("ToolBarManager2"), name, e);
                    // A null config skips this element and its whole subtree.
                    config = null;
                }
            }

            if (config != null) {
                // Children are still configured under config even if this put was parked in
                // orphans.
                putToolbarConfiguration(parent, config, location, false);
                configureChildren(element.getChildElements(), config);
            }
        }
    }

    /**
     * Public puts always start from the base and must not fail.
     */
    public synchronized void putToolbarConfiguration(
            ToolBarConfiguration config, String path) {
        putToolbarConfiguration(baseConfiguration, config, path, true);
    }

    /**
     * Put the ToolBarConfiguration indicated by <i>config </i> into this
     * ToolBar Manager. The parents referred to by the path will be created if
     * they don't already exist.
     * 
     * @param parent
     *            The parent of the configuration to put.
     * @param config
     *            The configuration to put.
     * @param path
     *            The path where the menu will be put.
     * @param ensurePut
     *            True if the put is not permitted to fail.
     */
    public synchronized void putToolbarConfiguration(
            ToolBarConfiguration parent, ToolBarConfiguration config,
            String path, boolean ensurePut) {

        // The path is split on "/": the first segment names the toolbar for listeners, the last is
        // the location inside the final parent, and the middle segments are walked as parents. For
        // "main/edit/last", toolbarName is "main", location is "last", and the walk visits "main"
        // then "edit".
        List<String> elements = StringUtilities.parse(path, "/");

        String toolbarName = elements.get(0);
        // The location is removed before the walk. A one-segment path such as "last" therefore
        // puts straight into the given parent, and toolbarName equals the location.
        String location = elements.remove(elements.size() - 1);

        for (int ct = 0, end = elements.size(); ct < end; ++ct) {
            String name = elements.get(ct);
            ToolBarConfiguration child = (ToolBarConfiguration) parent
                    .getElement(name);

            if (child == null) {
                // Directly under the base, a missing element is only created when ensurePut is true.
                // Otherwise the put is parked in orphans under the full path, and it returns before
                // listeners are notified.
                if (parent == baseConfiguration && !ensurePut) {
                    orphans.put(path, config);
                    return;
                }
                // Below a toolbar, missing intermediate elements are created as empty "menu"
                // configurations.
                child = parent == baseConfiguration
                        ? ToolBarConfiguration.createBaseToolbarConfiguration(name)
                        : ToolBarConfiguration.createConfiguration("menu", name,
                        new HashMap<String, Object>());
                parent.addElement(child);
            }

            parent = child;
        }

        // With ensurePut true, the result of putConfiguration is ignored. Otherwise a refused put
        // is kept with its parent and retried there at the end of configureExtensions.
        if (ensurePut)
            parent.putConfiguration(config, location, true);
        else if (!parent.putConfiguration(config, location, false))
            refusedPuts.add(new Object[] { parent, config, location });

        /*
         * Notify all registered listeners.
         */
        for (XToolBarManager.Listener listener : getListenerArray(XToolBarManager.Listener.class)) {
            // Listeners are told the first path segment even when the put was parked in orphans.
            listener.toolbarStructureChanged(this, toolbarName);
        }
    }

    public synchronized Configuration getToolBarConfiguration(String path) {
        ArrayList<String> elements = StringUtilities.parse(path, "/");
        // The first segment names a toolbar under the base, and the rest is navigated below it.
        // The result is null when that toolbar does not exist.
        String base = elements.remove(0);
        Configuration toolBar = baseConfiguration.getElement(base);
        if (toolBar != null)
            return toolBar.navigate(elements.iterator());
        else
            return null;
    }

    /**
     * Add an element to the toolbar.
     */
    public synchronized void addToolbarElement(String name, String type,
            String path, Map<String, Object> properties) {
        ToolBarConfiguration configuration = ToolBarConfiguration
                .createConfiguration(type, name, properties);
        putToolbarConfiguration(configuration, path);
    }

    public synchronized void removeToolBarConfiguration(String path) {
        ArrayList<String> elements = StringUtilities.parse(path, "/");
        // For "main/edit/cut", this removes "cut" from "main/edit" and notifies with "main". The
        // path needs at least two segments for both removals.
        String target = elements.remove(elements.size() - 1);

        String base = elements.remove(0);
        Configuration toolBar = baseConfiguration.getElement(base);
        if (toolBar != null) {
            Configuration parent = toolBar.navigate(elements.iterator());
            parent.removeElement(target);

            /*
             * Notify all registered listeners.
             */
            for (XToolBarManager.Listener listener : getListenerArray(XToolBarManager.Listener.class))
                listener.toolbarStructureChanged(this, base);
        }
    }

    /**
     * Unlike getToolBarConfiguration, this starts at the base, so the toolbar name is just the
     * first navigated segment.
     */
    protected ToolBarConfiguration navigate(String path) {
        ArrayList<String> elements = StringUtilities.parse(path, "/");
        return (ToolBarConfiguration) baseConfiguration.navigate(elements
                .iterator());
    }

    public synchronized void configureToolbar(JToolBar toolbar,
            String name, IActionContext context) {
        ToolBarConfiguration config = navigate(name);
        config.addToToolBar(toolbar, context);
    }

    public JToolBar createToolBar(String name, IActionContext context) {
        return new ManagedToolBar(name, context);
    }

    public void printConfigurationTree(PrintStream out) {
        out.println("Toolbar Configurations - name <type> [action]");
        out.println();
        baseConfiguration.printChildren(out, 0);
    }
}
