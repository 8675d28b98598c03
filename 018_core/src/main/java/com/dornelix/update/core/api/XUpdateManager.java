package com.dornelix.update.core.api;

import com.dornelix.framework.Framework;
import com.dornelix.framework.Module;
import com.dornelix.update.core.internal.UpdateManager;

import java.net.URL;
import java.util.List;

public interface XUpdateManager {

	public static class Factory {
		
		public static XUpdateManager create() {
			return create(Framework.instance());
		}

		public static XUpdateManager create(Framework framework) {
			return create(framework, new IUpdateURLMapper() { @Override public URL mapUpdateURL(Module m, URL u) { return u; }});
		}
		
		public static XUpdateManager create(Framework framework, IUpdateURLMapper mapper) {
			return new UpdateManager(framework, mapper);
		}

	}
	
	/**
	 * Gets a list of all possible updates to the current installation.
	 */
	public List<? extends XUpdate> getAvailableUpdates();

	/**
	 * Helper method to determine if all updates, as returned by {@link #getAvailableUpdates()}, can be updated together.
	 */
	public boolean canPerformUpdates();

	/**
	 * Helper method to determine if the given updates can be updated together.
	 */
	public boolean canPerformUpdates(List<? extends XUpdate> updates);

	/**
	 * Helper method to perform all updates as a single transaction.
	 */
	public void perform(List<? extends XUpdate> updates) throws UpdateException;
}
