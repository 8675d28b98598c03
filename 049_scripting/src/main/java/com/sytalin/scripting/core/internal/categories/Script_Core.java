/*
 * Runs a closure with target as its delegate under DELEGATE_FIRST, so names in the closure resolve
 * on target before the enclosing script.
 */
package com.sytalin.scripting.core.internal.categories;

import com.dornelix.scripting.core.api.IScriptingCategory;

import groovy.lang.Closure;
import groovy.lang.Script;

public class Script_Core implements IScriptingCategory {

	public static void using(Script script, Object target, Closure closure) {
		closure.setResolveStrategy(Closure.DELEGATE_FIRST);
		closure.setDelegate(target);
		closure.call();
		
	}

}
