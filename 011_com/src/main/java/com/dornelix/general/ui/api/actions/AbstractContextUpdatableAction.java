package com.dornelix.general.ui.api.actions;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;

import java.util.Map;

/**
 * This is the abstract implementation of the IContextUpdatableAction
 */
public abstract class AbstractContextUpdatableAction extends AbstractNotifier implements IContextUpdatableAction {

    /**
     * Per-instance property store with free-form keys; a missing key reads as null, and null
     * values are accepted.
     */
    @SuppressWarnings({"InstanceVariableMayNotBeInitializedByReadObject"})
    private Map<String, Object> properties = CollectionUtilities.createHashMap();


    /** {@inheritDoc} */
    @Override
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
    }

    /** {@inheritDoc} */
    @Override
    public void teardown() {
    }

    /**
     * this just returns the named property
     * @param key the property name
     * @return the named property or null if that property doesn't exist
     */
    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * this changes the named property to the new value
     * @param key the name of the property
     * @param value the new value of that property
     */
    @Override
    public void setProperty(String key, Object value) {
        // put returns the previous value or null, so listeners cannot tell a new key from one that
        // held null; listeners are notified even when the value did not change.
        Object old = properties.put(key, value);
        for (Listener listener : getListenerArray(Listener.class)) {
            listener.propertyChanged(this, key, old, value);
        }
    }

    /**
     * This notifies all the listeners that the update state may have changed
     */
    protected void fireUpdateStateChanged() {
        // Only signals that the enabled or visible state may need recomputing; nothing is
        // re-evaluated here.
        for (Listener listener : getListenerArray(Listener.class)) {
            listener.updateStateChanged(this);
        }
    }
}
