/*
 * Declares an empty scripting category with no script-visible methods.
 */
package com.sytalin.scripting.ui.internal.categories;

import com.dornelix.scripting.core.api.IScriptingCategory;

public class Script_UI implements IScriptingCategory {
	
}
