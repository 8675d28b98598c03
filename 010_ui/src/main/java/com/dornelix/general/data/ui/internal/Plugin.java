/*
 * Plugin lifecycle hooks that, on start, register AuthInfoContext as the default IAuthInfoContext
 * implementation in the shared service registry, while stop only delegates to the adapter.
 */
package com.dornelix.general.data.ui.internal;

import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.XServiceProviderRegistry;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.ui.iapi.AuthInfoContext;

public class Plugin extends IPlugin.Adapter
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.framework.IPlugin.Adapter#start()
	 */
	@Override
	public void start() throws Exception
	{
		// The adapter's start runs first, so the registration below happens only if it returns
		// without throwing.
		super.start();

		// Register the default implementation for our auth info context
		XServiceProviderRegistry.INSTANCE.registerDefaultImplementation(
			IAuthInfoContext.class, AuthInfoContext.class, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.framework.IPlugin.Adapter#stop()
	 */
	@Override
	public void stop() throws Exception
	{
		super.stop();
	}

	public String getId()
	{
		// Identifier matching this module's package prefix.
		return "com.dornelix.general.data.ui";
	}
}
