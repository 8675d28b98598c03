/*
 * Plugin lifecycle hook. On start it registers SimpleDate and SimpleDateTime, each with its
 * factory, under fixed key strings in the shared XML registry, and on stop it unregisters those
 * same keys.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.SimpleDateTime;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin implements IPlugin
{
	@Override
	public void start() throws Exception
	{
		XMLableRegistry registry = XMLableRegistry.instance();
		// The key strings are not the classes' own names, so stop must use exactly these strings
		// to undo the registrations.
		registry.register("com.sytalin.subx.columnstore.SimpleDate", SimpleDate.class, SimpleDate.cFactory);
		registry.register("com.sytalin.subx.columnstore.SimpleDateTime", SimpleDateTime.class, SimpleDateTime.cFactory);
	}

	@Override
	public void stop() throws Exception
	{
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.unregister("com.sytalin.subx.columnstore.SimpleDate");
		registry.unregister("com.sytalin.subx.columnstore.SimpleDateTime");

	}

	@Override
	public String getId()
	{
		return "com.dornelix.columnstore.core";
	}

}
