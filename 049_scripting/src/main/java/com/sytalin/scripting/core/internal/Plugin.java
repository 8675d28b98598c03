/*
 * Starts and stops the scripting plugin. start first runs the base start, then registers the
 * scripting preferences group and ensures the Groovy security manager is loaded. It then creates a
 * Groovy context on a separate thread, so start returns without waiting for it. Next it sets up
 * the canvas button categories and factories and registers the XML types. stop looks up the same
 * XMLableRegistry instance and unregisters the button registry ID and the three XML IDs.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QCustomButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QNextPreviousButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetPerspectiveButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetViewButtonConfiguration;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.preferences.PreferencesRegistry;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.internal.GroovyFactoryImpl;

import org.slf4j.Logger;

public class Plugin extends IPlugin.Adapter {
	/**
	 * Category labels come from the message bundle; start registers both names with the button
	 * registry.
	 */
	public static final String CUSTOM_BUTTON_CATEGORY = Messages.getString("Plugin.CustomButtonCategory");
	public static final String NAVIGATION_BUTTON_CATEGORY = Messages.getString("Plugin.NavigationButtonCategory");

	/**
	 * These IDs are used both to register the classes in start and to unregister them in stop, so
	 * the two methods must use the same constants.
	 */
	private static final String SCRIPTED_FUNCTION_SET_XML_ID = "com.sytalin.scripting.core.ScriptedFunctionSet";
	private static final String SCRIPTED_ACTION_XML_ID = "com.sytalin.scripting.core.ScriptedAction";
	private static final String SCRIPT_LIBRARY_XML_ID = "com.sytalin.scripting.core.ScriptLibrary";

	private static final Logger logger = StaticLoggerFactory.getLogger(Plugin.class);

	public static final String PLUGIN_ID = "com.sytalin.scripting.core";
	public static final IFindContext.Scope SCRIPT_SCOPE = new IFindContext.Scope(Messages.getString("Plugin_ScriptScope"), true);

	@Override
	public String getId() {
		return PLUGIN_ID;
	}

	@Override
	public void start() throws Exception {
		super.start();

		PreferencesRegistry.instance().registerPreferencesGroup(ScriptingPreferences.class);
		GroovyFactoryImpl.ensureSecurityManagerLoaded();

		// The thread asks for a context with the null adaptable and discards the result; it only
		// triggers creation outside the caller's thread.
		new Thread(() -> {			
			try {
				XGroovyFactory.cInstance.getGroovyContext(IAdaptable.cNullAdaptable);
			} catch (Exception e) {
				// Only the exception message is logged and nothing is rethrown, so a failed
				// context creation neither stops the thread's caller nor fails start.
				logger.error("While initializing scripting: " + e.getMessage());
			}
		}, "Groovy Warmup Thread").start();

		// Each category and factory is passed with a fixed number: navigation 200, custom 1000,
		// and factories 50 through 600.
		ICanvasButtonConfiguration.REGISTRY.registerCategory(NAVIGATION_BUTTON_CATEGORY, 200);
		ICanvasButtonConfiguration.REGISTRY.registerCategory(CUSTOM_BUTTON_CATEGORY, 1000);

		ICanvasButtonConfiguration.REGISTRY.register(QCustomButtonConfiguration.FACTORY, 50);
		ICanvasButtonConfiguration.REGISTRY.register(QTargetViewButtonConfiguration.FACTORY, 100);
		ICanvasButtonConfiguration.REGISTRY.register(QNextPreviousButtonConfiguration.NEXT_FACTORY, 200);
		ICanvasButtonConfiguration.REGISTRY.register(QNextPreviousButtonConfiguration.PREV_FACTORY, 300);
		ICanvasButtonConfiguration.REGISTRY.register(QTargetPerspectiveButtonConfiguration.FACTORY, 600);

		// The button configuration registry is itself registered under its own registry ID, next
		// to the three scripted classes keyed by the XML IDs above.
		final XMLableRegistry registry = XMLableRegistry.instance();
		registry.registerRegistry(ICanvasButtonConfiguration.REGISTRY.getRegistryID(),
				ICanvasButtonConfiguration.REGISTRY);
		registry.register(SCRIPTED_FUNCTION_SET_XML_ID, ScriptedFunctionSet.class);
		registry.register(SCRIPTED_ACTION_XML_ID, ScriptedAction.class);
		registry.register(SCRIPT_LIBRARY_XML_ID, ScriptLibrary.class);
	}

	@Override
	public void stop() throws Exception {
		final XMLableRegistry registry = XMLableRegistry.instance();
		registry.unregister(ICanvasButtonConfiguration.REGISTRY.getRegistryID());
		registry.unregister(SCRIPTED_FUNCTION_SET_XML_ID);
		registry.unregister(SCRIPTED_ACTION_XML_ID);
		registry.unregister(SCRIPT_LIBRARY_XML_ID);
	}
}
