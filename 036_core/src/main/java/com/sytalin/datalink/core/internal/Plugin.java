package com.sytalin.datalink.core.internal;

import com.sytalin.datalink.core.iapi.sink.olap.DataSinkGroupData;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

/**
 * The data link plug-in: registers the name model files give the grouping settings that OLAP
 * imports keep on categories.
 */
public class Plugin extends IPlugin.Adapter
{
	private static final String cGroupData = "DataSinkGroupData";

	@Override
	public void start() throws Exception
	{
		XMLableRegistry.instance().register( cGroupData, DataSinkGroupData.class, DataSinkGroupData.cFactory );
	}

	@Override
	public void stop() throws Exception
	{
		XMLableRegistry.instance().unregister( cGroupData );
	}

	public String getId()
	{
		return "com.sytalin.datalink.core";
	}
}
