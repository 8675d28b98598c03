/*
 * Holds a script's name and text, posts each edit as a ValueChange and then tells the listeners on
 * this instance's own notifier. getErrors caches what the subclass's checkForErrors reports.
 * setScript clears that cache inside its change, so the next getErrors call runs checkForErrors
 * again with whatever context it is given. Cloning gives the copy its own notifier, so listeners
 * of the original do not hear about changes to the copy.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.scripting.core.api.CompileErrorProcessor;
import com.sytalin.scripting.core.api.QScript;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.scripting.core.api.XGroovyContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Base for named scripts. Setters post a ValueChange and then notify listeners, and the error list
 * is worked out once for each script text and then kept.
 */
public abstract class AbstractScript extends AbstractReflectionXMLable implements QScript {

	private AbstractScript() {
		this(null, null);
	}

	public AbstractScript(String name, String script) {
		this.name = name;
		this.script = script;
	}

	protected String name;
	protected String script;
	protected transient IndirectNotifier notifier = new IndirectNotifier();

	public boolean canSetName() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.property.IPropertyObject.Mutable#setName(java.lang.String)
	 */
	public void setName(final String name) {
		if (!ObjectUtilities.equals(this.name, name)) {
			// The old name is captured before posting, since the change's set overwrites the field
			// and listeners must still receive the prior value.
			final String oldName = this.name;
			new ValueChange<String>(oldName, name) {
				protected void set(String value) {
					AbstractScript.this.name = value;
				}

			}.post();
			IPropertyObject.Mutable.Listener[] listeners = notifier.getListenerArray(IPropertyObject.Mutable.Listener.class);
			for (IPropertyObject.Mutable.Listener listener : listeners) {
				listener.propertyDidChange(this, IHasName.name, oldName, name);
			}

		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.property.IHasName#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.sytalin.scripting.core.api.QScript#setScript(java.lang.String)
	 */
	public void setScript(String script) {
		// Unlike setName there is no equality check, so listeners hear scriptValueChanged and the
		// error cache is dropped even when the same text is set again.
		final String oldScript = this.script;
		new ValueChange<String>(oldScript, script) {
			protected void set(String value) {
				AbstractScript.this.script = value;
				AbstractScript.this.errors = null;
			}

		}.post();
		QScript.Listener[] listeners = notifier.getListenerArray(QScript.Listener.class);
		for (QScript.Listener listener : listeners) {
			listener.scriptValueChanged(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.sytalin.scripting.core.api.QScript#getScript()
	 */
	public String getScript() {
		return script;
	}

	/**
	 * Filled on the first getErrors call and then returned as is until the script text changes.
	 * Later calls ignore their context.
	 */
	private transient List<Error> errors;

	/* (non-Javadoc)
	 * @see com.sytalin.scripting.core.api.QScript#getErrors(com.dornelix.scripting.core.api.XGroovyContext)
	 */
	public List<Error> getErrors(XGroovyContext context) {
		if (errors == null) {
			try {
				checkForErrors(context);
				// Success is cached as an immutable empty list; like the single-error lists below,
				// callers cannot add to it.
				errors = Collections.emptyList();
			} catch (CompilationFailedException e) {
				// CompilationFailedException is itself an Exception, so it is caught first; its
				// text goes through CompileErrorProcessor and -1 is passed for both numeric
				// arguments.
				errors = Arrays.asList(new Error(CompileErrorProcessor.process(e), -1, -1));
			} catch (Exception e) {
				// Any other failure keeps only its message, which may be null.
				errors = Arrays.asList(new Error(e.getMessage(), -1, -1));
			}
		}

		return errors;
	}

	/**
	 * Subclasses return normally when the text is sound and throw to report a problem; the thrown
	 * exception, not a return value, decides the cached errors.
	 */
	protected abstract void checkForErrors(XGroovyContext context) throws Exception;

	public String toString() {
		return name;
	}

	public boolean addListener(IListener listener) {
		return notifier.addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}

	public AbstractScript clone() {
		try {
			AbstractScript clone = (AbstractScript)super.clone();
			// super.clone copies every field, including the cached errors, so only the notifier is
			// replaced to keep the original's listeners off the copy.
			clone.notifier = new IndirectNotifier();
			return clone;
		} catch(CloneNotSupportedException cnse) {
			throw new RuntimeException(cnse);			
		}
	}

}
