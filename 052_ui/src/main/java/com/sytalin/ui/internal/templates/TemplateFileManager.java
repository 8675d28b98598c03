package com.sytalin.ui.internal.templates;

import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.actions.ApplicationOpenFromTemplateAction;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.io.File;
import java.io.FilenameFilter;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Manages the menu actions associated with system and user templates.
 */
public class TemplateFileManager {

    /**
     * Obtain the TemplateFileManager singleton.
     * @return the singleton.
     */
    public static TemplateFileManager instance() {
        // Created on first use from Application.instance() if createTemplateFileManager was not
        // called first. A later createTemplateFileManager call replaces the instance.
        if (sInstance == null) {
            createTemplateFileManager(Application.instance());
        }
        return sInstance;
    }

    /**
     * Create the TemplateFileManager singleton.
     * @param app the application.
     */
    public static void createTemplateFileManager(Application app) {
        sInstance = new TemplateFileManager(app);
    }

    /**
     * Constructor, registers listeners.
     * @param app the application.
     */
    private TemplateFileManager(Application app) {
        // need the document manager listener to set up the listener on documents
        app.getDocumentApplication().addListener(new XDocumentApplication.ListenerAdapter() {
            @Override
            public void applicationDocumentOpened(XDocumentApplication<?> application, XDocument document) {
                // Every opened document shares one listener, so saving any document can rebuild
                // the templates menu.
                document.addListener(modelListener);
            }
        });

        this.preferences = QTemplatePreferences.cFactory.create(app.getDocumentApplication().getUserPreferences());

        // The menu is built once here, then rebuilt on each save and each preference refresh.
        updateFromPreferences();
    }

    /**
     * The document listener. It is registered on every opened document,
     * rebuilds the templates menu when the document is saved and removes
     * itself when the document is closed.
     */
    private final XDocument.Listener modelListener = new XDocument.ListenerAdapter() {

        @Override
        public void documentDidClose(XDocument model) {
            // The listener removes itself so a closed document no longer refers to it.
            model.removeListener(this);
        }

        @Override
        public void documentDidSave(final XDocument model) {
            // Only documents that have a frame trigger a rebuild. The rebuild is deferred through
            // that frame, so a template just saved into a template folder shows up in the menu.
            QModelDocumentFrame ui = Application.instance().getUIForDocument(model, false);
            if (ui != null) {
                ProgressPanel.invokeLater(ui.getFrame(), new Runnable() {

                    public void run() {
                        rebuildTemplatesMenu();
                    }
                });
            }

        }
    };

    /**
     * Helper method to remove the existing menu items related to user templates and rebuild for any
     * existing directories. Withholds updating of the menu until all of the events are applied.
     */
    public void rebuildTemplatesMenu() {
        // Clearing must come first, or the template items would be appended a second time.
        clearTemplatesMenu();
        createTemplatesMenu();
    }

    /**
     * Remove any existing menu items from the menu 
     */
    public void clearTemplatesMenu() {
        if (QTemplatePreferences.cEnableTemplates) {
            MenuManager.instance().beginBatchChanges();
            MenuConfiguration config = MenuManager.instance().getConfiguration("sytalin-window/File/New");
            if (config != null) {
                int count = config.elementCount();
                // Removes elements from the end down to index 2, so elements 0 and 1 are kept.
                // With a count of 5 it removes 4, 3 and 2. Counting down keeps the remaining
                // indices valid.
                for (int ct = count - 1; ct > 1; ct--) {
                    config.removeElement(ct);
                }
            }
            MenuManager.instance().endBatchChanges();
        }
    }

    /**
     * After menu items have been cleared checks for the existence of the system and user template directories
     * and adds the appropriate menu items, if any.
     */
    public void createTemplatesMenu() {
        if (QTemplatePreferences.cEnableTemplates) {
            MenuManager.instance().beginBatchChanges();
            // Add system menu items
            addMenuItems(sytalinTemplatesDir, 0);

            // Add user menu items if the directories are different
            if (!ObjectUtilities.equals(sytalinTemplatesDir, userTemplatesDir)) {
                // When both locations are the same folder it is scanned once, so no items are
                // duplicated.
                addMenuItems(userTemplatesDir, 1);
            }

            MenuManager.instance().endBatchChanges();
        }
    }

    /**
     * Inserts the actions and config into the file/new menu.
     * 
     * @param dir the directory to scan for template files  
     * @param index unique id used to create the name of a separator
     * @return true if menuitems were added
     */
    private boolean addMenuItems(final File dir, int index) {
        // listFiles returns null when the folder is missing or unreadable. That case, like an
        // empty result, adds nothing to the menu.
        File[] templates = AccessController.doPrivileged(new PrivilegedAction<File[]>() {

            public File[] run() {
                return dir.listFiles(new FilenameFilter() {

                    public boolean accept(File dir, String name) {
                        // The suffix match is case-sensitive.
                        return name.endsWith(Globals.cTemplateFileExtension);
                    }
                });
            }
        });

        if ((templates != null) && (templates.length != 0)) {

            // The index keeps the two separator names distinct: SytalinUserSeparator0 and
            // SytalinUserSeparator1.
            String name = "SytalinUserSeparator".concat("" + index);
            // Create a separator in the menu
            MenuManager.instance().putMenuConfiguration(
                    MenuConfiguration.createSeparator(name), "sytalin-window/File/New/last");

            //Inserts configuration into the action registry
            for (File template : templates) {
                ActionConfiguration action = new ActionConfiguration();
                action.setActionClass(ApplicationOpenFromTemplateAction.class);
                action.addConfigInfo("TemplateFile", template);
                action.addConfigInfo("tooltip", Messages.getString("TemplateFileManager0"));
                // The action's name comes from the absolute path, so each template file gets its
                // own key. The menu item's name takes the folder's index and the file's name in
                // place of the path, whose slashes would split the menu path that open windows
                // add the item by.
                name = "New".concat(template.getAbsolutePath());
                ActionRegistry.instance().putSettings(name, action);

                //Inserts configuration into the menu
                MenuManager.instance().putMenuConfiguration(
                        MenuConfiguration.createMenuItem("New" + index + template.getName(), name), "sytalin-window/File/New/last");
            }
            return true;
        }
        return false;
    }

    /**
     * Cleans any changes cache in the preferences and triggers a rebuild
     * of the templates menu.
     */
    public void updateFromPreferences() {
        // The preferences are refreshed first so that the locations read next are current.
        preferences.refresh();
        sytalinTemplatesDir = preferences.getSytalinTemplateLocation();
        userTemplatesDir = preferences.getUserTemplateLocation();
        rebuildTemplatesMenu();
    }

    private QTemplatePreferences preferences;
    private static TemplateFileManager sInstance;
    private File sytalinTemplatesDir;
    private File userTemplatesDir;
}
