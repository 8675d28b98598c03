/*
 * Shared base for view UIs. initialize stores the containing view context; wire then attaches a
 * document view, registers a listener and sets the context's title and icon, and unwire detaches
 * it again. The listener keeps the context in step, hiding it when the document view becomes
 * hidden and retitling it on a name change. Operations, long transactions and the disabled state
 * are delegated to the model frame reached through the context, with a non-transactional fallback
 * when there is none. Interface lookups also search the component and the document view.
 */
package com.sytalin.ui.api.view;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.iapi.general.BasicDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.operation.NonTransactionalOperationContext;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class AbstractViewUI
extends AbstractNotifier
implements IViewUI, IHasDecoratedIcon {
    /**
     * Set by wire and cleared by unwire; null before the first wire and after each unwire.
     */
    protected QDocumentView documentView;
    /**
     * Created anew on every wire by createViewListener; unwire removes it from the view but keeps
     * the reference.
     */
    protected QDocumentView.Listener viewListener;
    /**
     * Stored by initialize; wire, unwire and updateName use it without a null check, so initialize
     * must run before them.
     */
    protected QViewUIContext parentView;
    
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#initialize(com.sytalin.ui.api.view.IViewUI.QViewUIContext)
     */
    public void initialize(QViewUIContext parentTabView) {
        parentView = parentTabView;
    }
    
    /**
     * Resets the parent view's icon so the new decoration is shown.
     */
    public void iconDecorationChanged(IIconDecorator iconDecorator) {
        if (parentView != null) {
            // The refresh is posted as an after-change keyed on this view, and its body hands the
            // icon reset to the Swing event thread through invokeLater.
            new SingletonAfterChange(new Object[]{this}) {
                @Override
                protected void singleAfter() {
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            /**
                             * (non-Javadoc)
                             * 
                             * @see java.lang.Runnable#run()
                             */
                            public void run() {
                                Icon icon = parentView.getIcon();
                                // Setting null before restoring the same icon gives the context a
                                // real change of value rather than the identical object again.
                                parentView.setIcon(null);
                                parentView.setIcon(icon);
                            }
                        }
                    );
                }
            }.post();
        }
    }
    
    public class ViewListener
    extends QDocumentView.ListenerAdapter {
        /**
         * Constructor for <code>ViewListener</code>.
         */
        protected ViewListener() {
            // do nothing
        }
        
        /**
         * (non-Javadoc)
         * 
         * @see com.sytalin.core.api.view.QDocumentView.ListenerAdapter#hiddenStatusChanged(com.sytalin.core.api.view.QDocumentView)
         */
        @Override
        public void hiddenStatusChanged(QDocumentView sender) {
            // Captured before posting, so undo restores the visibility the context had when the
            // view became hidden.
            final boolean wasVisible = getParentView().isVisible();
            
            // Only a change to hidden while the context is visible is acted on; un-hiding the view
            // does not show the context again here.
            if (sender.isHidden() && wasVisible){
                new InsignificantChange() {
                    @Override
                    public void redo() {
                        getParentView().setVisible(false);
                    }
                    
                    @Override
                    public void undo() {
                        getParentView().setVisible(wasVisible);
                    }
                }.post();
            }
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.sytalin.core.api.view.QDocumentView.ListenerAdapter#nameChanged(com.sytalin.core.api.view.QDocumentView)
         */
        @Override
        public void nameChanged(QDocumentView sender) {
            AbstractViewUI.this.updateName();
        }
    }
    
    /**
     * Creates the view listener for this view.
     * 
     * @return the view listener.
     */
    protected QDocumentView.Listener createViewListener() {
        // Subclasses override this to supply a listener with more callbacks; wire calls it once
        // per wiring.
        return new ViewListener();
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#wire(com.sytalin.core.api.view.QDocumentView)
     */
    public void wire(QDocumentView view) {
        // The listener is registered before the title and icon are set. The icon wraps this
        // object, which implements IHasDecoratedIcon.
        documentView = view;
        viewListener = createViewListener();
        
        documentView.addListener(viewListener);

        parentView.setTitle(documentView.getFullName());
        parentView.setIcon(new BasicDecoratedIcon(this));
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#unwire(boolean)
     */
    public void unwire(boolean dispose) {
        // The icon is cleared before the listener is removed; the dispose flag is not used in this
        // base version.
        parentView.setIcon(null);
        
        // Covers an unwire before any wire, or a repeated unwire, when documentView is already
        // null.
        if (documentView != null){
            documentView.removeListener(viewListener);
        }
        
        documentView = null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#getParentView()
     */
    public QViewUIContext getParentView() {
        return parentView;
    }
    
    /**
     * @return the model document that this view represents.
     */
    public QModelDocumentFrame getModelFrame(){
        // Null until initialize has supplied a context.
        return (parentView != null) ? parentView.getModelFrame() : null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#getDocumentView()
     */
    public QDocumentView getDocumentView() {
        return documentView;
    }

    /**
     * Updates the name of the View.
     */
    public void updateName() {
        // Requires a wired view, since documentView is used without a null check.
        parentView.setTitle(documentView.getFullName());
    }
    
    /**
     * @see com.dornelix.general.core.api.operation.IOperationContext#perform(java.lang.String,
     *      com.dornelix.general.core.api.operation.IOperation)
     */
    public <T> T perform(String operation, IOperation<T> code) {
        // Inside a frame, the frame performs the operation; without one, a fresh
        // NonTransactionalOperationContext runs it.
        if (getModelFrame() != null){
            return getModelFrame().perform(operation, code);
        } else {
            return new NonTransactionalOperationContext().perform(operation, code);
        }
    }

    /**
     * @see com.dornelix.general.core.api.transaction.ITransactionProvider#beginLongTransaction(java.lang.String)
     */
    public ITransaction beginLongTransaction(String title) {
        // Same delegation as perform: the frame's long transaction if there is a frame, otherwise
        // a non-transactional one.
        if (getModelFrame() != null){
            return getModelFrame().beginLongTransaction(title);
        } else {
            return new NonTransactionalOperationContext().beginLongTransaction(title);
        } 
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.ui.api.actions.context.IActionContextChild#isContextDisabled()
     */
    public boolean isContextDisabled() {
        // Enabled only when a frame exists and its own context is enabled; with no frame this
        // context counts as disabled.
        if (getModelFrame() != null && !getModelFrame().isContextDisabled()){
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.ui.api.actions.context.IActionContextChild#didGainCurrent(com.dornelix.general.ui.api.actions.context.IActionContextParent)
     */
    public void didGainCurrent(IActionContextParent actionContextParent) {
        // override
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.ui.api.actions.context.IActionContextChild#willLoseCurrent(com.dornelix.general.ui.api.actions.context.IActionContextParent)
     */
    public void willLoseCurrent(IActionContextParent actionContextParent) {
        // override
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#didClose()
     */
    public void didClose() {
        // override
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#didHide()
     */
    public void didHide() {
        // override
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IViewUI#didShow()
     */
    public void didShow() {
        // override
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.core.api.adaptable.IAdaptable#getAllInterfaces()
     */
    public Set<Class<?>> getAllInterfaces() {
        // Starts from the notifier's own interfaces, then adds those of the component and the
        // document view whenever they are present.
        Set<Class<?>> set = super.getAllInterfaces();
        if (getComponent_2() != null){
            set.addAll(AdaptableUtilities.getAllInterfaces(getComponent_2()));
        }
        if (documentView != null){
            set.addAll(AdaptableUtilities.getAllInterfaces(documentView));
        }
        if (getComponent_2() != null){
            set.addAll(AdaptableUtilities.getAllInterfaces(getComponent_2()));
        }
        return set;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.core.api.adaptable.IAdaptable#getInterface(java.lang.Class)
     */
    public <T> T getInterface(Class<T> intf) {
        // Searches this object first, then the document view, then the component. The first
        // non-null result wins, and null means none of them provides the interface.
        T t = super.getInterface(intf);
        if (t == null && documentView != null){
            t = AdaptableUtilities.getInterface(documentView, intf);
        }
        if (t == null && getComponent_2() != null){
            t = AdaptableUtilities.getInterface(getComponent_2(), intf);
        }
        return t;
    }
}
