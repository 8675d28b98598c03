/*
 * An undecorated JFrame placed off-screen at zero size, used only to carry a menu bar configured
 * from MenuManager under the application's document menu bar context name. It acts as its own
 * action site and action context. Operations run directly with no transaction, and getInterface
 * exposes only the application object. Context-change notices are coalesced: actionContextChanged
 * queues at most one ContextChangeRunner until it runs, and that runner notifies every
 * IActionContext.Listener added through the notifier.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.ActionSite;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.swing.SubxMenuBar;

import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Allows specification of menu bars
 * when no document is currently active.
 */
public class MenuBarProviderFrame extends JFrame
    implements ActionSite, IActionContext
{
    protected DocumentUIApplication application;
    /**
     * Holds the listeners that ContextChangeRunner notifies.
     */
    IndirectNotifier notifier = new IndirectNotifier();

    public MenuBarProviderFrame(XDocumentApplicationUI application)
    {
        this.application = (DocumentUIApplication) application;
        // Must come after the application field is assigned, because building the menu bar reads
        // the context name from the application.
        setJMenuBar(createMenuBar());
        setUndecorated(true);
        // Keeps the frame from showing on-screen.
        setLocation(-1000, -1000);
        setSize(0, 0);
    }
    
    /** Calls show, and also notifies listeners of updated
     * context.
     */
    @Override
    public void show()
    {
        super.show();
        // Showing the frame counts as a context change, so listeners such as menu items can
        // refresh their state.
        actionContextChanged();
    }

    public boolean addListener(IListener l)
    {
        return this.notifier.addListener(l);
    }

    public boolean removeListener(IListener l)
    {
        return this.notifier.removeListener(l);
    }

    public IActionContext getActionContext()
    {
        return this;
    }

    /**
     * Runs the operation at once on the calling thread, with no transaction or undo wrapping.
     */
    public <T> T perform(String name, IOperation<T> operation)
    {
        return operation.perform();
    }

    public ITransaction beginLongTransaction(String name)
    {
        return IOperationContext.cNullContext.beginLongTransaction(name);
    }

    public <T> T getInterface(Class<T> clazz)
    {
        // Succeeds for the application's own runtime class or any of its supertypes, for example
        // an interface it implements; any other class gives null.
        if (clazz.isAssignableFrom(this.application.getClass()))
        {
            return clazz.cast(this.application);
        }
        return null;
    }

    public Set<Class<?>> getAllInterfaces()
    {
        Set<Class<?>> set =
            CollectionUtilities.createHashSet();
        // Holds only the runtime class, not its supertypes, even though getInterface accepts
        // those.
        set.add(this.application.getClass());
        return set;
    }

    /**
     * True from the time a ContextChangeRunner is queued until it starts running.
     */
    protected boolean contextChangedPosted = false;
    public void actionContextChanged()
    {
        if (!contextChangedPosted)
        {
            contextChangedPosted = true;
            SwingUtilities.invokeLater(
                new ContextChangeRunner()
            );
        }
    }

    public boolean isContextDisabled()
    {
        return false;
    }

    protected class ContextChangeRunner
    implements Runnable
    {
        public void run()
        {
            // Reset before notifying, so a change raised by a listener queues a fresh runner
            // instead of being dropped.
            contextChangedPosted = false;
            IActionContext.Listener[] listenerArray =

                notifier.getListenerArray(IActionContext.Listener.class)
            ;
            for (IActionContext.Listener listener: listenerArray)
            {
                listener.contextChanged(
                    MenuBarProviderFrame.this
                );
            }
        }
    }
    
    public String getDocumentMenuBarContextName()
    {
        return application.getDocumentMenuBarContextName();
    }
    
    /** Creates the menu bar to be used in "document window"
     * contexts.
     */
    public SubxMenuBar createMenuBar()
    {
        return createMenuBar(
            this.getDocumentMenuBarContextName()
        );
    }
    
    public SubxMenuBar createMenuBar(String menuBarName)
    {
        SubxMenuBar bar = new SubxMenuBar(menuBarName);
        MenuConfiguration config = MenuManager.instance().getConfiguration(menuBarName);
        // A menu bar with no configuration stays empty.
        if (config != null)
        {
            config.configureComponent(bar, this, false);
        }
        return bar;
    }
}
