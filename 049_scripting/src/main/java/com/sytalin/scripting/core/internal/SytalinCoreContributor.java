/*
 * Prepares a Groovy context for scripts: it imports and allows the package of Sytalin, allows the
 * FunctionDoc annotation, and binds a new SytalinImpl as the sytalin variable.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Sytalin;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.scripting.core.sapi.impl.SytalinImpl;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyContext;

public class SytalinCoreContributor implements IScriptingContributor {

	public void contribute(XGroovyContext context, IAdaptable referrer) {
		// Scripts can use types from the package of Sytalin without qualifying them.
		context.registerPreamble("import " + Sytalin.class.getPackage().getName() + ".*;");
		context.allowImport(Sytalin.class.getPackage().getName() + ".*");
		// The preamble of scripted functions imports their annotation.
		context.allowImport(FunctionDoc.class.getName());
		context.registerVariable("sytalin", Sytalin.class, new SytalinImpl());

		// The model variable is bound only when the referrer adapts to a model document; otherwise
		// scripts run without it.
		QModelDocument doc = referrer.getInterface(QModelDocument.class);
		if (doc != null) {
			context.registerVariable("model", Model.class, new ModelImpl(doc));
		}

	}
	
}
