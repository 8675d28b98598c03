/*
 * Lifecycle hooks for the scripting UI. start registers property labels for canvas buttons and
 * their configurations, and registers each button configuration type's panel factory with the
 * shared panel registry. stop unregisters the same six properties that start registers. All labels
 * use one localized group name, and each is passed its own number. The panel registrations stay in
 * the static registry after stop.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.buttons.core.iapi.QCustomButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QNextPreviousButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetPerspectiveButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetViewButtonConfiguration;
import com.sytalin.scripting.buttons.core.internal.CustomButtonConfiguration;
import com.sytalin.scripting.buttons.ui.internal.CustomButtonConfigurationPanel;
import com.sytalin.scripting.buttons.ui.internal.NextPreviousButtonConfigurationPanel;
import com.sytalin.scripting.buttons.ui.internal.TargetPerspectiveButtonConfigurationPanel;
import com.sytalin.scripting.buttons.ui.internal.TargetViewButtonConfigurationPanel;
import com.sytalin.scripting.ui.buttons.iapi.CanvasButtonConfigurationPanelRegistry;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

public class Plugin extends IPlugin.Adapter
{
	public String getId()
	{
		return "com.sytalin.scripting.ui";
	}

	@Override
	public void start() throws Exception
	{	
		// Read once so that every label below registers under the same group text.
		String canvasButtonGroup = Messages.getString("Plugin_CanvasButton_grouping");
		
		// hide the button configuration property
		XPropertyLabelRegistry.cInstance.registerHidden(QCanvasButton.configuration);
		
		// the script the button runs, shown by its name
		XPropertyLabelRegistry.cInstance.register(QCanvasButton.action, Messages.getString("Plugin_Action_label"), canvasButtonGroup, true, 0);
		
		//Labels for each property within each button configurator.
		XPropertyLabelRegistry.cInstance.register(ICanvasButtonConfiguration.labelText, Messages.getString("Plugin_LabelText_label"), canvasButtonGroup, true, 200);

		// The numbers passed with each property are all distinct: action 0, actionNameAsLabel 100,
		// labelText 200, canvas name 300, perspective name 400.
		XPropertyLabelRegistry.cInstance.register(QCustomButtonConfiguration.actionNameAsLabel, Messages.getString("Plugin_ActionNameAsLabel_label"), canvasButtonGroup, true, 100);
		XPropertyLabelRegistry.cInstance.register(QTargetViewButtonConfiguration.targetNameAsLabel, Messages.getString("Plugin_CanvasNameAsLabel_label"), canvasButtonGroup, true , 300);
		XPropertyLabelRegistry.cInstance.register(QTargetPerspectiveButtonConfiguration.targetNameAsLabel, Messages.getString("Plugin_PerspectiveNameAsLabel_label"), canvasButtonGroup, true, 400);
		
		// Keys are each configuration factory's type label, the same label the panel registry
		// looks up. The panel chosen therefore follows the configuration's factory.
		CanvasButtonConfigurationPanelRegistry.INSTANCE.registerPanel(CustomButtonConfiguration.FACTORY.getTypeLabel(), CustomButtonConfigurationPanel.FACTORY);
		// Next and previous buttons have separate type labels but share one panel factory, so both
		// kinds are edited with the same panel class.
		CanvasButtonConfigurationPanelRegistry.INSTANCE.registerPanel(QNextPreviousButtonConfiguration.NEXT_FACTORY.getTypeLabel(), NextPreviousButtonConfigurationPanel.FACTORY);
		CanvasButtonConfigurationPanelRegistry.INSTANCE.registerPanel(QNextPreviousButtonConfiguration.PREV_FACTORY.getTypeLabel(), NextPreviousButtonConfigurationPanel.FACTORY);
		CanvasButtonConfigurationPanelRegistry.INSTANCE.registerPanel(QTargetViewButtonConfiguration.FACTORY.getTypeLabel(), TargetViewButtonConfigurationPanel.FACTORY);
		CanvasButtonConfigurationPanelRegistry.INSTANCE.registerPanel(QTargetPerspectiveButtonConfiguration.FACTORY.getTypeLabel(), TargetPerspectiveButtonConfigurationPanel.FACTORY);
	}

	/**
	 * Unregisters each of the six properties registered in start, including the hidden
	 * configuration property. The panel factories are left registered.
	 */
	public void stop() throws Exception
	{
		// remove the property labels
		XPropertyLabelRegistry.cInstance.unregister(QCanvasButton.configuration);
		XPropertyLabelRegistry.cInstance.unregister(QCanvasButton.action);
		XPropertyLabelRegistry.cInstance.unregister(ICanvasButtonConfiguration.labelText);
		XPropertyLabelRegistry.cInstance.unregister(QCustomButtonConfiguration.actionNameAsLabel);
		XPropertyLabelRegistry.cInstance.unregister(QTargetViewButtonConfiguration.targetNameAsLabel);
		XPropertyLabelRegistry.cInstance.unregister(QTargetPerspectiveButtonConfiguration.targetNameAsLabel);

	}
	
	
}
