/*
 * Returns the about-box banner text only when the aggregator is licensed, and null otherwise. The
 * text is the product name followed by the version of the first module whose id starts with the
 * aggregation core prefix, formatted as " vmajor.minor.incremental". If no such module exists, the
 * name alone is returned.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.ui.api.IAboutBannerProvider;
import com.dornelix.framework.Framework;
import com.dornelix.framework.Module;
import com.dornelix.framework.Version;

public class DataNAVBanner implements IAboutBannerProvider {

	public String getBannerText() {
		if (AggregatorLicensee.isLicensed()) {
			StringBuilder sb = new StringBuilder("Sytalin DataNAV");
			for (Module m : Framework.instance().getModules()) {
				if (m.getId().startsWith("com.sytalin.aggregation.core")) {
					sb.append(" v");
					Version version = m.getVersion();
					sb.append(version.getMajor()).append('.').append(version.getMinor()).append('.').append(version.getIncremental());
					break;
				}
			}
			return sb.toString();
		}
		return null;
	}
}
