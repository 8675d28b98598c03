package com.sytalin.datapush.core.internal;

import com.sytalin.datapush.core.iapi.ColumnConfiguration;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.core.internal.legacy.DataPushMatrixConfig;
import com.sytalin.datapush.core.internal.legacy.DataPushOldConfig;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

/**
 * The data push core plug-in: registers the names model files give the push configuration of a
 * matrix and the column settings of its items, and those of the older configurations it still
 * reads.
 */
public class Plugin extends IPlugin.Adapter
{
	private static final String cConfig = "com.sytalin.datapush.core.DataPushConfiguration";
	private static final String cColumn = "com.sytalin.datapush.core.ColumnConfiguration";
	private static final String cMatrixConfig = "com.sytalin.datapush.core.DataPushMatrixConfig";
	private static final String cOldConfig = "com.sytalin.datapush.core.DataPushConfig";

	@Override
	public void start() throws Exception
	{
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.register( cConfig, DataPushConfig.class, DataPushConfig.cFactory );
		registry.register( cColumn, ColumnConfiguration.class, ColumnConfiguration.cFactory );
		registry.register( cMatrixConfig, DataPushMatrixConfig.class, DataPushMatrixConfig.cFactory );
		registry.register( cOldConfig, DataPushOldConfig.class, DataPushOldConfig.cFactory );
	}

	@Override
	public void stop() throws Exception
	{
		for( final String name : new String[] { cConfig, cColumn, cMatrixConfig, cOldConfig } )
			XMLableRegistry.instance().unregister( name );
	}

	public String getId()
	{
		return "com.sytalin.datapush.core";
	}
}
