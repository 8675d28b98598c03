package com.dornelix.document.ui.internal;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.document.ui.internal.actions.AppOpenRecentFileAction;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.io.File;
import java.util.List;

/**
 * While enabled, keeps the File menu's numbered recent-file items and their OpenRecentFileN
 * actions in step with the application's recent-file list.
 */
public class RecentFilesManager {

    private static RecentFilesManager instance;
    
    private boolean enabled;
    
    /**
     * Created on first call. The constructor registers a listener on
     * DocumentUIApplication.runningInstance(), so a running application must exist by then.
     */
    public static RecentFilesManager instance()
    {
        if(instance == null)
        {
            instance = new RecentFilesManager();
        }
        return instance;
    }
    
    RecentFilesManager()
    {
        DocumentUIApplication.runningInstance().addListener(new XInternalDocumentApplicationUI.ListenerAdapter(){
            @Override
            public void uiApplicationRecentFilesDidChange(XDocumentApplicationUI sender) {
                
                // do not accept update if recent files are not enabled
                if(RecentFilesManager.this.isEnabled())
                {
                    RecentFilesManager.this.updateRecentFilesMenu();
                }
            }
        
            // Clearing runs before the list changes, even when disabled. clearRecentFilesMenu
            // counts items from the current list size, so after the change the old count would be
            // gone.
            @Override
            public void uiApplicationRecentFilesWillChange(XDocumentApplicationUI sender)
            {
                
                // clear Recent Files Menu
                RecentFilesManager.this.clearRecentFilesMenu();
            }
        });
    }
    
    public void setEnabled(boolean enabled)
    {
        // Acts only on an actual change. Enabling builds the menu and disabling removes it.
        if(this.enabled != enabled)
        {
            this.enabled = enabled;
            
            if(enabled)
            {
                updateRecentFilesMenu();
            }
            else
            {
                clearRecentFilesMenu();
            }
        }
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    
    public void updateRecentFilesMenu()
    {
        // clear out the Recent Files Menu
        clearRecentFilesMenu();
        
        // then create
        createRecentFilesMenu();
    }
    
    public void createRecentFilesMenu()
    {
        // for each file create an action
        
        // for each action create a menu item configuration
        List<File> recentFiles = DocumentUIApplication.runningInstance().getRecentFiles();
        
        // used for labeling the menu items of each recent file
        int ct = 0;
        
        MenuManager.instance().beginBatchChanges();
        
        // add actions
        for (File file : recentFiles) 
        {
            ct++;
            
            ActionConfiguration setting = new ActionConfiguration();
            setting.setActionClass(AppOpenRecentFileAction.class);
            setting.addConfigInfo("File", file); //$NON-NLS-1$
            setting.addConfigInfo("RecentFileNumber", IntegerCache.get(ct)); //$NON-NLS-1$
            
            ActionRegistry.instance().putSettings("OpenRecentFile" + ct, setting); //$NON-NLS-1$
        }
        
        // add menu items
        if(ct > 0)
        {
            // insert the separator and recent files 'before ExitSeparator'
            String path = DocumentUIApplication.runningInstance().getDocumentMenuBarContextName() + "/File/before ExitSeparator"; //$NON-NLS-1$
            
            // recent files separator
            MenuManager.instance().putMenuConfiguration(MenuConfiguration.createSeparator("RecentFiles"),path); //$NON-NLS-1$
            
            // recent file menu item list
            for(int mi = 1, end = ct; mi <= end; mi++)
            {
                MenuManager.instance().putMenuConfiguration(MenuConfiguration.createMenuItem("RecentFiles" + mi, "OpenRecentFile" + mi), path);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        MenuManager.instance().endBatchChanges();
    }
    
    // remove from the File menu any recent file menu items in the 
    // 'before ExitSeparator' group, along with their actions
    public void clearRecentFilesMenu()
    {
        String pathPrefix = DocumentUIApplication.runningInstance().getDocumentMenuBarContextName() + "/File/"; //$NON-NLS-1$
        
        MenuManager.instance().beginBatchChanges();
        
        // remove menu items
        int recentFilesCount = DocumentUIApplication.runningInstance().getRecentFiles().size();
        if(recentFilesCount > 0)
        {
            // first the header...
            MenuManager.instance().removeMenuConfiguration(pathPrefix + "RecentFiles"); //$NON-NLS-1$
            // then the menu items
            for(int mi = 1, end = recentFilesCount; mi <= end; mi++)
            {
                MenuManager.instance().removeMenuConfiguration(pathPrefix + "RecentFiles" + mi); //$NON-NLS-1$

                // remove actions
                ActionRegistry.instance().removeSettings("OpenRecentFile" + mi); //$NON-NLS-1$
            }
        }
        
        MenuManager.instance().endBatchChanges();
    }
}
