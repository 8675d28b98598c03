/*
 * Parses a script, with a preamble of import lines put in front, into ScriptedFunction objects
 * through ScriptedFunction.parse, and caches the result. Growing the preamble or replacing the
 * script clears the cache, so the next getFunctions call parses again. checkForErrors parses
 * without touching the cache, so its failures reach the caller as exceptions.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.sytalin.scripting.core.iapi.AbstractScript;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.scripting.core.api.XGroovyContext;

import java.util.Collections;
import java.util.List;

import org.codehaus.groovy.control.CompilationFailedException;

public class ScriptedFunctionSet extends AbstractScript implements QScriptedFunctionSet {
	private static final String cDefaultPreamble = "import com.sytalin.scripting.core.internal.FunctionDoc;";

	private String preamble = cDefaultPreamble;
	private transient List<ScriptedFunction> cache = null;

	private ScriptedFunctionSet() {
		this(null, null);
	}

	public ScriptedFunctionSet(String name, String script) {
		super(name, script);
	}

	public void registerPreamble(String preamble) {
		// Appends rather than replaces: each call adds its text and a newline after whatever is
		// already there, so registering the same text twice includes it twice.
		this.preamble = this.preamble + preamble + "\n";
		cache = null;
	}

	public String getPreamble() {
		return preamble;
	}

	@Override
	public void setScript(String script) {
		// Invalidate the compiled functions as a posted change.
		new NotifyChange() {
			protected void change() {
				cache = null;
			}
		}.post();
		
		super.setScript(script);
	}
	
	@Override
	protected void checkForErrors(XGroovyContext context) throws Exception {
		compile();
	}

	@Override
	public List<ScriptedFunction> getFunctions() {
		if(cache == null) {
			try {
				cache = compile();
			} catch (Exception e) {
				e.printStackTrace();				
				// A failed parse is cached as an empty list, so it is not retried until
				// registerPreamble or setScript clears the cache.
				cache = Collections.emptyList();
			}			
		}
		return cache;
	}

	private List<ScriptedFunction> compile() throws CompilationFailedException, InstantiationException, IllegalAccessException {
		// The preamble comes first with no separator added, so its import lines apply to the whole
		// script.
		return ScriptedFunction.parse(preamble + script);
	}

}
