package com.dornelix.general.data.core.internal;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;
import com.dornelix.general.data.core.iapi.AuthMapKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves auth info for a URL from the session map, then the user configuration, then the system
 * configuration. The user and system maps are each read from "auth-info.xml" on first need and
 * kept after that. Keys are canonical URLs (AuthMapKey); a saved entry for a URL also serves the
 * URLs below it, the longest matching one winning. The one instance is the IAuthInfoManager
 * service that plugin.xml registers.
 */
public class AuthInfoManager
	implements XAuthInfoManager {

	/**
	 * the maps
	 */
	protected HashMap<AuthMapKey, AuthInfo> map = null;
	protected HashMap<AuthMapKey, AuthInfo> systemMap = null;
	protected HashMap<AuthMapKey, AuthInfo> sessionMap = CollectionUtilities.<AuthMapKey, AuthInfo>createHashMap();


	/**
	 * singleton accessor
	 */
	public static XAuthInfoManager instance() {
		return (XAuthInfoManager) IAuthInfoManager.getInstance();
	}


	/**
	 * made by the service registry
	 */
	public AuthInfoManager() {
	}


	/**
	 * the api
	 */
	public AuthInfo getAuthInfo(String url) {
		// check the session map first
		AuthInfo info = sessionMap.get(new AuthMapKey(url));
		// A session entry set to null falls through here, which is how setAuthInfo makes the
		// stored user value visible.
		if (info == null) {
			// now if no info, check the user config
			if (map == null) {
				map = read(ConfigurationScope.UserScope);
			}
			info = find(map, url);
			// if no user info, check the system config
			if (info == null) {
				if (systemMap == null) {
					// System entries are only read here and never written back.
					systemMap = read(ConfigurationScope.SystemScope);
				}
				info = find(systemMap, url);
			}
		}
		return info;
	}


	/**
	 * The entry of the longest key that starts the URL, or null.
	 */
	private static AuthInfo find(Map<AuthMapKey, AuthInfo> map, String url) {
		return AuthMapKey.findAuthInfoForUrl(map, e -> e.getKey().getKey(), url).orElse(null);
	}


	public void setAuthInfo(String url, AuthInfo info) {
		// clear the session entry
		sessionMap.put(new AuthMapKey(url), null);
		// store in the user map
		if (map == null) {
			// The user map is loaded before the put so that writing it back keeps the other
			// entries.
			map = read(ConfigurationScope.UserScope);
		}
		// null forgets the saved entry (the lookups take no null entries)
		if (info == null)
			map.remove(new AuthMapKey(url));
		else
			map.put(new AuthMapKey(url), info);
		// write to config file if able
		write();
	}


	/**
	 * With failedBefore only credentials kept for the session go; otherwise the saved ones too.
	 */
	public void clearAuthInfo(String url, boolean failedBefore) {
		AuthMapKey key = new AuthMapKey(url);
		sessionMap.remove(key);
		if (!failedBefore) {
			if (map == null) {
				map = read(ConfigurationScope.UserScope);
			}
			if (map.remove(key) != null) {
				write();
			}
		}
	}


	public AuthInfo getSessionAuthInfo(String url) {
		return sessionMap.get(new AuthMapKey(url));
	}


	public void setSessionAuthInfo(String url, AuthInfo info) {
		sessionMap.put(new AuthMapKey(url), info);
	}


	/**
	 * The saved (user configuration) credentials by URL; a copy.
	 */
	public Map<AuthMapKey, AuthInfo> getSavedAuthInfoMap() {
		if (map == null) {
			map = read(ConfigurationScope.UserScope);
		}
		return new HashMap<AuthMapKey, AuthInfo>(map);
	}


	/**
	 * Replaces all saved credentials with these and writes them.
	 */
	public void storeAuthInfo(Map<AuthMapKey, AuthInfo> saved) {
		map = new HashMap<AuthMapKey, AuthInfo>(saved);
		write();
	}


	/**
	 * write to config file if possible
	 */
	private final static XMLTag sMapTag = new XMLMapTag("map", AuthMapKey.class, AuthInfo.class);
	protected void write() {
		// use the config utility to find a target
		IConfiguration config = IConfiguration.cFactory.create();
		// When the user path is not writable, the change lives only in memory for this run.
		if (config.canWriteToUserConfigurationPath(Plugin.getNamespace())) {
			try {
				OutputStream oStream = config.getUserConfigurationNode(Plugin.getNamespace(), "auth-info.xml").getOutputStream();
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
	protected HashMap<AuthMapKey, AuthInfo> read(ConfigurationScope scope) {
		HashMap<AuthMapKey, AuthInfo> map = null;
		InputStream iStream;
		IConfiguration config = IConfiguration.cFactory.create();
		// get streams
		if (scope.equals(ConfigurationScope.UserScope)) {
			iStream = config.getUserConfigurationNode(Plugin.getNamespace(), "auth-info.xml").getInputStream();
		} else {
			iStream = config.getSystemConfigurationNode(Plugin.getNamespace(), "auth-info.xml").getInputStream();
		}
		// now fill the map
		if (iStream != null) {
			try (InputStreamReader reader = new InputStreamReader(iStream)) {
				map = (HashMap<AuthMapKey, AuthInfo>)XMLFileReader.readFile(sMapTag, reader);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// A missing file, or a reader that returns null, gives an empty map, so callers never get
		// null.
		if (map == null) {
			map = new HashMap<AuthMapKey, AuthInfo>();
		}
		return map;
	}


}
