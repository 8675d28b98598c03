package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.ScriptFormatException;
import com.sytalin.scripting.core.iapi.AbstractScript;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.core.iapi.ScriptingProgressRunner;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.SytalinScript;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.core.iapi.UserDelegateMessageType;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.operation.ExceptionThrowingOperation;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.TransactionException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.MissingMethodException;
import groovy.lang.Script;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * The script text is expected to define perform() and enabled(). The transient fields cache the
 * compiled instance and the parsed text pieces, and setScript clears them.
 */
public class ScriptedAction extends AbstractScript implements QScriptedAction
{
    private transient Script instance;

    private transient String prefix; // script text up to the perform() body
    private transient String performBody; // script text of the perform() body
    private transient String infix; // script text between bodies
    private transient String isEnabledBody; // script text of the enabled() body
    private transient String postfix; // script text after the enabled() body

    /**
     * Stored in all five pieces when the text does not match cPattern. performBody is then
     * non-null, so ensureParse does not retry, and the getters return null.
     */
    private static final String cNullString = "___null___"; //$NON-NLS-1$

    private ScriptedAction()
    {
	this(null, null);
    }

    public ScriptedAction(String name, String script)
    {
	super(name, script);
    }

    public ScriptedAction(String name, String performScript, String enablementScript)
    {
	super(name, null);
	// parse uses performBody and isEnabledBody for null bodies. So a null perform script becomes
	// an empty line and a null enablement script becomes "return true;".
	performBody = "\n";//$NON-NLS-1$
	isEnabledBody = "return true;";//$NON-NLS-1$
	// build a skeletal script around the two bodies
	script = parse("\nvoid perform()\n{\n", performScript, "}\n\nboolean enabled()\n{\n", enablementScript, "\n}\n");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	// Back to null so the first getter call parses the built text again, overwriting every piece.
	performBody = null; // knocks out our parsed data
    }

    /**
     * Cached when instantiation fails, so a broken script is not recompiled on every call. It
     * stays until setScript clears instance. getInstance turns it into null.
     */
    private static final Script cNullScript = new Script()
    {
        public Object run()
        {
            return null;
        }
    };

    /**
     * We override this to take care of instance variable management once the
     * definition changes
     */
    @Override
    public void setScript(String script)
    {
	super.setScript(script);
	// schedule a change notification which will invalidate our Class to
	// trigger re-compilation
	// we use a NotifyChange here to cause the invalidation to occur only
	// when the transaction is committed
	new NotifyChange()
	{
	    @Override
	    protected void change()
	    {
		ScriptedAction.this.instance = null;
		ScriptedAction.this.prefix = ScriptedAction.this.performBody = ScriptedAction.this.isEnabledBody = ScriptedAction.this.infix = ScriptedAction.this.postfix = null;
	    }
	}.post();
    }

    // grab a Script instance for our script contents
    private synchronized Script getInstance(XGroovyContext context)
    {
	// Synchronized, so concurrent callers compile and instantiate at most once per script
	// definition.
	if (instance == null)
	{
	    try
	    {
		instance = getClass(context).newInstance();
	    } catch (Exception e)// unlikely, but compilation exceptions will
				 // look like this
	    {
		instance = cNullScript;
	    }
	}
	return instance == cNullScript ? null : instance;
    }

    // pattern we use to parse the perform() and enabled() bodies. Regex is less
    // than ideal in this case. A "real" parser might be helpful.
    private static final Pattern cPattern = Pattern.compile("(.*void perform\\s*\\(\\s*\\)\\s*\\{[\\n\\r])(.*)([\\n\\r]\\}.*boolean enabled\\s*\\(\\s*\\)\\s*\\{[\\n\\r])(.*)([\\n\\r]\\}.*)", //$NON-NLS-1$
	    Pattern.DOTALL);

    // to strip the leading tab characters off of lines
    private static final Pattern cStripTabs = Pattern.compile("^\\t", Pattern.MULTILINE); //$NON-NLS-1$
    // to reindent these lines with tabs so that they're consistent with the
    // skeleton
    private static final Pattern cLineStart = Pattern.compile("^", Pattern.MULTILINE); //$NON-NLS-1$

    /**
     * Parse our script contents into their component pieces: the text before,
     * between and after the perform() and enabled() bodies, and the bodies
     * themselves with one leading tab stripped from each line
     */
    private void ensureParse()
    {
	// A null performBody means the text has not been parsed since the last setScript.
	if (performBody == null)
	{
	    Matcher matcher = cPattern.matcher(script);
	    // matches() requires the whole text to fit the pattern. Each body must begin on the line
	    // after its "{" and end before a line starting with "}".
	    if (matcher.matches())
	    {
		prefix = matcher.group(1);
		// Removes one leading tab per line, which undoes the tab parse adds. For example "\tx =
		// 1\n\ty = 2" becomes "x = 1\ny = 2".
		performBody = cStripTabs.matcher(matcher.group(2)).replaceAll(""); //$NON-NLS-1$
		infix = matcher.group(3);
		isEnabledBody = cStripTabs.matcher(matcher.group(4)).replaceAll(""); //$NON-NLS-1$
		postfix = matcher.group(5);
	    } else
		prefix = performBody = infix = isEnabledBody = postfix = cNullString;
	}
    }

    // grab the Groovy class to instantiate to run our script
    private Class<? extends Script> getClass(XGroovyContext context) throws CompilationFailedException
    {
	// The compiled source is the AutoSelectionParser output, not the stored text verbatim.
	return XGroovyFactory.cInstance.compileScript(context, (AutoSelectionParser.preprocessScript(script)));
    }

    // We just compile and validate that we have a perform() method
    @Override
    protected void checkForErrors(final XGroovyContext context) throws Exception
    {
	// Compilation errors propagate unchanged. Only a missing no-argument perform() is reported
	// with the localized message.
	Class<?> clazz = getClass(context);
	try
	{
	    clazz.getMethod("perform"); //$NON-NLS-1$
	} catch (Exception e)
	{
	    throw new RuntimeException(Messages.getString("ScriptedAction_MustDefinePerform")); //$NON-NLS-1$
	}
    }

    // Call our perform() or enabled() method within the context of the passed
    // adaptable. Throws a NoSuchMethodException if the Class does not
    // define the requested method
    private Object run(IAdaptable context, String command) throws NoSuchMethodException
    {
	XGroovyContext groovy = XGroovyFactory.cInstance.getGroovyContext(context);
	final Script instance = getInstance(groovy);
	// A null instance means compilation or instantiation failed. Then nothing runs and null is
	// returned.
	if (instance != null)
	{
	    // Looked up before binding, so a missing method throws NoSuchMethodException without
	    // touching the binding.
	    final Method method = instance.getClass().getMethod(command);
	    groovy.createBindingOn(instance);
	    // The document's model is made the thread's Model context while the method runs.
	    // Reflection failures come out wrapped in RuntimeException.
	    return XThreadContext.cInstance.performWithContext(Model.class, (Model) groovy.getVariableValue("model"), new IOperation<Object>() //$NON-NLS-1$
                    {
		        public Object perform()
                        {
			    try
			    {
				return method.invoke(instance);
			    } catch (Exception e)
			    {
				throw new RuntimeException(e);
			    }
                        }
                    });
	}
	return null;
    }

    // runs the class with the context
    public boolean isEnabled(IAdaptable context)
    {
	try
	{
	    Object result = run(context, "enabled"); //$NON-NLS-1$
	    // A null result, from a script that failed to compile, counts as disabled.
	    if (result != null && ObjectUtilities.getBooleanValue(result))
		return true;
	    return false;
	} catch (NoSuchMethodException e)
	{
	    return true; // no enabled() method defined - short circuit
	} catch (Throwable t)
	{
	    // Any other failure is logged and the action is treated as disabled.
	    log(t);
	}
	return false;
    }

    public void performAndThrow(final IAdaptable context) throws Exception
    {
	final QInternalScriptManager manager = QInternalScriptManager.cFactory.get(context.getInterface(QModelDocument.class));
	final ExceptionThrowingOperation<Void, Exception> op = new ExceptionThrowingOperation<Void, Exception>()
	{
	    protected Void performWithException() throws Exception
	    {
		// perform() runs only when enabled() returns true.
		Object enabled;
		try
		{
		    enabled = ScriptedAction.this.run(context, "enabled"); //$NON-NLS-1$
		} catch (NoSuchMethodException e)
		{
		    enabled = Boolean.TRUE; // no enabled() method defined - short circuit
		}
		if (enabled != null && ObjectUtilities.getBooleanValue(enabled))
		{
                        ScriptedAction.this.run(context, "perform"); //$NON-NLS-1$
		}
		return null;
	    }
	};
	try
	{
	    // Output printed while op runs is captured under a heading built from the action name and
	    // the current time.
	    ScriptingProgressRunner.runScriptWithTimeout(() -> manager.captureOutput(Printf.format(Messages.getString("ScriptedAction_OutputTimestamp"), new Object[] { getName(), new Date(System.currentTimeMillis()) }), op)); //$NON-NLS-1$
	} catch (RuntimeException re)
	{
	    // Stored on op so that it leaves through the same rethrow below as any exception op holds.
	    op.setException(re);
	}
	if (op.getException() != null)
	    throw op.getException();
    }

    public void perform(final IAdaptable context)
    {
	try
	{
	    performAndThrow(context);
	} catch (Exception e)
	{
	    Throwable t = ExceptionUtilities.getRootCause(e);
	    // Cancellation is rethrown without rolling back, alerting or logging.
	    if (t instanceof OperationCanceledException)
		throw (OperationCanceledException) t;
	    try
	    {
		// Undo the current transaction before alerting. If rollback fails, both causes go out in a
		// TransactionException and no alert is shown.
		TransactionManager.instance().getCurrentTransaction().rollback();
	    } catch (Throwable rollbackFailure)
	    {
		Logger.getLogger("com.dornelix.general.core.iapi.change.UndoManager").log(Level.cSevere, "Error while rolling back from exception during script execution", t); //$NON-NLS-1$//$NON-NLS-2$
		throw new TransactionException(t, rollbackFailure);
	    }
	    // The alert appears only when the context supplies a user delegate. The root cause is
	    // logged either way.
	    IUserDelegate delegate = context.getInterface(IUserDelegate.class);
	    if (delegate != null)
		delegate.alert(Messages.getString("ScriptedAction_ErrorRunningScript") + t.getMessage(), Messages.getString("ScriptedAction_ScriptError"), UserDelegateMessageType.Error); //$NON-NLS-1$//$NON-NLS-2$
	    log(t);
	}
    }

    private void log(Throwable t)
    {
	t.printStackTrace();
    }

    @Override
    public ScriptedAction clone()
    {
	return (ScriptedAction) super.clone();
    }

    public String getPerformScript()
    {
	ensureParse();
	// null means the script does not follow the perform()/enabled() layout.
	return performBody.equals(cNullString) ? null : performBody;
    }

    public String getEnablementScript()
    {
	ensureParse();
	return isEnabledBody.equals(cNullString) ? null : isEnabledBody;
    }

    public boolean hasUserEnablementScript()
    {
	String enablement = getEnablementScript();
	return enablement != null && !enablement.trim().equals(cDefaultEnablementString);
    }

    /**
     * Calls a public method that the script declares, such as one written in expert mode, the way
     * perform() is called. Groovy picks the method that fits args.
     */
    public Object invokePublicMethod(final String name, final Object[] args, IAdaptable context)
    {
	XGroovyContext groovy = XGroovyFactory.cInstance.getGroovyContext(context);
	final Script instance = getInstance(groovy);
	if (instance == null)
	    throw new MissingMethodException(name, SytalinScript.class, args);
	groovy.createBindingOn(instance);
	return XThreadContext.cInstance.performWithContext(Model.class, (Model) groovy.getVariableValue("model"), () -> instance.invokeMethod(name, args)); //$NON-NLS-1$
    }

    /**
     * The text with every line indented by one tab, as the bodies are in the skeleton.
     */
    public static String indent(String text)
    {
	return cLineStart.matcher(text).replaceAll("\t"); //$NON-NLS-1$
    }

    public void setScriptBodies(String performScript, String enablementScript) throws ScriptFormatException
    {
	ensureParse();
	// Only parsed text can have its bodies replaced. Otherwise ScriptFormatException is thrown.
	if (!prefix.equals(cNullString))
	    setScript(parse(prefix, performScript, infix, enablementScript, postfix));
	else
	    throw new ScriptFormatException();
    }

    // Rebuilds our script from component pieces - performScript and
    // enablementScript may be passed as null to indicate they should remain
    // unchanged in an already parsed script
    private String parse(String prefix, String performScript, String infix, String enablementScript, String postfix)
    {
	// Every line of a body gets one leading tab, so "a\nb" becomes "\ta\n\tb". A null body reuses
	// the currently parsed one.
	return prefix + indent(performScript == null ? performBody : performScript) + infix
	        + indent(enablementScript == null ? isEnabledBody : enablementScript) + postfix;
    }
}
