package com.dornelix.update.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.update.core.internal.UpdatePreferences;

/**
 * The API to configure update preferences.
 * Get the instance from the factory available: {@link XUpdatePreferences#cFactory}.
 */
public interface XUpdatePreferences extends IPreferences {
	
	public static IFactory<XUpdatePreferences> cFactory = new GenericFactory(UpdatePreferences.class);
	
	public boolean isAutoUpdateOnExit();
	
	public void setAutoUpdateOnExit(boolean b);
	
}
