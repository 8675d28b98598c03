/*
 * A notifier that looks up value lists by variable name and can be chained to a parent
 * environment. Each environment is created by the Factory for an Owner that answers variable
 * lookups, with or without a parent. flush takes a name pattern, and listeners hear which variable
 * changed.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.Environment;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

public interface QEnvironment extends INotifier {

	/**
	 * The factory is a single Environment.FactoryImpl created when the interface is initialised.
	 */
	public static Factory cFactory = new Environment.FactoryImpl();

	public QEnvironment getParent();

	public void setParent(QEnvironment parent);

	public QValueList get(String variableName);

	public void flush(String variableNamePattern);

	public static interface Listener extends IListener {
		public void environmentVariableChanged(QEnvironment sender, String variable);
	}

	public static class ListenerAdapter implements Listener {
		public void environmentVariableChanged(QEnvironment sender, String variable) {
		}
	}

	public static interface Factory {
		public QEnvironment create(final Owner owner);

		public QEnvironment create(final Owner owner, final QEnvironment parent);
	}

	public static interface Owner {
		public QValueList getEnvironmentVariable(String variableName);
	}

}
