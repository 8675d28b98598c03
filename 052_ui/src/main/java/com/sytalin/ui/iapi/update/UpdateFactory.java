/*
 * Holds the one process-wide update manager behind a private constructor. It starts as a
 * do-nothing default that cannot perform updates and has no preferences. setUpdateManager installs
 * another manager, and passing null installs a fresh default, so getUpdateManager never returns
 * null.
 */
package com.sytalin.ui.iapi.update;

public class UpdateFactory {
    private static UpdateFactory cFactory = new UpdateFactory();
    public static UpdateFactory getUpdateFactory() { return cFactory; }
    private UpdateFactory() {}
    
    private QUpdateManager updateManager = new DefaultUpdateManager();
    public QUpdateManager getUpdateManager() { return updateManager; }
    public void setUpdateManager(QUpdateManager um) {
        if(um == null) updateManager = new DefaultUpdateManager();
        else updateManager = um;
    }

    private static class DefaultUpdateManager implements QUpdateManager {
        @Override
        public void performUpdateCheck(SytalinUpdateContext context, boolean doModal) { }
        @Override
        public boolean canPerformUpdate() { return false; }
        @Override
        public QUpdatePreferences getUpdatePreferences() { return null; }
        @Override
        public void checkForUpdates(SytalinUpdateContext windowAround) { }
    }
}
