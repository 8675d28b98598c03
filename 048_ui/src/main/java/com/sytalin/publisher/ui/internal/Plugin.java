/*
 * Plugin lifecycle hooks that connect the publisher UI to the application. start registers a
 * locking-widget renderer, the shared close handler and the access-lost handler, then adds the
 * OAuth app URI scope. stop clears the renderer and both handlers before calling super.stop.
 */
package com.sytalin.publisher.ui.internal;

import com.sytalin.publisher.core.iapi.ModelLivenessChecker;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.internal.locking.QloudLockingWidgetRenderer;
import com.sytalin.ui.iapi.locking.LockingWidget;
import com.sytalin.ui.internal.Application;
import com.dornelix.framework.IPlugin;
import com.dornelix.oauth.sdk.iapi.AppUriCallbackSupport;

public class Plugin extends IPlugin.Adapter {

	/**
	 * One static instance, so stop unregisters the same object that start registered.
	 */
	private static final PublisherModelCloseHandler closeHandler = new PublisherModelCloseHandler();

	@Override
	public String getId() {
		return "com.sytalin.publisher.ui"; //$NON-NLS-1$
	}

	@Override
	public void start() throws Exception {
		// The base start runs before any registration; in stop the base call comes last.
		super.start();
		LockingWidget.registerRenderDelegate(new QloudLockingWidgetRenderer());
		PublisherModelManager.getModelManager().registerCloseHandler(closeHandler);
		ModelLivenessChecker.getInstance().setHandler(new ModelAccessLostHandler());
		setUpAppUriSupportForOAuth();
	}
	
	private static void setUpAppUriSupportForOAuth() {
		// Adds the OAuth SDK's URI scope to the application so app-URI callbacks fall within it.
		Application.instance().addAppUriScope(AppUriCallbackSupport.INSTANCE.getUriScope());
	}

	@Override
	public void stop() throws Exception {
		LockingWidget.registerRenderDelegate(null);
		PublisherModelManager.getModelManager().unregisterCloseHandler(closeHandler);
		ModelLivenessChecker.getInstance().setHandler(null);
		super.stop();
	}

}
