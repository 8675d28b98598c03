/*
 * A docking view bound to one TabView, turning InfoNode docking events into TabView calls. The
 * inner ChangeListener follows the view through the docking tree, adding itself to each window the
 * view is added under and removing itself when the view leaves. Close, hide, restore, show and
 * focus-gained events become didClose, didHide, didShow and activated; each has a flag that lets
 * only the first of a burst through until a task queued with invokeLater clears it. close and
 * restore both go through setVisible, which skips hiding when the cCanOpenBrowser permission check
 * fails for the frame's document, and focus-change notifications run inside the model frame's
 * session context.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.ui.iapi.role.RoleUtilities;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

/**
 * a view that is mapped to exactly one TabView. We use the events in this window to update
 * the TabView.
 * 
 */
public class SytalinView extends View {
    /**
     * The TabView every docking event is forwarded to.
     */
    TabView frameView;

    public SytalinView(TabView frameView, String title, Icon icon, Component component) {
        super(title, icon, component);
        this.frameView = frameView;
        // The view's own listener is where tracking starts; windowAdded then carries it up to
        // every parent window.
        this.addListener(new ChangeListener());
    }

    public TabView getModelFrameView() {
        return frameView;
    }

    protected @Override void fireViewFocusChanged(final View previouslyFocusedView, final View focusedView) {
        // Notify focus listeners within the session context of the model frame
        RoleUtilities.runInSessionContext(frameView.getModelFrame(), new Runnable() {
            public @Override void run() {
                // Qualified super call, because the inherited method has to be reached from inside
                // the anonymous Runnable.
                SytalinView.super.fireViewFocusChanged(previouslyFocusedView, focusedView);
            }
        });
    }

    private class ChangeListener extends DockingWindowAdapter {
        public @Override void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) {
            // Reacts only when the added window is this view or contains it.
            if (isDescendantOf(addedWindow)) {
                // removeListener prevents duplicate listeners in the special case of the
                // floating window, where we get notifications for adds even though we are not
                // actually removing the listener after a remove.
                addedToWindow.removeListener(this);
                // Removing first keeps the listener from being registered twice on the same
                // window.
                addedToWindow.addListener(this);
            }
        }

        private boolean isDescendantOf(DockingWindow addedWindow) {
            // isDescendingFrom is true for direct relatives.
            return SwingUtilities.isDescendingFrom(SytalinView.this, addedWindow);
        }

        public @Override void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
            if (isDescendantOf(removedWindow)) {
                sLogger.log(Level.cDebug, "windowRemoved from " + removedFromWindow); //$NON-NLS-1$
                // Stops listening to a window once the view has left it.
                removedFromWindow.removeListener(this);
            }
        }

        private transient boolean windowClosedPosted = false;

        public @Override void windowClosed(DockingWindow window) {
            // the windowClosed method can get sent for each of the
            // non-leaf-parent docking windows. We don't want to react more than once.

            if (!windowClosedPosted && isDescendantOf(window)) {
                // Closing a view nested in several parent windows reports windowClosed for each of
                // them; the first call sets the flag and calls didClose, and the rest are dropped
                // until the queued task clears the flag.
                windowClosedPosted = true;
                sLogger.log(Level.cDebug, "windowClosed: " + window); //$NON-NLS-1$
                frameView.didClose();
                SwingUtilities.invokeLater(new Runnable() {
                    public @Override void run() {
                        // Runs on a later turn of the event thread, after the burst of
                        // notifications already dispatched.
                        windowClosedPosted = false;
                    }
                });
            }
        }

        private transient boolean windowHiddenPosted = false;

        public @Override void windowHidden(DockingWindow window) {

            if (!windowHiddenPosted && isDescendantOf(window)) {
                // Same single-shot guard as for close, using its own flag.
                windowHiddenPosted = true;
                sLogger.log(Level.cDebug, "windowHidden: " + window); //$NON-NLS-1$
                frameView.didHide();
                SwingUtilities.invokeLater(new Runnable() {
                    public @Override void run() {
                        windowHiddenPosted = false;
                    }
                });
            }
        }

        private transient boolean windowRestoredPosted = false;

        public @Override void windowRestored(DockingWindow window) {
            if (!windowRestoredPosted && isDescendantOf(window)) {
                windowRestoredPosted = true;
                sLogger.log(Level.cDebug, "windowRestored: " + window); //$NON-NLS-1$
                // Restore and show both end in didShow, each guarded by its own flag.
                frameView.didShow();
                SwingUtilities.invokeLater(new Runnable() {
                    public @Override void run() {
                        windowRestoredPosted = false;
                    }
                });
            }
        }

        private transient boolean windowShownPosted = false;

        public @Override void windowShown(DockingWindow window) {
            if (!windowShownPosted && isDescendantOf(window)) {
                windowShownPosted = true;
                sLogger.log(Level.cDebug, "windowShown: " + window); //$NON-NLS-1$
                frameView.didShow();
                SwingUtilities.invokeLater(new Runnable() {
                    public @Override void run() {
                        windowShownPosted = false;
                    }
                });
            }
        }

        private transient boolean focusPosted = false;

        public @Override void viewFocusChanged(View previouslyFocusedView, View focusedView) {
            // Only this view gaining focus counts; losing it is not reported to the TabView.
            if (!focusPosted && focusedView == SytalinView.this) {
                focusPosted = true;
                frameView.activated();
                SwingUtilities.invokeLater(new Runnable() {
                    public @Override void run() {
                        focusPosted = false;
                    }
                });
            }
        }
    }

    /**
     * Routed through setVisible so the permission check and the docking close both apply.
     */
    public @Override void close() {
        // closing only hides the view
        setVisible(false);
    }

    public @Override void restore() {
        setVisible(true);
    }

    /**
     * Sets only the Swing component's visibility, bypassing the permission check and the docking
     * close and restore in setVisible.
     */
    public void setComponentVisibleBit(boolean visible) {
        super.setVisible(visible);
    }

    public boolean getComponentVisibleBit() {
        return super.isVisible();
    }

    public @Override void setVisible(boolean visible) {
        // If the document denies cCanOpenBrowser, a hide request is ignored; showing is never
        // checked.
        if (!visible && !QInternalModelDocument.cCanOpenBrowser.checkPermission(frameView.getModelFrame().getModelDocument(), null))
            return;

        if (visible) {
            // The component is made visible before the docking restore, and on hide the docking
            // close comes before the component is made invisible.
            setComponentVisibleBit(true);
            super.restore();
        }
        else {
            super.close();
            setComponentVisibleBit(false);
        }
    }

    /** Logger */
    private static Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.general.SytalinView"); //$NON-NLS-1$

    /**
     * Notifies listeners that the title of this view has changed.
     */
    public void tabChanged() {
        // Lets docking listeners pick up the new title after the TabView's tab changes.
        fireTitleChanged();
    }

}
