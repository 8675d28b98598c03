package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.internal.TargetPerspectiveButtonConfiguration;
import com.sytalin.scripting.core.internal.Plugin;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A navigation button that jumps to a perspective. The target stays null until set.
 */
public interface QTargetPerspectiveButtonConfiguration extends ICanvasButtonConfiguration {
	/**
	 * Factory creating {@link QTargetPerspectiveButtonConfiguration} objects
	 */
	public interface Factory extends ICanvasButtonConfiguration.Factory<QTargetPerspectiveButtonConfiguration> {

		/**
		 * @see com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration.Factory#getTypeCategory()
		 */
		@Override
		public default String getTypeCategory() {
			// Shares the navigation category with the other navigation buttons, so
			// getFactoriesForCategory lists them together, ordered by priority.
			return Plugin.NAVIGATION_BUTTON_CATEGORY;
		}

		@Override
		public default String getTypeLabel() {
			// This label must stay distinct from every other factory's label, because the registry
			// finds factories by type label.
			return Messages.getString("QTargetPerspectiveButtonConfiguration.TargetPerspectiveButtonLabel");
		}

		/**
		 * Narrowed so callers get the subtype without a cast.
		 */
		@Override
		public QTargetPerspectiveButtonConfiguration create();
	}

	/**
	 * This is the shared instance defined by the implementation class.
	 */
	public static final Factory FACTORY = TargetPerspectiveButtonConfiguration.FACTORY;

	/**
	 * The property determining whether this {@link QTargetPerspectiveButtonConfiguration}
	 * should display the target's name as its label.
	 */
	public XProperty<QTargetPerspectiveButtonConfiguration, Boolean> targetNameAsLabel = XProperty.cFactory.create(
		QTargetPerspectiveButtonConfiguration.class,
		"targetNameAsLabel", //$NON-NLS-1$
		Boolean.class);

	/**
	 * Sets whether this button's label is based on its target's name.
	 */
	public void setTargetNameAsLabel(boolean b);

	/**
	 * @return whether this button's label is based on its target's name.
	 */
	public boolean isTargetNameAsLabel();

	/**
	 * @return whether the {@link #targetNameAsLabel} is settable
	 */
	public boolean canSetTargetNameAsLabel();
	
	/**
	 * @return the perspective that the button will refer to when clicked, or null if
	 * no such perspective is set
	 */
	public PerspectiveData getTargetPerspective();
	
	/**
	 * Sets the perspective to be targeted by the button
	 * @param perspective
	 */
	public void setTargetPerspective(PerspectiveData perspective);
}
