package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XLogicalQualifierTerm;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

/**
 * Registers the names documents save the aggregation's property values under: the quantized and
 * summarized fields of categories and items, the qualifier of matrices and the sources of models.
 */
public class Plugin extends IPlugin.Adapter
{
	private static final String[] cNames = { "com.sytalin.aggregation.QuantizedField", "com.sytalin.aggregation.SummarizedField", "com.sytalin.aggregation.XComparatorQualifierTerm", "com.sytalin.aggregation.XLogicalQualifierTerm", "com.sytalin.aggregation.DataSources" };
	private static final Class<?>[] cTypes = { QuantizedField.class, SummarizedField.class, XComparatorQualifierTerm.class, XLogicalQualifierTerm.class, DataSourceManager.class };

	@Override
	public void start() throws Exception
	{
		for( int i = 0; i < cNames.length; i++ )
			XMLableRegistry.instance().register( cNames[ i ], cTypes[ i ] );
	}

	@Override
	public void stop() throws Exception
	{
		for( final String name : cNames )
			XMLableRegistry.instance().unregister( name );
	}

	public String getId()
	{
		return "com.sytalin.aggregation.core";
	}
}
