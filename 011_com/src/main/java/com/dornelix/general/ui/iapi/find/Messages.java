/*
 * Looks up localized strings for this package in one shared resource bundle; a key with no entry
 * comes back wrapped in exclamation marks instead of throwing, e.g. "Foo" becomes "!Foo!".
 */
package com.dornelix.general.ui.iapi.find;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 *
 * 可使用来自相应属性文件的已解析文本加载字符串资源
 *
 */
public class Messages {
	//用于获得字符串对应的properties文件
	private static final String BUNDLE_NAME = "com.dornelix.general.ui.iapi.find.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * 获取字符串
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
