package com.dornelix.general.data.core.api.jdbc;

import com.dornelix.general.data.core.internal.jdbc.DefaultConnectionConfigurationManager;
import com.dornelix.jdbc.core.api.ConnectionInfo;

import java.util.List;

/**
 * This interface needs to be implemented by a JDBC connection configuration
 * manager. The implementation will be found in a <code>Registry</code>
 * so it's functionality will be available through a global accessor. It is used
 * to manage a set of named connections as named configurations.
 * 
 ************************************************************************/
public interface IConnectionConfigurationManager {
	
	/**
	 * Global accessor for all users of the <code>IConnectionConfigurationManager</code>
	 * interface.
	 */
	public static class Registry {

		/**
		 * Starts with a default manager, so getManager never returns null.
		 */
		private IConnectionConfigurationManager manager = 
			new DefaultConnectionConfigurationManager();
	
		/**
		 * Get the current manager. Will be the the default manager
		 * if none has been installed.
		 * 
		 * @return the current connection configuration manager
		 */
		public IConnectionConfigurationManager getManager() {
			return manager;
		}
		
		/**
		 * Set the current connection configuration manager.
		 * 
		 * @param manager the new manager, or null to install the default manager
		 */
		public void setManager(IConnectionConfigurationManager manager) {
			// Null installs a fresh default manager instead of being stored. This keeps getManager
			// non-null, and the default first created is not reused.
			if (manager == null) {
				this.manager = new DefaultConnectionConfigurationManager();
			} else {
				this.manager = manager;
			}
		}
	}

	/** the static <code>Registry</code> entry point */
	public static final Registry cRegistry = new Registry();
	
	/**
	 * Update a named configuration.
	 * 
	 * @param title configuration title
	 * @param url configuration URL
	 * @return true if a named configuration was updated
	 */
	public boolean updateConfiguration(String title, String url);
	
	/**
	 * Update a named configuration.
	 * 
	 * @param title configuration title
	 * @param connectInfo  provides the configuration URL and Driver Data 
	 * @return true if a named configuration was updated
	 */
	public boolean updateConfiguration(String title, ConnectionInfo connectInfo);
	
	/**
	 * Return true if configuration can be saved in entirety (if there is some
	 * persistence store in place).
	 * 
	 * @param title configuration title
	 * @return true if configuration can be saved in entirety
	 */
	public boolean canSaveConfiguration(String title);
	
	/**
	 * Add configuration attributes for the named connection if there are
	 * none and remember them.
	 * 
	 * @param title configuration title
	 * @param url configuration URL
	 * @return the named configuration with driver attributes added
	 */
	public NamedConnection addConfiguration(String title, String url);
	
	/**
	 * Add configuration attributes for the named connection if there are
	 * none and remember them.
	 * 
	 * @param title configuration title
	 * @param connectInfo  provides the configuration URL and Driver Data 
	 * @return the named configuration with driver attributes added
	 */
	public NamedConnection addConfiguration(String title, ConnectionInfo connectInfo);
	
	/**
	 * Remove a named configuration.
	 * 
	 * @param title configuration title
	 * @return true if a configuration was removed
	 */
	public boolean removeConfiguration(String title);

	/** 
 	 * Return whether a configuration can/should be removed.
	 * 
	 * @param title configuration title
	 * @return true if the configuration can be removed
	 */
	public boolean canRemoveConfiguration(String title);
	
    /** 
	 * Returns a list of named connections. Empty if there are none
	 * 
	 * @return list of named connections. Empty if there are none
	 **/
	public List<NamedConnection> getConfigurations();
	
	/** 
	 * Returns a named configuration for <code>title</code>. 
	 * Null if it does not exist.
	 * 
	 * @param title configuration title
	 * @return configuration maching title
	 **/
	public NamedConnection getConfiguration(String title);
	
	/** 
	 * Call for embedders who are showing the dialog for the first time.
	 * Default is not to allow falling back to the last URL for the user.
	 * 
	 * @return allows the user to fall back to the last URL they used
	 **/
	default public boolean shouldFallBacktoLastURL() {
		// The fallback is off unless an implementation overrides this to return true.
		return false;
	}
	
}
