package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.XCachingActionContext;

import java.util.Map;
import java.util.Set;

/**
 * Caches the interface lookups of a wrapped action context until the wrapped
 * context changes.
 */
public class CachingActionContext
extends		AbstractNotifier
implements	XCachingActionContext {

	public static class Factory implements XCachingActionContext.Factory {

		public XCachingActionContext create(IActionContext wrapped) {
			return new CachingActionContext(wrapped);
		}
		
	}
	
	protected IActionContext					wrapped;
	protected Set<Class<?>>						allInterfaces;
	/**
	 * One entry per looked-up class; lookups that returned null are stored as cNullMarker.
	 */
	protected Map<Class<?>,Object>				interfaceMap	= CollectionUtilities.createHashMap();

	/**
	 * Create a new context, bound to the given context.
	 */
	CachingActionContext(IActionContext wrapped) {
		this.wrapped	= wrapped;
		// Field initializers run before this body, so listener is already set; the field keeps it
		// reachable while this context is.
		this.wrapped.addListener(WeakReferenceListener.create(listener));
	}

	/** Flush the contents of this cache. */
	public void flush() {
		// Both caches refill lazily on the next query.
		allInterfaces	= null;
		interfaceMap.clear();
	}
	
	/** Return all supported interfaces. */
	public Set<Class<?>> getAllInterfaces() {
		if (allInterfaces == null)
			allInterfaces	= wrapped.getAllInterfaces();
		return allInterfaces;
	}
	
	/**
	 * Tells "looked up and got null" apart from "not looked up yet", since HashMap.get returns
	 * null for both.
	 */
	private static final Object			cNullMarker		= new Object();

	/** Return the result of invoking getInterface(interfaceClass). */
	@Override
	@SuppressWarnings({"unchecked", "cast"})
	public <T> T getInterface(Class<T> clazz) {
		Object result	= interfaceMap.get(clazz);
		if (result == null) {
			result	= wrapped.getInterface(clazz);
			if (result == null) {
				interfaceMap.put(clazz, cNullMarker);
			} else {
				interfaceMap.put(clazz, result);
			}
		} else if (result == cNullMarker) {
			result	= null;
		}
		// clazz.cast throws ClassCastException if the wrapped context returned an object of
		// another type.
		return (T)clazz.cast(result);
	}
	
	/** 
	 * Start a long-running transaction. The name can be any valid string, but user-visible 
	 * names for application tasks are best.
	 */
	public ITransaction beginLongTransaction(String label) {
		// Transactions and operations pass straight through; only interface lookups are cached.
		return wrapped.beginLongTransaction(label);
	}
	
	/**
	 * Performs an operation. 
	 */
	@SuppressWarnings({"unchecked", "cast"})
	public <T	extends Object> T perform(String label, IOperation<T> operation) {
		return (T)wrapped.perform(label, operation);
	}
	
	/** Whether the wrapped context is disabled. */
	public boolean isContextDisabled() {
		return wrapped.isContextDisabled();
	}
	
	protected IActionContext.Listener listener	=  new IActionContext.Listener() {
		
		public void contextChanged(IActionContext context) {
			// The cache is flushed first, so listeners that query during the callback see fresh
			// values; they receive this caching context as the source.
			flush();
			for (IActionContext.Listener listener : getListenerArray(IActionContext.Listener.class)) {
				listener.contextChanged(CachingActionContext.this);
			}
		}
		
	};

}
