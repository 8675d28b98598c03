/*
 * Maps configuration type labels to panel factories. It builds a panel either for an existing
 * configuration or for a fresh one made by the configuration registry's factory for a label. The
 * map is static, so every instance of this class, including INSTANCE, reads and writes the same
 * entries. Panels for any label must be registered before either getPanel is called for it.
 */
package com.sytalin.scripting.ui.buttons.iapi;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.ui.internal.ButtonSetupPanel;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.HashMap;
import java.util.Map;

/** A registry which provides an AbstractCanvasButtonConfigurationPanel for a button, keyed by the button
 * configuration type label.
 */
public class CanvasButtonConfigurationPanelRegistry 
{
	public static final CanvasButtonConfigurationPanelRegistry INSTANCE = new CanvasButtonConfigurationPanelRegistry();
	
	private static final Map<String, AbstractCanvasButtonConfigurationPanel.Factory<?>> registry = new HashMap<>();
	public void registerPanel(String type, AbstractCanvasButtonConfigurationPanel.Factory<?> factory)
	{
		// Registering the same label a second time replaces the earlier factory.
		registry.put(type, factory);
	}
	
	/** 
	 * @param config relevant configuration 
	 * @return a configuration panel for config 
	 */
	@SuppressWarnings("unchecked")
	public <C extends ICanvasButtonConfiguration> AbstractCanvasButtonConfigurationPanel<C> getPanel(C config, ButtonSetupPanel parent)
	{
		// The label comes from the configuration's own factory, so the panel chosen follows
		// whatever label that factory reports.
		String type = ICanvasButtonConfiguration.REGISTRY.getConfigurationFactory(config).getTypeLabel();
		AbstractCanvasButtonConfigurationPanel.Factory<C> factory = getFactory(type);
	
		// There is no fallback panel; the label must already have a registered factory.
		return factory.create(config, parent);
	}
	
	/**
	 * @param type
	 * @return a default panel, according to the button config type label
	 */
	@SuppressWarnings("unchecked")
	public <C extends ICanvasButtonConfiguration> AbstractCanvasButtonConfigurationPanel<C> getPanel(String type, ButtonSetupPanel parent)
	{
		ICanvasButtonConfiguration.Factory<C> configFactory = (ICanvasButtonConfiguration.Factory<C>) ICanvasButtonConfiguration.REGISTRY.getConfigurationFactory(type);
		AbstractCanvasButtonConfigurationPanel.Factory<C> panelFactory = getFactory(type);
	
		// The configuration is created first and then handed to the panel, whose constructor
		// resets it to defaults if it reports itself invalid.
		return panelFactory.create(configFactory.create(), parent);

	}
	
	private <C extends ICanvasButtonConfiguration> AbstractCanvasButtonConfigurationPanel.Factory<C> getFactory(String type)
	{
		// The stored factory's type parameter is not checked against C. Callers rely on each label
		// having been registered with the panel factory for that label's configuration type.
		return ObjectUtilities.<AbstractCanvasButtonConfigurationPanel.Factory<C>>cast(registry.get(type));
	}
}
