package com.dornelix.general.ui.api.actions.context;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;

import java.util.Collections;
import java.util.Set;

/**
 * An ActionContext is the context an action is currently in. this usually contains information like the document type
 * that is currently open and a container for all the current swing components.
 */
public interface IActionContext extends INotifier, IAdaptable, IOperationContext {

    /**
     * this interface listens for when the ActionContext changes
     */
    public interface Listener extends IListener {

        /**
         * this notifies the listener that the action context has changed.
         * @param context the context that has changed
         */
        public void contextChanged(IActionContext context);

        /**
         * Notifies a change of the given kind; by default it is passed on as a plain change.
         * @param context the context that has changed
         * @param type the kind of change
         */
        default void contextChanged(IActionContext context, ContextChangeType type) {
            contextChanged(context);
        }
    }

    /**
     * The kinds of context change that sources report through ContextChangeSupport.
     */
    enum ContextChangeType {
        SELECTION_CHANGE, PROPERTY_CHANGE, VIEW_VISIBILITY_CHANGE, ACTION_FIRED, OTHER
    }

    /**
     * No-op Listener base; subclass it and override either contextChanged. A plain change reaches
     * the two-argument form as OTHER, and a typed change reaches the one-argument form, so a
     * subclass overriding only one form still hears both.
     */
    class ListenerAdapter implements Listener {
        /** Set while the one-argument form passes a change on, so the two no-op forms do not loop. */
        private boolean forwarding;

        @Override
        public void contextChanged(IActionContext context) {
            forwarding = true;
            contextChanged(context, ContextChangeType.OTHER);
            forwarding = false;
        }

        @Override
        public void contextChanged(IActionContext context, ContextChangeType type) {
            if (!forwarding) {
                contextChanged(context);
            }
        }
    }

    /** This is a context that does nothing and can be used as an default in cases where a context is required */
    public static IActionContext cNullContext = new IActionContext() {
        // Adapts to nothing, so callers must handle null from getInterface.
        @Override
        public <T> T getInterface(Class<T> inClass) {
            return null;
        }

        @Override
        public boolean addListener(IListener listener) {
            // Reports success but stores nothing, so contextChanged is never sent.
            return true;
        }

        @Override
        public boolean removeListener(IListener listener) {
            return true;
        }

        @Override
        public <T> T perform(String name, IOperation<T> operation) {
            // Operations and transactions are forwarded to IOperationContext.cNullContext.
            return IOperationContext.cNullContext.perform(name, operation);
        }

        @Override
        public ITransaction beginLongTransaction(String name) {
            return IOperationContext.cNullContext.beginLongTransaction(name);
        }

        @Override
        public Set<Class<?>> getAllInterfaces() {
            // Exposes no interfaces, matching getInterface returning null.
            return Collections.emptySet();
        }

        @Override
        public boolean isContextDisabled() {
            // Always disabled, so callers that check isContextDisabled skip work on this
            // placeholder.
            return true;
        }
    };

    /**
     * This returns if the ActionContext is currently disabled in its current state
     * @return true if the ActionContext is disabled, otherwise false
     */
    boolean isContextDisabled();
}
