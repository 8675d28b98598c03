package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.general.EnvironmentConstants;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Environment is a simple class which stores variable names and associates those
 * with particular value list. In case that requested variable is not found in this
 * environment, an Environment.Owner is asked to provide list for that variable name,
 * and then the parent environment, if any.
 */

public class Environment extends AbstractNotifier implements QEnvironment {
	public static class FactoryImpl implements QEnvironment.Factory {
		public QEnvironment create(Owner owner) { return new Environment(owner); }
		public QEnvironment create(Owner owner, QEnvironment parent) { return new Environment(owner, (Environment)parent); }
	};

	/**
	 * Caches resolved lists by name. sNullValueList marks a name already found to be undefined.
	 */
	HashMap<String, ValueList> map = CollectionUtilities.createHashMap();
    Owner			owner;
    Environment			parent;

    /**
     * Kept in a field so it lives as long as this environment. A change reported by the parent
     * flushes the same name here.
     */
    protected final Listener listener = new Listener() {
        public void environmentVariableChanged(QEnvironment sender, String variable) {
            flush(variable);
        }
    };

    public Environment(Owner owner) { this(owner, null); }

    public Environment(Owner owner, Environment parent) {
    	this.owner = owner;
        setParent(parent);
    }

    /**
     * Returns parent of this environment or null if there is no one.
     *
     * @return the parent
     */
    public QEnvironment getParent() { return parent; }

    /**
     * Sets new parent of this environment.
     *
     * @param newParent the parent or null if this environment should have no parent
     */
    public void setParent(QEnvironment newParent) {
        if (this.parent != null) this.parent.removeListener(WeakReferenceListener.create(listener));
        this.parent = (Environment) newParent;
        if (this.parent != null) this.parent.addListener(WeakReferenceListener.create(listener));
        // Cached lists may have come from the old parent, so all of them are dropped.
        flushAll();
    }

    /**
     * Returns the value list of the given variable, taken from the cache, the owner
     * or the parent environment.
     *
     * @param variable the variable name
     * @return the <code>ValueList</code> or null if environment variable with given name
     * is currently not defined
     */
    public QValueList get(String variable) {
        // Lookup order is cache, then owner, then parent. With no parent, a missing name is stored
        // as null and the owner is asked again next time. With a parent, the miss is cached as
        // sNullValueList.
        QValueList list = map.get(variable);
        if (list == null) {
            list = owner.getEnvironmentVariable(variable);
            if (list == null) {
                if (parent != null) {
                    list = parent.get(variable);
	                if (list == null)
		                list = EnvironmentConstants.sNullValueList;
		            }
            }
            map.put(variable, (ValueList) list);
        }
        // The sentinel never leaves this method; callers get null.
        if (list == EnvironmentConstants.sNullValueList)
        	list = null;
        
        return list;
    }

    /**
     * Clears all cached values.
     */
    protected void flushAll() {
        // Iterates over a copy of the keys because flush removes entries from the map.
        for (Iterator<String> iterator = new ArrayList<String>(map.keySet()).iterator(); iterator.hasNext();) {
            String variable = iterator.next();
            flush(variable);
        }
    }

    /**
     * Clears cached value for given variable and notifies listeners. This is also
     * called when the parent reports a change of the variable.
     *
     * @param variable the variable name
     */
    public void flush(String variable) {
        // The removal is posted as a NotifyChange. Listeners are notified even when the name was
        // not cached.
        new NotifyChange() {
            public void change() {
                map.remove(variable);
            }
        }.post();

        notify(variable);
    }

    /**
     * Notifies listeners about change of specified environment variable.
     * @param variable variable name
     */
    protected void notify(String variable) {
    	// Child environments listen here, so a change cascades down to their caches.
    	for (Listener listener : getListenerArray(Listener.class))
            listener.environmentVariableChanged(this, variable);
    }
}
