/*
 * Holds a button configuration and its owning setup panel for a configuration-editing panel, and
 * resets an invalid configuration to its defaults at construction. The nested Factory wraps a
 * constructor reference, which lets a registry build panels for a configuration type without
 * naming the concrete panel class.
 */
package com.sytalin.scripting.ui.buttons.iapi;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.ui.internal.ButtonSetupPanel;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.util.function.BiFunction;

/**
 * Base class for UI construction of a {@link ICanvasButtonConfiguration}
 */
public class AbstractCanvasButtonConfigurationPanel<C extends ICanvasButtonConfiguration> extends UpdatablePanel
{
	public static class Factory<C extends ICanvasButtonConfiguration>
	{
		private BiFunction<C, ButtonSetupPanel, AbstractCanvasButtonConfigurationPanel<C>> constructor;
		
		/**
		 * @param constructor
		 */
		public Factory(BiFunction<C,ButtonSetupPanel, AbstractCanvasButtonConfigurationPanel<C>> constructor)
		{
			this.constructor = constructor;
		}

		public AbstractCanvasButtonConfigurationPanel<C> create(C config, ButtonSetupPanel parent)
		{
			return constructor.apply(config, parent);
		}
		
	}
	protected C config;
	protected ButtonSetupPanel parentPanel;
	
	public C getConfiguration()
	{
		return config;
	}

	public AbstractCanvasButtonConfigurationPanel(C configuration, ButtonSetupPanel parent)
	{
		config = configuration;
		parentPanel = parent;
		
		// This runs after both fields are assigned. The reset changes the passed object in place,
		// so the caller's reference sees the defaults too. A null configuration throws here.
		if (!configuration.isValid())
		{
			configuration.resetToDefaultValues();
		}
	}

}
