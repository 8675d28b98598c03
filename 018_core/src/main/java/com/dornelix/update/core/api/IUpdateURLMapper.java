package com.dornelix.update.core.api;

import com.dornelix.framework.Module;

import java.net.URL;

public interface IUpdateURLMapper {

	/**
	 * Based on the given update URL, return a possibly mapped update URL.  Don't return null.
	 */
	public URL mapUpdateURL(Module module, URL updateURL);

}
