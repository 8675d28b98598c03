/*
 * Contract for a link that pairs a two-dimensional data source with a data sink. The link runs the
 * transfer through process, using an auth context and a model document, and can turn its setup
 * into a configuration map.
 */
package com.sytalin.datalink.core.api;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.util.HashMap;
import java.util.Map;

public interface QDataLink {

	public abstract ITwoDimensionalDataSource getSource();

	public abstract ITwoDimensionalDataSink getSink();

	public abstract void process(IAuthInfoContext context, QModelDocument tab) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException;

	public abstract HashMap<String, Object> createConfiguration();

	public abstract void setSink(ITwoDimensionalDataSink sink);

	public abstract void setSource(ITwoDimensionalDataSource source);

	public abstract boolean isCancelable();

	public abstract void shutdown();
	
	
	/**
	 * Shared property key whose value is a String-to-Object map. DataLink.processSink stores the
	 * result of createConfiguration under this key on the sink's target matrix, but only when the
	 * source is updatable.
	 */
	public static final XAnonymousProperty<Map<String, Object>> cDataLinkConfigurationProperty
	= XAnonymousProperty.cFactory.get("com.sytalin.datalink.core.DataLink.Configuration", CollectionUtilities.getClassForMap(String.class, Object.class), true, false);

}
