/*
 * Plugin-referencable callback that adds to an XGroovyContext, given an adaptable host.
 */
package com.dornelix.scripting.core.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

public interface IScriptingContributor extends IPluginReferencable {
	void contribute(XGroovyContext ctx, IAdaptable host);
}
