package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.internal.TargetViewButtonConfiguration;
import com.sytalin.scripting.core.internal.Plugin;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A navigation button that controls a document view. The target stays null until set.
 */
public interface QTargetViewButtonConfiguration extends ICanvasButtonConfiguration {
	/**
	 * Factory creating {@link QTargetViewButtonConfiguration} objects
	 */
	public interface Factory extends ICanvasButtonConfiguration.Factory<QTargetViewButtonConfiguration> {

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
			// This label must stay distinct from other factories' labels, because the registry
			// finds factories by type label.
			return Messages.getString("QTargetViewButtonConfiguration.TargetViewButtonLabel");
		}

		/**
		 * Narrowed so callers get the subtype without a cast.
		 */
		@Override
		public QTargetViewButtonConfiguration create();
	}

	/**
	 * This is the shared instance defined by the implementation class.
	 */
	public static final Factory FACTORY = TargetViewButtonConfiguration.FACTORY;

	/**
	 * The property determining whether this {@link QTargetViewButtonConfiguration}
	 * should display the target's name as its label.
	 */
	public XProperty<QTargetViewButtonConfiguration, Boolean> targetNameAsLabel = XProperty.cFactory.create(
		QTargetViewButtonConfiguration.class,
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
	 * @return the view that the button will control when clicked, or null if
	 * no such view is set
	 */
	public QDocumentView getTargetView();
	
	/**
	 * Sets the view to be targeted by the button
	 * @param view
	 */
	public void setTargetView(QDocumentView view);
}
