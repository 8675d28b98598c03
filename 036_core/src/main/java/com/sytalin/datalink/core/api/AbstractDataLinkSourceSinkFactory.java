package com.sytalin.datalink.core.api;

import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;

/**
 * The registered name stays null until setRegisteredName is called, and getName returns the same
 * value.
 */
public abstract class AbstractDataLinkSourceSinkFactory implements IRegisteredExtensionObject {
	protected String registeredName;

	
	public String getRegisteredName() {
		return registeredName;
	}

	/**
	 * Set the registered name of this source/sink factory
	 * @param registeredName
	 */
	public void setRegisteredName(String registeredName) {
		this.registeredName = registeredName;
	}
	
	/**
	 * Get name
	 */
	public String getName() {
		return getRegisteredName();
	}
	
	/**
	 * Whether or not this is a "selectable" data source/sink.
	 * by default this is to return true, if you need to disable for certain sources or sinks
	 * override this in your implementation
	 */
	public boolean isSelectable() {
		return true;
	}
	

}
