/*
 * Browser tree node for a view. Its open state mirrors whether the view's parent tab is visible.
 * getComponent looks up the existing tab UI for the node's view model, and setOpen(true) falls
 * back to a lookup that passes true when none is found. Interface and tooltip queries consult the
 * open view or the view model before the superclass.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.browser.AbstractBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.util.Set;

public abstract class BrowserViewNodeUI extends AbstractBrowserTreeNodeUI {

    public QViewNode getNode(){
        return (QViewNode) node;
    }
    
    public QHasModelBrowserTree getModelBrowser() {
        return browser;
    }
    
    protected IViewUI getComponent(){
    	@SuppressWarnings("deprecation")
		QTabView tabView = browser.getModelFrame().findUIForView(getNode().getViewModel(), false);
        if (tabView != null){
        	return tabView.getView();
        }
        else {
            return null;
        }
    }
    
    public boolean isOpen() {
        // Open means a view exists and its parent is visible. getComponent runs a new lookup on
        // each call.
        if (getComponent() != null && getComponent().getParentView().isVisible()){
            return true;
        }
        else {
            return false;
        }
    }

    public void setOpen( boolean open ) {
        IViewUI changed = getComponent();
        if (open){
            if (changed == null){
            	@SuppressWarnings("deprecation")
				QTabView frame = browser.getModelFrame().findUIForView(getNode().getViewModel(), true);
                if (frame != null){
                    changed = frame.getView();
                }
            }
            if (changed != null){
                // Opening shows an existing or newly found view. Closing only hides it and leaves
                // it in place.
                changed.getParentView().setVisible(true);
            }
        }
        else {
            if (changed != null){
                changed.getParentView().setVisible(false);
            }
        }
    }

    public Set<Class<?>>getAllInterfaces(){
        Set<Class<?>> set = super.getAllInterfaces();
        if (getComponent() != null){
            // The interfaces of the open view are added to those of the superclass.
            set.addAll(AdaptableUtilities.getAllInterfaces(getComponent()));
        }
        return set;
    }
    

    public <T> T getInterface(Class<T> interfaceClass){
        T result = null;
        if (getComponent() != null){
            // The open view is tried first. The superclass answers only when no view is found or
            // the view returns null.
            result =  AdaptableUtilities.getInterface(getComponent(), interfaceClass);
            if (result != null){
                return result;
            }
        }
        return super.getInterface(interfaceClass);
    }
    
    public String getTooltip() {
        // An HTML tooltip with the suppressed-items message replaces the default only when the
        // view model reports hidden items. A model without the interface, or one with no hidden
        // items, gets the superclass tooltip.
        IHasCollapsedNotification hc = AdaptableUtilities.getInterface(getNode().getViewModel(), IHasCollapsedNotification.class);
        if (hc != null){
            boolean collapsed = hc.hasHiddenItems();
            if (collapsed){
                StringBuilder sb = new StringBuilder();
                sb.append("<html>"); //$NON-NLS-1$
                sb.append("<div>"); //$NON-NLS-1$
                sb.append(Messages.getString("BrowserViewNodeUI_SuppressedItemIndicator0")); //$NON-NLS-1$
                sb.append("</div>"); //$NON-NLS-1$
                return sb.toString();
            }
        }
        return super.getTooltip();
    }
}
