package com.dornelix.scripting.ui.internal;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.ui.api.UtilityMethods;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

public class Contributor implements IScriptingContributor {
	/**
	 * This class implements the interaction with the scripting subsystem that
	 * automatically makes certain system-provided functions available.
	 * 
	 * {@see com.dornelix.scripting.core.api.IScriptingContributor#contribute(com.dornelix.scripting.core.api.XGroovyContext, IAdaptable context)}
	 */
	public void contribute(XGroovyContext groovy, IAdaptable context) {
		// Stores the context on the current thread so UtilityMethods lookups made on this thread
		// can find it.
		UtilityMethods.cCurrentContext.set(context);
		
		// The static imports below name this class, which the import check refuses unless allowed.
		groovy.allowImport(UtilityMethods.class.getName());
		Set<String> alreadyAdded = CollectionUtilities.createHashSet();
		
		for (Method method : UtilityMethods.class.getDeclaredMethods()) {
			// Both ask overloads share one name, and a single static import covers all overloads,
			// so each name is imported once. Non-public members such as getFromContext are left
			// out.
			if (!method.isSynthetic() && Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) && !alreadyAdded.contains(method.getName())) {
				groovy.registerPreamble("import static " + UtilityMethods.class.getCanonicalName() + "." + method.getName() + ";");
				alreadyAdded.add(method.getName());
			}
		}
	}
}
