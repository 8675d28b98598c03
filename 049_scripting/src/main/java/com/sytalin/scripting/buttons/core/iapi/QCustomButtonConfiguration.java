package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.internal.CustomButtonConfiguration;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.internal.Plugin;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A configuration whose action is a script chosen by the user. The label is either the label text
 * or the action's name.
 */
public interface QCustomButtonConfiguration extends ICanvasButtonConfiguration {
	/**
	 * Factory producing instances of {@link QCustomButtonConfiguration}
	 */
	public interface Factory extends ICanvasButtonConfiguration.Factory<QCustomButtonConfiguration> {

		/**
		 * @see com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration.Factory#getTypeCategory()
		 */
		@Override
		public default String getTypeCategory() {
			return Plugin.CUSTOM_BUTTON_CATEGORY;
		}

		/**
		 * @see com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration.Factory#getTypeLabel()
		 */
		@Override
		public default String getTypeLabel() {
			// Every custom factory shares this one localized label. A lookup by type label
			// therefore returns the first registered one.
			return Messages.getString("QCustomButtonConfiguration.CustomButtonLabel"); //$NON-NLS-1$
		}

		/**
		 * Binds the action at construction. The no-argument CustomButtonConfiguration constructor
		 * leaves the action null.
		 */
		public QCustomButtonConfiguration create(QScriptedAction action);
	}

	/**
	 * This is the single shared instance from CustomButtonConfiguration, so registry lookups and
	 * callers see the same factory object.
	 */
	public static final Factory FACTORY = CustomButtonConfiguration.FACTORY;

	/**
	 * The property determining whether this configuration should display the action name as its label.
	 */
	public XProperty<QCustomButtonConfiguration, Boolean> actionNameAsLabel = XProperty.cFactory.create(
		QCustomButtonConfiguration.class,
		"actionNameAsLabel", //$NON-NLS-1$
		Boolean.class);
	
	/**
	 * Sets the action associated with this configuration.
	 * @param action
	 */
	public void setAction(QScriptedAction action);

	/**
	 * Sets whether this configuration displays its action name as its label.
	 * @param b
	 */
	public void setActionNameAsLabel(boolean b);

	/**
	 * @return whether this configuration displays its action name as its label.
	 */
	public boolean isActionNameAsLabel();

	/**
	 * @return whether this configuration's {@link #actionNameAsLabel} property may be set.
	 */
	public boolean canSetActionNameAsLabel();
}
