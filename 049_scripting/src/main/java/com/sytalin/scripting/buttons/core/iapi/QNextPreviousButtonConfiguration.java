/*
 * Declares the navigation-category configuration type shared by the next and previous factories.
 * Its Factory narrows create() to return this type and, unlike the other factories, leaves
 * getTypeLabel to each implementation.
 */
package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.internal.NextPreviousButtonConfiguration;
import com.sytalin.scripting.core.internal.Plugin;

public interface QNextPreviousButtonConfiguration extends ICanvasButtonConfiguration {

	/**
	 * Factory creating {@link QNextPreviousButtonConfiguration} objects
	 */
	public interface Factory extends ICanvasButtonConfiguration.Factory<QNextPreviousButtonConfiguration> {

		/**
		 * @see com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration.Factory#getTypeCategory()
		 */
		@Override
		public default String getTypeCategory() {
			return Plugin.NAVIGATION_BUTTON_CATEGORY;
		}

		@Override
		public QNextPreviousButtonConfiguration create();
	}

	/**
	 * Both constants come from the implementing class, so next and previous buttons are told apart
	 * by their factory rather than by a setting.
	 */
	public static final Factory NEXT_FACTORY = NextPreviousButtonConfiguration.NEXT_FACTORY;

	public static final Factory PREV_FACTORY = NextPreviousButtonConfiguration.PREV_FACTORY;
}
