package com.dornelix.general.data.core.internal;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Resolves auth info for a URL from the session map, then the user configuration, then the system
 * configuration. The user and system maps are each read from "auth-info.xml" on first need and
 * kept after that.
 */
public class AuthInfoManager
	implements XAuthInfoManager {

	/**
	 * the singleton instance
	 */
	private static AuthInfoManager sInstance = null;


	/**
	 * the maps
	 */
	protected HashMap<String, AuthInfo> map = null;
	protected HashMap<String, AuthInfo> systemMap = null;
	protected HashMap<String, AuthInfo> sessionMap = CollectionUtilities.<String, AuthInfo>createHashMap();


	/**
	 * singleton accessor
	 */
	public static XAuthInfoManager instance() {
		if (sInstance == null) {
			sInstance = new AuthInfoManager();
		}
		return sInstance;
	}


	/**
	 * private constructor
	 */
	private AuthInfoManager() {
	}


	/**
	 * the api
	 */
	public AuthInfo getAuthInfo(String url) {
		// check the session map first
		AuthInfo info = (AuthInfo)sessionMap.get(url);
		// A session entry set to null falls through here, which is how setAuthInfo makes the
		// stored user value visible.
		if (info == null) {
			// now if no info, check the user config
			if (map == null) {
				map = read(ConfigurationScope.UserScope);
			}
			info = (AuthInfo)map.get(url);
			// if no user info, check the system config
			if (info == null) {
				if (systemMap == null) {
					// System entries are only read here and never written back.
					systemMap = read(ConfigurationScope.SystemScope);
				}
				info = (AuthInfo)systemMap.get(url);
			}
		}
		return info;
	}


	public void setAuthInfo(String url, AuthInfo info) {
		// clear the session entry
		sessionMap.put(url, null);
		// store in the user map
		if (map == null) {
			// The user map is loaded before the put so that writing it back keeps the other
			// entries.
			map = read(ConfigurationScope.UserScope);
		}
		map.put(url, info);
		// write to config file if able
		write();
	}


	public AuthInfo getSessionAuthInfo(String url) {
		return (AuthInfo)sessionMap.get(url);
	}


	public void setSessionAuthInfo(String url, AuthInfo info) {
		sessionMap.put(url, info);
	}


	/**
	 * write to config file if possible
	 */
	private final static XMLTag sMapTag = new XMLMapTag("map", String.class, AuthInfo.class);
	protected void write() {
		// use the config utility to find a target
		IConfiguration config = (IConfiguration)IConfiguration.cFactory.create();
		// When the user path is not writable, the change lives only in memory for this run.
		if (config.canWriteToUserConfigurationPath(Plugin.getDefault().getId())) {
			OutputStream oStream = config.getUserConfigurationNode(Plugin.getDefault().getId(), "auth-info.xml").getOutputStream();
			try {
				Writer fileWriter = new OutputStreamWriter(oStream);
				// The whole user map is rewritten, not only the changed entry.
				XMLFileWriter.writeFile(map, fileWriter, sMapTag);
				fileWriter.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}


	/**
	 * read from either the user or the system config
	 */
	protected HashMap<String, AuthInfo> read(ConfigurationScope scope) {
		HashMap<String, AuthInfo> map = null;
		InputStream iStream;
		IConfiguration config = (IConfiguration)IConfiguration.cFactory.create();
		// get streams
		if (scope.equals(ConfigurationScope.UserScope)) {
			iStream = config.getUserConfigurationNode(Plugin.getDefault().getId(), "auth-info.xml").getInputStream();
		} else {
			iStream = config.getSystemConfigurationNode(Plugin.getDefault().getId(), "auth-info.xml").getInputStream();
		}
		// now fill the map
		if (iStream != null) {
			try {
				map = (HashMap<String, AuthInfo>)XMLFileReader.readFile(sMapTag, new InputStreamReader(iStream));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// A missing file, or a reader that returns null, gives an empty map, so callers never get
		// null.
		if (map == null) {
			map = new HashMap<String, AuthInfo>();
		}
		return map;
	}


}
