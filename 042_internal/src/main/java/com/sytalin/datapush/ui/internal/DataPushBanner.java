package com.sytalin.datapush.ui.internal;

import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.ui.api.IAboutBannerProvider;
import com.dornelix.framework.Framework;
import com.dornelix.framework.Module;
import com.dornelix.framework.Version;

public class DataPushBanner implements IAboutBannerProvider {

  /**
   * Returns null when unlicensed. Otherwise it appends the version of the first module whose id
   * starts with the core prefix, e.g. "Sytalin DataPush v2.1.3"; with no such module only the
   * name is returned.
   */
  public String getBannerText() {
    if (DataPushLicensee.isLicensed()) {
      StringBuilder sb = new StringBuilder("Sytalin DataPush"); //$NON-NLS-1$
      for (Module feature : Framework.instance().getModules()) {
        if (feature.getId().startsWith("com.sytalin.datapush.core")) { //$NON-NLS-1$
          sb.append(" v"); //$NON-NLS-1$
          Version v = feature.getVersion();
          sb.append(v.getMajor()).append('.')
              .append(v.getMinor()).append('.')
              .append(v.getIncremental());
          break;
        }
      }
      return sb.toString();
    } else {
      return null;
    }
  }

}
