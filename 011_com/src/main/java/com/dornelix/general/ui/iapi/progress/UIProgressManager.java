package com.dornelix.general.ui.iapi.progress;

import com.dornelix.general.core.api.progress.IProgressManager;

import java.awt.Component;

/*
 * A UI component interface to IProgressManager
 */
public interface UIProgressManager extends IProgressManager {
	/**
	 * Return the ui component for this manager
	 * 
	 * @return the ui component
	 */
	public Component getComponent();
}
