package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

import java.util.Map;

public interface ITwoDimensionalDataSink extends IPluginReferencable {

	/**
	 * The state map round-trips through DataLink.createConfiguration and DataLink.reconstitute, so
	 * setStateMap must accept whatever getStateMap returned.
	 */
	public abstract Map<String, Object> getStateMap(QModel model);
	
	public abstract void setStateMap(Map<String, Object> stateMap, QModel model);

	/**
	 * Get factory that created this data sink
	 */
	public abstract TwoDimensionalDataSinkFactory getFactory();
		
	/**
	 * Set optional target
	 * @param target optional target table
	 */
	public abstract void setTarget(QMatrix target);
	
	public abstract QMatrix getTarget();
	
	/**
	 * Set optional data
	 * @param data the table data
	 */
	public abstract void setData(ITwoDimensionalData data);
	
	public abstract ITwoDimensionalData getData();
	
	/**
	 * Indicates whether or not this sink can process the data.  Call this 
	 * before calling "process" to decide whether or not you need to call "process".
	 */
	public abstract boolean canProcess();
	
	/**
	 * Convert this data to be presented in some manner
	 * @throws TwoDimensionalDataSinkException
	 */
	public abstract void process() throws TwoDimensionalDataSinkException;
	
	/**
	 * DataLink.isCancelable reports false if either the source or the sink returns false here.
	 */
	public abstract boolean isCancelable(); 
	

}
