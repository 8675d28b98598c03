/*
 * Immutable value for one additional file: its path relative to the module and whether it is
 * unpacked.
 */
package com.dornelix.update.core.internal;

import com.dornelix.update.core.api.XFileUpdate;

public class FileUpdate implements XFileUpdate {

	private final boolean unpack;
	private final String relativePath;

	public FileUpdate(boolean unpack, String relativePath) {
		this.unpack = unpack;
		this.relativePath = relativePath;
	}
	
	@Override
	public boolean isUnpack() {
		return unpack;
	}

	@Override
	public String getRelativePath() {
		return relativePath;
	}
}
