/*
 * Wraps an IViewUI as a tab in the model frame, with the tab's container, a SytalinView, created
 * on first use around a padded content panel. Show, maximise, select, title and icon requests are
 * forwarded to that view on the Swing event thread. Context-change notices are batched into one
 * event-thread notification to listeners. The model frame is told about each notice directly.
 * Interface lookup, UI-state persistence and lifecycle callbacks are passed on to the wrapped
 * IViewUI. Operations and transactions go to the model frame, with a non-transactional fallback
 * when there is none.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IHasUIState;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.operation.NonTransactionalOperationContext;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Tab-hosted view that puts the IViewUI's content inside a lazily created SytalinView.
 * Visibility, size, title and icon changes are forwarded to that view on the event thread.
 */
public class TabView extends AbstractNotifier implements QTabView, IHasUIState {
    protected ModelFrame modelFrame;
    private SytalinView parentView;
    protected IViewUI view;
    private JComponent content;
    
    /**
     * The content panel is set up before any parent view exists, so setContents can be called
     * before the tab is first shown. The cast requires the frame to be a ModelFrame.
     */
    public TabView(QModelDocumentFrame modelFrame, IViewUI viewUI) {
        content = createContentPanel();
        content.setLayout(new BorderLayout());
        content.setOpaque(true);
        content.setBorder(new EmptyBorder(2, 2, 2, 2));
        this.modelFrame = (ModelFrame) modelFrame;
        view = viewUI;
    }
    
    public void setContents(JComponent comp) {  
        content.removeAll();
        content.add(comp, BorderLayout.CENTER);
    }
    
    /**
     * Lazily creates the hosting view around the content panel. Getters such as getTitle, getIcon
     * and toString read the field directly so that they don't force its creation.
     */
    private SytalinView getParentView() {
        if (parentView == null) {
            parentView = new SytalinView(this, null, null, content);
        }
        return parentView;
    }
    
    protected JPanel createContentPanel() {
        return new JPanel();
    }
    
    public JComponent getContentPane() {
        return content;
    }

    /**
     * Stays true from the moment a ContextChangeRunner is queued until it runs, so that at most
     * one runner is pending at a time.
     */
    private boolean contextChangedPosted = false;
    
    /**
     * Many calls made before the event thread gets to the queued runner produce a single listener
     * notification. The model frame, by contrast, is told on every call.
     */
    public void actionContextChanged() {
        if (!contextChangedPosted) {
            contextChangedPosted = true;

            SwingUtilities.invokeLater(new ContextChangeRunner());
        }
        
        // also notify the model frame directly of the context change
        if(getModelFrame() != null)
            getModelFrame().childContextChanged(this); 
    }

    private class ContextChangeRunner implements Runnable {
        public void run() {
            // The flag is cleared before the listeners run, so a change raised by a listener
            // queues a fresh run instead of being dropped.
            contextChangedPosted = false;
    
            for (IActionContext.Listener l : getListenerArray(IActionContext.Listener.class)) {
                l.contextChanged(TabView.this);
            }
        }       
    }

    public void childContextChanged(IActionContextChild child) {
        actionContextChanged();
    }

    public QModelDocumentFrame getModelFrame() {
        return modelFrame;
    }
    
    protected boolean isInVisibleWindow() {
        Window window = SwingUtilities.getWindowAncestor(getParentView());
        
        if (window != null && window.isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the task at once on the event thread and otherwise queues it. Callers off that thread
     * therefore return before the change is applied.
     */
    private void invokeInSwingThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * True only when both the hosting view is visible and its window exists and is showing.
     */
    public boolean isVisible() {
        if (getParentView().isVisible() && isInVisibleWindow()) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setVisible(boolean visible) {
        setVisible(visible, false);
    }

    /**
     * The permission check runs on the calling thread. The tab is added to the model frame only
     * when it is being shown and its view has no parent container yet.
     */
    public void setVisible(final boolean visible, boolean bypassPermissionCheck) {
        if (bypassPermissionCheck || canSetVisible(visible)) {
            invokeInSwingThread(
                new Runnable() {
                    public void run() {
                        if (visible && getParentView().getParent() == null) {
                            modelFrame.addTab(TabView.this);
                        }
                        getParentView().setVisible(visible);
                    }
                }
            );
        }
    }

    /**
     * Example traces: hiding an already hidden document view gives true. A view that isn't hidden
     * is allowed in either direction only if cCanHideShowView grants permission. Showing a hidden
     * view gives false, and so does a null document view.
     */
    protected boolean canSetVisible(boolean visible) {
        QDocumentView sytalinView = view.getDocumentView();

        if (sytalinView != null) {
            if (!visible && sytalinView.isHidden()) {
                return true;
            } else if (!sytalinView.isHidden() && QDocumentView.cCanHideShowView.checkPermission(sytalinView, null)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    public boolean isMaximized() {
        return getParentView().isMaximized();
    }

    public boolean isMaximizable() {
        return getParentView().isMaximizable();
    }

    /**
     * The veto is thrown on the calling thread before anything is queued. Restoring (b false) is
     * never vetoed.
     */
    public void setMaximized(final boolean b) throws PropertyVetoException {
        if (b && !isMaximizable()) {
            throw new PropertyVetoException("Can't maximize unmaximizable frame", //$NON-NLS-1$
                new PropertyChangeEvent(this, "maximum", Boolean.FALSE, Boolean.TRUE)); //$NON-NLS-1$
        }
        
        invokeInSwingThread(
            new Runnable() {
                public void run() {
                    if (b) {
                        getParentView().maximize();
                    } else {
                        getParentView().restore();
                    }
                }
            }
        );
    }

    public boolean isSelected() {
        return getParentView().hasFocus();
    }

    /**
     * The view is made visible, then the model frame is told of the focus change, then focus is
     * restored. A pending focus override takes focus last and is then cleared, so it applies to
     * one moveToFront only.
     */
    public void moveToFront() {
        invokeInSwingThread(new Runnable() {
            public void run() {
                getParentView().makeVisible();
                activated();
                getParentView().restoreFocus();
                
                if (selectedFocusOverride != null) {
                    selectedFocusOverride.requestFocus();
                    selectedFocusOverride = null;
                }
            }
        });
    }
    
    /**
     * Only selecting has an effect; deselecting is ignored.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            invokeInSwingThread(new Runnable() {
                public void run() {
                    getParentView().makeVisible();
                }
            });
        }
    }

    public void setTitle(String name) {
        // The old title is null when the hosting view hasn't been created yet.
        String oldTitle = parentView != null ? parentView.getName() : null;

        // The title is applied through a ValueChange that carries the old and new titles and is
        // marked not significant. Its set applies the value on the event thread.
        new ValueChange<String>(oldTitle, name) {
            
            @Override
            protected void set(final String value) {
                invokeInSwingThread(new Runnable() {
                    public void run() {
                        getParentView().setName(value);
                        // The tab title gets a leading space, so setTitle("Notes") makes getTitle
                        // return " Notes" while the view's name stays "Notes".
                        getParentView().getViewProperties().setTitle(" " + value); //$NON-NLS-1$
                    }
                });
            }
            
            @Override
            public boolean isSignificant() {
                return false;
            }
            
        }.post();
    }

    public String getTitle() {
        return parentView != null ? parentView.getViewProperties().getTitle() : null;
    }

    public void setIcon(final Icon icon) {
        invokeInSwingThread(new Runnable() {
            public void run() {
                getParentView().getViewProperties().setIcon(icon);
                getParentView().tabChanged();
            }
        });
    }

    public Icon getIcon() {
        return parentView != null ? parentView.getIcon() : null;
    }

    public void dispose() {
    }

    public void activated() {
        // notify the model frame of the focus change
        getModelFrame().childContextChanged(this);
    }

    public void deactivated() {
    }

    public JComponent getComponent_2() {
        return getParentView();
    }

    public void validate() {
        getComponent_2().validate();
    }

    /**
     * Component to receive focus on the next moveToFront instead of the restored focus owner.
     */
    protected Component selectedFocusOverride = null;

    public void setSelectedFocusOverride(Component aComponent) {
        selectedFocusOverride = aComponent;
    }
    
    public boolean canMinimize() {
        return getParentView().isMinimizable();
    }

    public void setMinimized(boolean minimized) {
        if (minimized) {
            getParentView().minimize();
        } else {
            getParentView().restore();
        }
    }
    
    public boolean isMinimized() {
        return getParentView().isMinimized();
    }
    
    protected void addNotify() {
    }

    public void setMinimumSize(Dimension aSize) {
        getParentView().setMinimumSize(aSize);
    }
    
    public void ensureVisible() {
        invokeInSwingThread(new Runnable() {
            public void run() {
                getParentView().makeVisible();
            }
        });
    }
    
    public void putClientProperty(Object key, Object value) {
        getParentView().putClientProperty(key, value);
    }

    /**
     * With no model frame, the operation runs in a fresh non-transactional context;
     * beginLongTransaction below falls back the same way.
     */
    public <T> T perform(String name, IOperation<T> op) {
        if(getModelFrame() != null)
            return getModelFrame().perform(name, op);
        else
            return new NonTransactionalOperationContext().perform(name, op);
    }
    
    public boolean isContextDisabled() {
        return getModelFrame() != null ? getModelFrame().isContextDisabled() : IActionContext.cNullContext.isContextDisabled();
    }
    
    public ITransaction beginLongTransaction(String label) {
        if(getModelFrame() != null)
            return getModelFrame().beginLongTransaction(label);
        else
            return new NonTransactionalOperationContext().beginLongTransaction(label);
    }
    
    /**
     * The model browser is notified first, then the wrapped view. Showing also raises a context
     * change, which hiding and closing don't.
     */
    public void didShow() {
        if(modelFrame.getModelBrowser() != null)
            modelFrame.getModelBrowser().stateChanged(this);

        view.didShow();
        actionContextChanged();
    }
    
    public void didHide() {
        if(modelFrame.getModelBrowser() != null)
            modelFrame.getModelBrowser().stateChanged(this);

        view.didHide();
    }
    
    public void didClose() {
        if(modelFrame.getModelBrowser() != null)
            modelFrame.getModelBrowser().stateChanged(this);

        view.didClose();
    }

    /**
     * The version is read first. Only versions above 0 carry the visibility flag. Any remaining
     * data belongs to the wrapped view's IHasUIState and is read in the same order writeState
     * wrote it.
     */
    public void readState(ObjectInputStream in) throws IOException {
        final int cVersion = in.readInt();

        if (cVersion > 0) {
            final boolean visible = in.readBoolean();
            getParentView().setComponentVisibleBit(visible);
        }
        
        IHasUIState delegate = view.getInterface(IHasUIState.class);
        
        if (delegate != null) {
            delegate.readState(in);
        }
    }
    
    public void writeState(ObjectOutputStream out) throws IOException {
        // Always writes version 1, so readState always finds the visibility flag in streams
        // produced here.
        out.writeInt(1); // VERSION

        out.writeBoolean(getParentView().getComponentVisibleBit());

        IHasUIState delegate = view.getInterface(IHasUIState.class);

        if (delegate != null) {
            delegate.writeState(out);
        }
    }

    public boolean isCurrentContext(IActionContextChild aChildContext) {
        return modelFrame.isCurrentContext(this);
    }

    public void didGainCurrent(IActionContextParent aParent) {
        if (view != null) {
            view.didGainCurrent(this);
        }
    }

    public void willLoseCurrent(IActionContextParent aParent) {
        if (view != null) {
            view.willLoseCurrent(this);
        }
    }

    public IViewUI getView() {
        return view;
    }

    /**
     * Union of the wrapped view's interfaces and the defaults for this object, built in the set
     * that the view returns.
     */
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> result = view.getAllInterfaces();
        result.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
        return result;
    }

    /**
     * The wrapped view is asked first; the default lookup on this object is used only when the
     * view is null or returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz) {
        T result;
        
        result = (view != null ? view.getInterface(clazz) : null);

        if (result == null) {
            result = AdaptableUtilities.defaultGetInterface(this, clazz);
        }

        return result;
    }
    
    @Override
    public String toString() {
        return "TabView [" + ((parentView != null) ? parentView.getTitle() : System.identityHashCode(this)) + "]";
    }
}
