/*
 * Keeps two descriptor menus, one under the window View menu and one in the Category context menu,
 * in step with the category of the current grid selection. An inner listener attaches to each
 * document as it is activated and detaches on deactivation, and each activation or context change
 * calls updateDescriptorMenus. That method derives a category and its descriptor list. It rebuilds
 * both menus inside one batch only when the category's presence or the list differs from the
 * previous call.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.internal.actions.ViewDescriptorAction;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DescriptorMenuManager {

    /**
     * One instance serves all documents: it joins a document's listeners on activation, so that
     * document's context changes reach updateDescriptorMenus.
     */
    private class DesctiptorMenuListener
            extends XInternalDocumentApplicationUI.ListenerAdapter implements IActionContext.Listener {

        public void uiApplicationDocumentActivated(XDocumentApplicationUI sender, XDocumentFrame document) {
            document.addListener(this);
            updateDescriptorMenus(document);
        }
        
        public void uiApplicationDocumentDeactivated(XDocumentApplicationUI sender, XDocumentFrame document) {
            document.removeListener(this);
        }

        public void contextChanged(IActionContext context) {
            updateDescriptorMenus(context);
        }
    }

    /**
     * State from the previous update; starting at false and empty means a selection with no
     * category leaves the menus unbuilt.
     */
    boolean            currentHasCategory;
    List<String>    currentList = Collections.<String>emptyList();

    public DescriptorMenuManager(Application application) {
        application.addListener(new DesctiptorMenuListener());
    }

    /**
     * Field initializers run in textual order, so cMenuName must stay declared before the paths
     * that concatenate it.
     */
    @SuppressWarnings("nls")
    private final String cMenuName = Messages.getString("DescriptorMenuManager0");

    @SuppressWarnings("nls")
    private final String cPathToDescriptorMenu = "sytalin-window/View/" + cMenuName;
    @SuppressWarnings("nls")
    private final String cLocationForDescriptorMenu = "sytalin-window/View/before separator2";
    private final String cLocationForDescriptorMenuItem = cPathToDescriptorMenu + "/last";
    
    @SuppressWarnings("nls")
    private final String cPathToDescriptorContextMenu = "Category/" + Messages.getString("DescriptorMenuManager0");
    @SuppressWarnings("nls")
    private final String cLocationForDescriptorContextMenu = "Category/before separator2";
    private final String cLocationForDescriptorContextMenuItem = cPathToDescriptorContextMenu + "/last";

    protected void updateDescriptorMenus(IActionContext context) {
        MatrixGridUISelection selection = context.getInterface(MatrixGridUISelection.class);
        QCategory category = null;
        List<String> newList = Collections.<String>emptyList();
        boolean newHasCategory = false;
        // The category comes from the selected category itself, from a node range's target
        // category, or from the category of a descriptor selection's item; any other selection
        // type leaves it null.
        if (selection != null) {
            QInternalProjectionRange spreadsheetSelection = selection.getSelectedProjectionRange();
            if (spreadsheetSelection instanceof QInternalProjectionCategory) {
                category = ((QInternalProjectionCategory)spreadsheetSelection).getCategory();
            } else if (spreadsheetSelection instanceof QInternalProjectionNodeRange) {
                QInternalProjectionNodeRange nodeRange = (QInternalProjectionNodeRange)spreadsheetSelection;
                category = nodeRange.getTargetCategory();
            } else if (spreadsheetSelection instanceof QItemDescriptorSelection) {
                category = ((QItemDescriptorSelection)spreadsheetSelection).getTargetItemDescriptor().getItem().getCategory();
            }
            newHasCategory = category != null;
            if (newHasCategory) {
                // Copied into a new list so later changes to the category's descriptors cannot
                // alter the stored list used for comparison.
                newList = new ArrayList<String>(category.getDescriptors());
            }
        }
        // List.equals compares in order, so the same descriptors in a new order also trigger a
        // rebuild; the batch groups both menu rebuilds into one change.
        if (newHasCategory != currentHasCategory || !newList.equals(currentList)) {
            MenuManager.instance().beginBatchChanges();
            updateMenu(newList, newHasCategory, cPathToDescriptorMenu, cLocationForDescriptorMenu, cLocationForDescriptorMenuItem);
            updateMenu(newList, newHasCategory, cPathToDescriptorContextMenu, cLocationForDescriptorContextMenu, cLocationForDescriptorContextMenuItem);
            MenuManager.instance().endBatchChanges();
        }
        currentList = newList;
        currentHasCategory = newHasCategory;
    }

    @SuppressWarnings("nls")
    private void updateMenu(List<String> newList, boolean newHasCategory, String pathToDescriptorMenu, String locationForDescriptorMenu, String locationForDescriptorMenuItem) {
        // Rebuilds from scratch: removes the old submenu and creates an empty one at the given
        // location before adding items.
        MenuManager.instance().removeMenuConfiguration(pathToDescriptorMenu);
        MenuManager.instance().putMenuConfiguration(MenuConfiguration.createMenu(cMenuName, cMenuName), locationForDescriptorMenu);
        if (newList.size() > 0) {
            int ct = 0;
            Iterator<String> iterator = newList.iterator();
            while(iterator.hasNext()) {
                String descriptorName = iterator.next();
                // Action names are numbered by position, so descriptors "A" and "B" register
                // ViewDescriptor0 and ViewDescriptor1; the second menu's call registers the same
                // names again with the same settings.
                String actionName = "ViewDescriptor" + ct;
                ActionConfiguration setting = new ActionConfiguration();
                setting.setActionClass(ViewDescriptorAction.class);
                setting.addConfigInfo("desciptor-name", descriptorName);
                setting.addConfigInfo("name", descriptorName);
                ActionRegistry.instance().putSettings(actionName, setting);
                MenuManager.instance().putMenuConfiguration(MenuConfiguration.createCheckedMenuItem(descriptorName, actionName), locationForDescriptorMenuItem);
                ct += 1;
            }
            // A separator is added only after at least one descriptor item, placed at the same
            // location as those items.
            if (ct > 0) {
                MenuManager.instance().putMenuConfiguration(MenuConfiguration.createSeparator("separator1"), locationForDescriptorMenuItem);
            }
        }
        // The manage item is added for every category, even one with no descriptors.
        MenuManager.instance().putMenuConfiguration(MenuConfiguration.createMenuItem(Messages.getString("DescriptorMenuManager1"), "ViewManageDescriptors"), locationForDescriptorMenuItem);
    }

}
