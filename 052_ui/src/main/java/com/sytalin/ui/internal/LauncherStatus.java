/*
 * Holds one eagerly created, shared flag that says whether the launcher has run. Only classes in
 * this package can set it.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.iapi.QLauncherStatus;

public class LauncherStatus implements QLauncherStatus
{
	private static final LauncherStatus sInstance = new LauncherStatus();
	
	public static LauncherStatus instance() {
		return sInstance;
	}

	private boolean sytalinLaunched = false;
	
	private LauncherStatus() {}
	
	public boolean isSytalinLaunched() {
		return this.sytalinLaunched;
	}
	
	void setSytalinLaunched(boolean isLaunched) {
		this.sytalinLaunched = isLaunched;
	}
}
