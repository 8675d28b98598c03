package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;

/**
 * A simple implementation of <tt>AbstractSimpleUpdater</tt> that can be instantiated with a value getter.
 * 
 * @param <T> the type of the value for the updater
 */
public class SimpleUpdater<T> extends AbstractSimpleUpdater<T> {
	
	/** Getter used by this updater */
	private Getter<T> getter;

	/**
	 * Basic constructor.
	 * 
	 * @param getter the getter
	 */
	public SimpleUpdater(Getter<T> getter) {
		// The getter is stored as given; a null getter is accepted here and fails only when
		// getValue is called.
		this.getter = getter;
	}

	/**
	 * Return the value of the getter.
	 * 
	 * @return the value
	 */
	public T getValue() {
		// The value is fetched from the getter on every call and never cached.
		return getter.getValue();
	}

	/**
	 * Basic interface for getter.
	 * 
	 * @param <T> the data type of the getter
	 */
	public interface Getter<T> {
		/**
		 * Get the value for the getter.
		 * 
		 * @return the value
		 */
		public T getValue();
	}
}
