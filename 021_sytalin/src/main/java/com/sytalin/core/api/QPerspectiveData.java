package com.sytalin.core.api;

import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;

/**
 * @cmember Contains information related to a {@link QPerspective}
 * needed to load a perspective. 
 * @dependencies
 * This is used by the {@link QModelDocument} persistence mechanism 
 * when loading or storing perspective definition information.
 */
public interface QPerspectiveData extends IHasAnonymousProperties, IHasName.SingleMutable { 

	/**
	 * Returns the perspective name, which is persisted alongside the perspective XML returned by
	 * getXml.
	 */
	public String getName();
	/** 
	 * @cmember Returns the perspective XML
	 * @dependencies
	 * Used when writing and reading the model document and perspectives.
	 */
	public String getXml();
}
