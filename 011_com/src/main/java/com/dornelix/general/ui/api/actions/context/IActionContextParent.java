package com.dornelix.general.ui.api.actions.context;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;

import java.util.Collections;
import java.util.Set;

/**
 * An IActionContextParent is a context that contains other contexts. The contexts that it contains will be defined as
 * IActionContextChild. There are cases where there may be multiple contexts below this context. In that case, the
 * parent context should define some type of TabPane type metaphor that will indicate which of the child contexts is
 * currently active.
 */
public interface IActionContextParent extends IActionContext {

    /** This is a instance of a IActionContextParent that does nothing and can be substituted in cases where an
     * IActionContextParent context is required. */
    public static IActionContextParent cNullParentContext = new IActionContextParent() {
        // Ignores child changes. Unlike IActionContext.cNullContext, addListener and
        // removeListener here report false.
        @Override
        public void childContextChanged(IActionContextChild child) {
        }

        @Override
        public boolean isCurrentContext(IActionContextChild child) {
            // Any child counts as current, even one never attached to this parent.
            return true;
        }

        @Override
        public Set<Class<?>> getAllInterfaces() {
            return Collections.emptySet();
        }

        @Override
        public <T> T getInterface(Class<T> inClass) {
            // Adapts to nothing; getInterface always returns null here.
            return null;
        }

        @Override
        public boolean isContextDisabled() {
            // Always reported as disabled, like the plain null context.
            return true;
        }

        @Override
        public boolean addListener(IListener listener) {
            // false signals the listener was not added; nothing is stored.
            return false;
        }

        @Override
        public boolean removeListener(IListener listener) {
            return false;
        }

        @Override
        public ITransaction beginLongTransaction(String name) {
            // Transactions and operations are forwarded to IOperationContext.cNullContext.
            return IOperationContext.cNullContext.beginLongTransaction(name);
        }

        @Override
        public <T> T perform(String name, IOperation<T> operation) {
            return IOperationContext.cNullContext.perform(name, operation);
        }
    };

    /**
     * This should be called when the context in a childContext has changed
     *
     * @param childContext the childContext that has changed
     */
    void childContextChanged(IActionContextChild childContext);

    /**
     * This determines if the given child is the current context
     * @param child the child context to check
     * @return true if the given child is the current context
     */
    boolean isCurrentContext(IActionContextChild child);
}
