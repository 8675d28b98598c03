/*
 * A preferences group that holds one chosen update option from a list of offered options.
 * getPreferences reaches it through the factory's current manager, and the default manager returns
 * null.
 */
package com.sytalin.ui.iapi.update;

import com.dornelix.general.core.api.preferences.IPreferencesGroup;

import java.util.List;

public interface QUpdatePreferences extends IPreferencesGroup {
    List<String> getUpdateOptions();
    void setUpdateOption(String opt);
    String getUpdateOption();
    
    public static QUpdatePreferences getPreferences() {
        return UpdateFactory.getUpdateFactory().getUpdateManager().getUpdatePreferences();
    }
}
