/*
 * Immutable record of one available module update, built by UpdateManager from an update site
 * entry. canPerform and perform wrap this single update in a one-element list and hand it to
 * UpdateTransaction, the same path UpdateManager uses for a batch, so a lone update is checked and
 * run the same way.
 */
package com.dornelix.update.core.internal;

import com.google.common.collect.Lists;
import com.dornelix.framework.Module;
import com.dornelix.framework.Version;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.update.core.api.UpdateException;
import com.dornelix.update.core.api.XFileUpdate;
import com.dornelix.update.core.api.XUpdate;

import java.net.URL;
import java.util.List;

public class Update implements XUpdate {

	private final URL url;
	private final Module module;
	private final Version available;
	private final String description;
	/**
	 * Filled by UpdateManager from the entry's name attribute, while description holds the entry's
	 * description text or null.
	 */
	private final String label;
	/**
	 * Paths here were already checked to be relative and free of .. segments; a path may be null
	 * when the entry gave none.
	 */
	private final List<FileUpdate> additionalFiles;

	public Update(URL url, Module module, Version available, String label, String description, List<FileUpdate> additionalFiles) {
		this.url = url;
		this.module = module;
		this.available = available;
		this.label = label;
		this.description = description;
		this.additionalFiles = additionalFiles;
	}

	@Override
	public Module getModule() {
		return module;
	}
	
	@Override
	public Version getAvailableVersion() {
		return available;
	}

	@Override
	public URL getUpdateLocation() {
		return url;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getAvailableDescription() {
		return description;
	}

	@Override
	public boolean canPerform() {
		// A failed check is logged as severe and reported as false, so callers get a boolean
		// instead of the exception.
		try {
			UpdateTransaction.assertCanPerformAllUpdates(Lists.newArrayList((XUpdate) this));
			return true;
		} catch (UpdateException e) {
			Logger.getLogger(getClass().getName()).log(Level.cSevere, e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void perform() throws UpdateException {
		UpdateTransaction.performAllOrNoUpdates(Lists.newArrayList((XUpdate) this));
	}

	@Override
	public List<? extends XFileUpdate> getAdditionalFiles() {
		return additionalFiles;
	}
	
}
