package com.sytalin.ui.api.view;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ViewUIFactoryRegistry;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Lifecycle: initialize with the container, wire to a document view, and unwire when detaching.
 * unwire(true) marks the final disconnect, so UI content is disposed only then.
 */
public interface IViewUI
extends IAdaptable, IActionContextChild {
    /**
     * Global registry of view UI factories, shared by every implementation.
     */
    public static final QViewUIFactoryRegistry cRegistry =
        ViewUIFactoryRegistry.instance();
    
    /**
     * The container a view UI lives in. It supplies the model frame and displays the title, icon
     * and visibility that the view sets on it.
     */
    public interface QViewUIContext
    extends IActionContextParent, IActionContextChild {
        public QModelDocumentFrame getModelFrame();
        
        /**
         * Sets the title for the view.
         * 
         * @param title the string.
         */
        public void setTitle(String title);

        /**
         * @return the title of the view.
         */
        public String getTitle();
        
        /**
         * Sets the icon for the view.
         * 
         * @param icon the icon.
         */
        public void setIcon(Icon icon);

        /**
         * @return the icon of the view.
         */
        public Icon getIcon();

        /**
         * @return true if the view is visible; false if it isn't.
         */
        public boolean isVisible();

        /**
         * Makes a view visible or invisible.  Usually called when a
         * view becomes active or inactive.
         *
         * @param visible true if the window is to be visible, false otherwise. 
         */
        public void setVisible(boolean visible);
    }
    
    /**
     * Call this method to notify the ViewUI of what view container it's contained in, and to help it do initialization.
     * 
     * @param parentTabView
     */
    public void initialize(QViewUIContext parentTabView);
    
    /**
     * @return the UI component for this view
     */
    public JComponent getComponent_2();
    
    /**
     * Sets the QDocumentView for this ViewUI.  This passes all the UI for the
     * document view's content to the view.
     * 
     * @param view
     */
    public void wire(QDocumentView view);
    
    /**
     * Removes the reference to the QDocumentView and call it a day for
     * this UI.  This should not blow away any UI for the content, since
     * that might be recreated on wire anyway (like a spreadsheet).
     * 
     * If UI is blown away, it should be blown away at unwire(true)
     * 
     * if UI is not blown away, should be logging interesting state and passing UI on to next model
     * 
     * parameter tells whether the ViewUI is disconnecting from its model for the last time
     * 
     * @param last
     */
    public void unwire(boolean last);
    
    /**
     * @return the QDocumentView that this UI represents
     */
    public QDocumentView getDocumentView();

    /**
     * Returns the view container.
     * 
     * @return the QTabView.
     */
    public QViewUIContext getParentView();

    /**
     * Sends information to the view so it can update itself when it becomes active. 
     */
    public void didShow();

    /**
     * Sends information to the view so it can update itself when it is inactive.
     */
    public void didHide();
    
    /**
     * The view is about to go away.  It should save necessary data.
     */
    public void didClose();

    /**
     * Used to retrieve the current selection, if any.  This selection should only contain objects
     * supported by the specified actionSpaceID.
     * 
     * @param actionSpaceID
     * @return the selection as an IAdaptable, or null if no such selection can be obtained for the actionSpaceID specified.
     */
    public IAdaptable getSelection(String actionSpaceID);
}
