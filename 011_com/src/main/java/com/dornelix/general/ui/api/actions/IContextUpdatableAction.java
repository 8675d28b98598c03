package com.dornelix.general.ui.api.actions;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * This is an object that can be updated based on the ActionContext in which it is occurring. Again, this should not
 * have any calls to any other toolkit function besides the ability to set the enabled state and visible state of the
 * action.
 */
public interface IContextUpdatableAction extends INotifier, IPluginReferencable {

    /**
     * This is called after the XAction is created and is called once for each XAction in which this object is used.
     * @param action the XAction to which this is bound
     * @param settings the map of settings that were defined for this action
     * @throws ConfigurationException if something is wrong
     */
    void setup(XAction action, Map<String, Object> settings) throws ConfigurationException;

    /**
     * called when the action is dropped from the toolkit. After this call the object should be considered to be dead
     */
    void teardown();

    /**
     * This is called when the Action should be synced with the state of the given context. This is done to setState on
     * the action such as the enabled or visible state.
     * @param action the XAction that is being synchronized
     * @param context the ActionContext to which the action should be synched
     */
    void update(XAction action, IActionContext context);

    /**
     * This indicates if the update and perform methods should be run in a transaction. This is true unless there is a
     * good reason not to.
     * @return true if the action should be run in a transaction, false otherwise.
     */
    boolean runInTransaction();

    /**
     * This indicates if the update and perform methods should be run synchronized in the current thread. This is used
     * if the action will take no time at all to run in the current thread. If it is run in the current thread then
     * the contents of this method should not take this framework out of the event queue.
     * @return true to indicate the update and perform methods should be run in the current thread, false otherwise.
     */
    boolean runSynchronously();

    /**
     * this just returns the named property
     * @param key the property name
     * @return the named property or null if that property doesn't exist
     */
    Object getProperty(String key);

    /**
     * this changes the named property to the new value
     * @param key the name of the property
     * @param value the new value of that property
     */
    void setProperty(String key, Object value);

    /**
     * This listener is notified when a property or the update state of the action has changed
     */
    public interface Listener extends IListener {

        /**
         * This notifies the listener when a property has changed
         * @param action the action that changed
         * @param key the key of the property
         * @param oldValue the old value of the property
         * @param newValue the new value for the property
         */
        void propertyChanged(IContextUpdatableAction action, String key, Object oldValue, Object newValue);

        /**
         * This notifies the listener when the state of the update might have changed
         * @param action the action whose state might have changed
         */
        void updateStateChanged(IContextUpdatableAction action);
    }
}
