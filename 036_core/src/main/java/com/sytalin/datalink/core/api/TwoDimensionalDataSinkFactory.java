/*
 * Registered extension that builds a data sink for a model; DataLink finds factories by registered
 * name.
 */
package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;

public interface TwoDimensionalDataSinkFactory extends IRegisteredExtensionObject {

	public ITwoDimensionalDataSink createDataSink(QModel model);
	
}
