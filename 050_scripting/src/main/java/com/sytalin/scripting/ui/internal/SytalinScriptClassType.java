/*
 * Describes the members available on a script object to the scripting layer. These are the
 * SytalinScript type's members plus the public methods a named script declares. The constructor
 * finds the script through the binding's model variable. With no model, or no script of that name,
 * no extra methods are added. Each declared Groovy method becomes a synthetic bound method,
 * documented from its MethodDoc annotation when one is present.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.internal.MethodDoc;
import com.sytalin.scripting.core.internal.ScriptManager;
import com.sytalin.scripting.core.internal.ScriptedAction;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.SytalinScript;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.iapi.types.BoundMethod;
import com.dornelix.scripting.core.iapi.types.BoundMethodSynthetic;
import com.dornelix.scripting.core.iapi.types.BoundType;
import com.dornelix.scripting.core.iapi.types.GroovyMethods;

import groovy.lang.MetaMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A bound type for a script class. It exposes the script's declared public methods as synthetic
 * methods alongside the SytalinScript members.
 */
public class SytalinScriptClassType extends BoundType
{
	private ScriptedAction script;

	private List<BoundMethod> dynamicPublicMethods = new ArrayList<>();

	public SytalinScriptClassType(String scriptName, XGroovyContext binding)
	{
		super(SytalinScript.class);
		resolve();
		// The cast requires the model variable, when set, to be a Model. The document is then read
		// through ModelImpl, so any other Model implementation fails that cast.
		Model model = (Model) binding.getVariableValue("model");
		if (model != null)
		{
			QModelDocument doc = ((ModelImpl) model).getDocument();
			// An unknown script name leaves script null and the dynamic method list empty.
			ScriptManager.get(doc).getActionNamed(scriptName).ifPresent(s -> setScript(s, doc));
		}
	}

	private void setScript(ScriptedAction script, QModelDocument doc)
	{
		this.script = script;
		// This replaces the initial empty list with one bound method for each declared public
		// method, in the order getDeclaredPublicMethods returns them.
		this.dynamicPublicMethods = script.getDeclaredPublicMethods(doc).stream().map(this::convert).filter(Objects::nonNull).collect(Collectors.toList());
	}

	private BoundMethod convert(MetaMethod method)
	{
		// This is the fallback when the method has no MethodDoc; argument names and docs then stay
		// null.
		String description = "Use the @MethodDoc annotation to replace this description and define argument names";
		// Parameter types map one to one to bound types, so a method taking (String, int) yields
		// two argument types.
		List<BoundType> args = Arrays.stream(method.getNativeParameterTypes()).map(parameterType -> BoundType.get(parameterType)).collect(Collectors.toList());
		List<String> argNames = null;
		List<String> argDocs = null;

		MethodDoc doc = (MethodDoc) GroovyMethods.getAnnotation(method, MethodDoc.class);
		if (doc != null)
		{
			description = doc.description();
			argNames = Arrays.asList(doc.argNames());
			argDocs = Arrays.asList(doc.argDocs());
		}

		// Whether the last parameter is varargs comes from the Java method converted from the
		// Groovy one.
		boolean vargs = GroovyMethods.convertToJavaMethod(method).isVarArgs();
		return new BoundMethodSynthetic(this, method.getName(), args, argNames, argDocs, BoundType.get(method.getReturnType()), description, vargs, false);

	}

	protected void addDynamicPublicInstanceMethods(List<BoundMethod> toList)
	{
		// Appends to the caller's list without clearing it; an instance with no script adds
		// nothing.
		toList.addAll(dynamicPublicMethods);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// A null script contributes 0, so with a base hash of h the result is 31 * h.
		result = prime * result + ((script == null) ? 0 : script.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		// super.equals is checked first, and && skips the cast when it fails. Scripts are compared
		// by reference, so types built over separate ScriptedAction objects are unequal.
		return super.equals(obj) && this.script == ((SytalinScriptClassType) obj).script;
	}
}
