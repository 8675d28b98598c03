/*
 * Supplies a proxy factory for IListener whose invocation handler moves every listener call onto
 * the Swing event dispatch thread. A call made on that thread reaches the wrapped listener at
 * once. From any other thread the call is queued with invokeLater, and the caller returns before
 * the listener runs.
 */
package com.dornelix.general.ui.iapi.notification;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.iapi.AbstractWrapperInvocationHandler;
import com.dornelix.general.core.iapi.ProxyWrapperFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class SwingThreadListener {
	
	static public ProxyWrapperFactory<IListener> cFactory =
		new ProxyWrapperFactory<IListener>() {
			@Override
			protected InvocationHandler getHandler(final IListener listener) {
				return new AbstractWrapperInvocationHandler() {
					@Override
					public Object handleInvoke(Object proxy, final Method method, final Object[] args) throws Throwable {
						// A queued call has no result to hand back, so the handler always returns
						// null and expects only void listener methods.
						assert(method.getReturnType() == void.class);

						if (SwingUtilities.isEventDispatchThread()) {
							method.invoke(listener, args);
						} else {
							SwingUtilities.invokeLater(
									new Runnable() {
										public void run() {
											try {
												method.invoke(listener, args);
											} catch (Exception e) {
												// An exception from a queued call surfaces on the
												// dispatch thread wrapped in a RuntimeException; it
												// never reaches the original caller.
												throw new RuntimeException(e);
											}
										}
									});
						}
						return null;
					}
					@Override
					protected Object getWrapped() {
						return listener;
					}};
			}};

}
