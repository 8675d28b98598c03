/*
 * Provides an action context around one value, optionally tied to a declared class. Interface
 * lookups consult the value first and then the context itself. getAllInterfaces merges both sets
 * and narrows them to supertypes of the declared class when one is given. Setting the value,
 * including in the constructor, notifies every IActionContext listener, and transactions and
 * operations go straight to IOperationContext.cNullContext.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.util.InterfaceSet;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;

import java.util.Set;

public class SimpleActionContext<T> extends AbstractNotifier implements XSimpleActionContext<T> {
    public static class Factory implements XSimpleActionContext.Factory {
        @Override
        public <T> XSimpleActionContext<T> create(Class<T> clazz, T value) {
            return new SimpleActionContext<>(clazz, value);
        }

        @Override
        public <T> XSimpleActionContext<T> create(Class<T> clazz) {
            return new SimpleActionContext<>(clazz, null);
        }

        @Override
        public <T> XSimpleActionContext<T> create(T value) {
            return new SimpleActionContext<>(null, value);
        }

        @Override
        public <T> XSimpleActionContext<T> create() {
            // The cast selects the value overload, so this builds a context whose class and value
            // are both null.
            return create((T) null);
        }
    }

    /**
     * Null means getAllInterfaces applies no restriction.
     */
    Class<T> clazz;

    T value;

    SimpleActionContext(Class<T> clazz, T value) {
        this.clazz = clazz;
        // Goes through setValue, so construction also runs valueChanged.
        setValue(value);
    }

    @Override
    public Set<Class<?>> getAllInterfaces() {
        InterfaceSet set = new InterfaceSet();
        set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
        set.addAll(AdaptableUtilities.getAllInterfaces(value));
        // Without a declared class, every interface of the value and of this context is reported.
        if (clazz != null) {
            // restrict the exposed interfaces to the declared type
            set.retainSupertypesOf(clazz);
        }
        return set;
    }

    @Override
    public <V> V getInterface(Class<V> clazz) {
        // Here clazz is the parameter, which shadows the field, so the declared class does not
        // narrow this lookup as it does in getAllInterfaces.
        V v = AdaptableUtilities.getInterface(value, clazz);
        if (v == null) {
            v = AdaptableUtilities.defaultGetInterface(this, clazz);
        }
        return v;
    }

    @Override
    public boolean isContextDisabled() {
        // Always reports the context as enabled.
        return false;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T object) {
        this.value = object;
        valueChanged();
    }

    @Override
    public void valueChanged() {
        for (IActionContext.Listener listener : getListenerArray(IActionContext.Listener.class)) {
            listener.contextChanged(this);
        }
    }

    @Override
    public ITransaction beginLongTransaction(String label) {
        // Both transaction and operation calls are delegated unchanged to the shared null
        // operation context.
        return IOperationContext.cNullContext.beginLongTransaction(label);
    }

    @Override
    public <T2> T2 perform(String label, IOperation<T2> op) {
        return IOperationContext.cNullContext.perform(label, op);
    }
}
