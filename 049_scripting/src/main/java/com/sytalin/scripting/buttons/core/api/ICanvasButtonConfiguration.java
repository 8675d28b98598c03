package com.sytalin.scripting.buttons.core.api;

import com.sytalin.scripting.buttons.core.iapi.CanvasButtonConfigurationRegistry;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * Interface for configuring {@link QCanvasButton}
 * 
 * <p>
 * These objects are typically default-constructable and must be cloneable.
 * </p>
 * 
 * <p>
 * Object creation and registration occurs through the {@link #REGISTRY}, which
 * stores {@link Factory} objects that create instances.
 * </p>
 * 
 * <p>
 * At any given point at most one button may reference a given configuration
 * (through {@link #activate(QCanvasButton)} and {@link #deactivate()}).
 * </p>
 * 
 */
public interface ICanvasButtonConfiguration extends IXMLable, SubxPublicCloneable, IPropertyObject.SingleMutable {

	/**
	 * Registry of button-configuration factories.
	 */
	public CanvasButtonConfigurationRegistry REGISTRY = new CanvasButtonConfigurationRegistry();

	/**
	 * Factory producing instances of {@link ICanvasButtonConfiguration}
	 */
	public interface Factory<C extends ICanvasButtonConfiguration> extends IFactory<C> {

		/**
		 * Controlled vocabulary distinguishing button subtypes.
		 * 
		 * @return standard string categorizing this button type
		 */
		public String getTypeCategory();

		/**
		 * Human-meaningful string uniquely distinguishing this button subtype
		 * 
		 * @return globally distinct label for this type
		 */
		public String getTypeLabel();

		/**
		 * @return a distinct identifier for this button configuration type, used in
		 *         XML persistence.
		 */
		public String getId();
	}

	/**
	 * The property text for this button configuration, which may be used as the
	 * label of its button.
	 */
	public XProperty<ICanvasButtonConfiguration, String> labelText = XProperty.cFactory.create(
		ICanvasButtonConfiguration.class,
		"labelText", //$NON-NLS-1$
		String.class);

	/**
	 * Sets this configuration's text.
	 * @param newText
	 */
	public void setLabelText(String newText);

	/**
	 * @return the text for this configuration
	 */
	public String getLabelText();

	/**
	 * @return true iff setting the configuration is permitted at this time
	 */
	public boolean canSetLabelText();
	
	/**
	 * Clears state associated with this configuration back to its default configuration.
	 */
	public void resetToDefaultValues();

	/**
	 * Button label depending on the these particular configuration preferences.
	 * @return possibly dynamic label for this button
	 */
	public String getButtonLabel();

	/**
	 * @return the action to be used by the button configured by this object.
	 */
	public QScriptedAction getAction();

	/**
	 * Activates this button configuration.
	 * 
	 * @param button
	 *            the button for which this configuration determines the action
	 *            and label.
	 */
	public void activate(QCanvasButton button);

	/**
	 * De-activates this button configuration.
	 */
	public void deactivate();

	/**
	 * The covariant return lets callers clone without a cast. A clone must not share the
	 * original's button, because at most one button may reference a configuration at a time.
	 */
	@Override
	public ICanvasButtonConfiguration clone();

	/**
	 * @return true unless there is some configuration setting that renders the button
	 * not appropriately runnable
	 */
	public default boolean isValid() {
		// Subclasses override this to report settings that make the button unrunnable.
		// Generated-script configurations then produce an action whose enable clause is "false"
		// instead of their generated body.
		return true;
	}
	
	/**
	 * Listener of {@link ICanvasButtonConfiguration}
	 */
	public interface Listener extends IPropertyObject.Mutable.Listener {

		/**
		 * Called when a button updated its label text
		 * 
		 * @param buttonConfiguration
		 * @param oldLabel
		 * @param newLabel
		 */
		public default void buttonLabelUpdated(ICanvasButtonConfiguration buttonConfiguration, String oldLabel, String newLabel) {
		}

		/**
		 * This empty default lets a listener that only cares about label changes ignore general
		 * property changes. Label updates arrive separately through buttonLabelUpdated.
		 */
		@Override
		public default <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
		}
	}

}
