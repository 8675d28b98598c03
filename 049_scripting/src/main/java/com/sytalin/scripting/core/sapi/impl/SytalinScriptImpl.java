/*
 * Wraps a scripted action as a Groovy closure so scripts can call it like a function, passing
 * name, enabled state and menu visibility through to the action and its library. Calling the
 * closure runs perform, which rejects actions with errors or disabled ones. It then blocks
 * re-entry with a per-thread set of running actions and wraps runtime failures in
 * RecursiveExecutionException. Method calls Groovy cannot resolve are forwarded to the action's
 * public methods.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.internal.ScriptManager;
import com.sytalin.scripting.core.internal.ScriptedAction;
import com.sytalin.scripting.core.sapi.SytalinScript;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.iapi.RecursiveExecutionException;

import groovy.lang.Closure;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SytalinScriptImpl extends Closure<Void> implements SytalinScript {

	/**
	 * Per-thread set of actions currently running; failing to add an action means it is already on
	 * this thread's stack, which is how self-calls are detected.
	 */
	private static final ThreadLocal<Set<ScriptedAction>> callStack = ThreadLocal.withInitial(HashSet::new);

	private ScriptedAction script;
	private IAdaptable context;

	public SytalinScriptImpl(ScriptedAction script, IAdaptable context){
		super(script);
		// Names used inside the closure resolve only against this object, not its owner or
		// delegate.
		setResolveStrategy(TO_SELF);
		this.script = script;
		this.context = context;
	}

	@Override
	public boolean canSetName() {
		return script.canSetName();
	}

	@Override
	public String getName() {
		return script.getName();
	}

	@Override
	public void setName(String value) {
		script.setName(value);
	}

	/**
	 * The library is looked up each time through the document adapted from the context.
	 */
	private QScriptLibrary getLibrary(){
		QModelDocument doc = context.getInterface(QModelDocument.class);
		return ScriptManager.get(doc).getLibraryForScript(script);
	}

	@Override
	public void setMenuVisible(boolean flag) {
		getLibrary().setActionIsInMenu(script, flag);
	}

	@Override
	public boolean isMenuVisible() {
		return getLibrary().isActionInMenu(script);
	}

	/**
	 * Groovy runs doCall when the closure is invoked, so calling it from a script goes through all
	 * of perform's checks.
	 */
	public void doCall() {
		this.perform();
	}

	@Override
	public boolean isEnabled() {
		return this.script.isEnabled(context);
	}

	@Override
	public void perform() {
		List<QScript.Error> errors = this.script.getErrors(XGroovyFactory.cInstance.getGroovyContext(this.context));
		if (!errors.isEmpty()) {
			throw new RecursiveExecutionException(MessageFormat.format("Could not run script {0}: {1}",
					this.script.getName(), errors.get(0)));
		}
		if (!this.isEnabled()) {
			throw new RecursiveExecutionException(MessageFormat.format("Script {0} is disabled and cannot be run",
					this.script.getName()));
		}
		// Remembers whether this call added the entry, so a rejected recursive call does not
		// remove the outer call's entry.
		boolean added = false;
		try {
			ThreadProgressManager.getCurrent().checkCanceled();
			added = callStack.get().add(this.script);
			if (!added) {
				throw new RecursiveExecutionException(this.script.getName() + " cannot call itself");
			}
		
			this.script.perform(this.context);
		} catch (RecursiveExecutionException ree) {
			// Rethrown as is so it is not wrapped a second time by the next catch.
			throw ree;
		} catch (RuntimeException e) {
			throw new RecursiveExecutionException(e);
		} finally {
			if (added) {
				callStack.get().remove(this.script);
				// Drops the thread-local once nothing is running, so an idle thread keeps no empty
				// set.
				if (callStack.get().isEmpty()) {
					callStack.remove();
				}
			}
		}
	}
	
    /**
     * Groovy calls this for a method it cannot find; the arguments arrive as an array and go to
     * the action's public method of that name.
     */
    public Object methodMissing(String name, Object args) {
    	return this.script.invokePublicMethod(name, (Object[])args, this.context);
    }

    @Override
    public String toString() {
    	return getName();
    }
}
