/*
 * Plug-in entry point for the com.sytalin.core namespace. start() registers five names with
 * XMLableRegistry: two formatting classes with their factories, PageSynchronizer by class alone,
 * and the view and browser-node factory registries. stop() unregisters the same five names. The
 * constructor records the newest instance as the shared singleton.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.ViewFactoryRegistry;
import com.sytalin.core.iapi.view.browser.BrowserNodeFactoryRegistry;
import com.sytalin.core.internal.view.spreadsheet.PageSynchronizer;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin extends IPlugin.Adapter {

	public static String cNamespace = "com.sytalin.core";

	/**
	 * The names model files give this part's objects where the type is not known in advance
	 * (property values, grant targets); stop() unregisters the same strings.
	 */
	private static final String cConditionalFormat = "com.sytalin.core.QConditionalFormat";
	private static final String cLineStyle = "com.sytalin.core.QSpreadsheetLineStyle";
	private static final String cPageSynchronizer = "com.sytalin.core.PageSynchronizer";
	private static final String cView = "com.sytalin.core.QDocumentView";
	private static final String cNode = "com.sytalin.core.QModelDocumentNode";

	/**
	 * Returns null until a Plugin has been constructed; after several constructions it returns the
	 * latest one.
	 */
	public static Plugin instance() {
		return sInstance;
	}

	public static String getNamespace() {
		return cNamespace;
	}

	public Plugin() {
		super();
		sInstance = this;
	}

	@Override
	public void start() throws Exception {
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.register(cConditionalFormat, QConditionalFormat.class, QConditionalFormat.cFactory);
		registry.register(cLineStyle, QSpreadsheetLineStyle.class, QSpreadsheetLineStyle.cFactory);
		registry.register(cPageSynchronizer, PageSynchronizer.class);
		// The view and node names delegate to whole factory registries instead of a single class.
		registry.registerRegistry(cView, ViewFactoryRegistry.instance());
		registry.registerRegistry(cNode, BrowserNodeFactoryRegistry.instance());
	}

	@Override
	public void stop() throws Exception {
		XMLableRegistry registry = XMLableRegistry.instance();
		// This array must list the same names that start() registers, or a name would stay
		// registered after stop.
		for (String name : new String[] { cConditionalFormat, cLineStyle, cPageSynchronizer, cView, cNode })
			registry.unregister(name);
	}

	/**
	 * returns the id of the plug-in.
	 */
	public String getId() {
		// The license code uses this id as the owner of its user configuration node, so changing
		// the namespace changes where that stored data is found.
		return cNamespace;
	}

	private static Plugin	sInstance;
}
