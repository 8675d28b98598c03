/*
 * Finds updates by reading each installed module's Subx-Update-Site, fetching that site's
 * updates.xml once per mapped URL and keeping the highest listed version of the module's id above
 * the installed one. Checking and performing pass the given list straight to UpdateTransaction.
 * Discovery failures are logged and skipped, so one bad site or entry never stops the rest.
 */
package com.dornelix.update.core.internal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dornelix.framework.Framework;
import com.dornelix.framework.Log;
import com.dornelix.framework.Module;
import com.dornelix.framework.Version;
import com.dornelix.framework.XML;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.update.core.api.IUpdateURLMapper;
import com.dornelix.update.core.api.UpdateException;
import com.dornelix.update.core.api.XUpdate;
import com.dornelix.update.core.api.XUpdateManager;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UpdateManager implements XUpdateManager {

	private static final Log log = Log.of(UpdateManager.class);

	private final Framework framework;

	private final IUpdateURLMapper mapper;

	public UpdateManager(Framework f, IUpdateURLMapper m) {
		this.framework = f;
		this.mapper = m;
	}

	/**
	 * Gets a list of all possible updates to the current installation.
	 */
	@Override
	public List<? extends XUpdate> getAvailableUpdates() {
		// Per-call cache of parsed updates.xml keyed by mapped site URL, so modules sharing a site
		// fetch it once.
		Map<URL, XML> sites = Maps.newHashMap();

		List<Update> updates = Lists.newArrayList();
		for (Module m: framework.getModules()) {
			String updateSite = m.getAttribute("Subx-Update-Site");
			if (updateSite != null && updateSite.length() > 0) {
				try {
					// Without the trailing slash, resolving updates.xml against a base ending in a
					// segment named site would replace that segment instead of going inside it.
					if (!updateSite.endsWith("/")) {
						updateSite += '/';
					}
					URL siteURL = new URL(updateSite);
					// The mapped URL is both the cache key and the base for updates.xml and
					// assembly paths.
					siteURL = mapper.mapUpdateURL(m, siteURL);
					
					XML u = sites.get(siteURL);
					if (u == null) {
						u = XML.parse(new URL(siteURL, "updates.xml").openStream());
						sites.put(siteURL, u);
					}

					Update possibleUpdate = null;
					// Starts at the installed version so only strictly newer entries count; e.g.
					// installed 1.0.0 with entries 1.0.1 and 1.0.3 yields 1.0.3.
					Version updateVersion = m.getVersion();
					for (XML machine: u.navigate("update", "assemblies", "assembly")) {
						try {
							String updateLabel = null;
							List<XML> descriptions = machine.getChildren("description");
							// Description text is taken only when exactly one description child
							// exists.
							if (descriptions.size() == 1) {
								updateLabel = descriptions.get(0).getTextContent();
							}

							List<XML> remoteAdditionalFiles = machine.getChildren("additional-file");
							List<FileUpdate> additionalFiles = Lists.newArrayList();
							for (XML fu: remoteAdditionalFiles) {
								String path = fu.getAttribute("path");
								// Paths are checked for every entry, even other modules'; a
								// rejected path throws into the catch below, dropping only that
								// entry.
								if (path != null && !isRelativeWithinModule(path)) {
									throw new UpdateException("Invalid additional file path: " + path);
								}
								String unpack = fu.getAttribute("unpack");
								// Only the exact string true enables unpacking; a missing
								// attribute means false.
								boolean u_unpack = "true".equals(unpack);
								additionalFiles.add(new FileUpdate(u_unpack, path));
							}
							
							if (machine.getAttribute("id").equals(m.getId())) {
								Version possibleVersion = Version.parse(machine.getAttribute("version"));
								if (possibleVersion.compareTo(updateVersion) > 0) {
									possibleUpdate = new Update(new URL(siteURL, machine.getAttribute("path")), m, possibleVersion, machine.getAttribute("name"), updateLabel, additionalFiles);
									updateVersion = possibleVersion;
								}
							}
						} catch (Exception ex) {
							log.error("While examining specific update assembly", ex);
						}
					}

					if (possibleUpdate != null) {
						updates.add(possibleUpdate);
					}
				} catch (Exception e) {
					log.error("While interrogating update site for: {0}", m, e);
				}
			}
		}

		return updates;
	}

	/**
	 * Rejects a leading slash or backslash, platform-absolute paths and any segment equal to ..,
	 * splitting on both separators; e.g. lib/x.jar passes, lib\..\x.jar fails, a..b passes.
	 */
	private static boolean isRelativeWithinModule(String path) {
		if (path.startsWith("/") || path.startsWith("\\") || new File(path).isAbsolute()) {
			return false;
		}
		for (String segment: path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canPerformUpdates() {
		// Recomputes the available updates, so each call fetches every site again.
		return canPerformUpdates(getAvailableUpdates());
	}

	@Override
	public boolean canPerformUpdates(List<? extends XUpdate> updates) {
		try {
			UpdateTransaction.assertCanPerformAllUpdates(updates);
			return true;
		} catch (UpdateException e) {
			Logger.getLogger(getClass().getName()).log(Level.cSevere, e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void perform(List<? extends XUpdate> updates) throws UpdateException {
		UpdateTransaction.performAllOrNoUpdates(updates);
	}

}
