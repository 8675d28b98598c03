/*
 * Supplies script-facing parameter names, documentation and deprecation for reflected methods and
 * fields, preferring a ScriptVisible annotation and otherwise asking APIDocRegistry.
 */
package com.dornelix.scripting.core.iapi.types;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.core.internal.APIDocRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptingAnnotationUtil {

	/**
	 * Group 1 matches an identifier in angle brackets, with an optional trailing s in group 3.
	 * Group 4 matches a non-word character followed by quoted text, which is captured in group 5.
	 */
	private static final Pattern cTypeParamOrVarNamePattern = Pattern.compile("(<([a-zA-Z_\\$]+?[a-zA-Z_\\$0-9]*?)>(s?))|(\\W'(.*?)')");
	
	public static List<String> getParameterNames(final Method method) {
		final ScriptVisible info = method.getAnnotation(ScriptVisible.class);
		 // An empty args string falls through to the registry, just as a missing annotation does.
		 if (info != null && info.args().length() > 0) {
			return StringUtilities.parse(info.args(), ' ');
		} else {
			return APIDocRegistry.getInstance().getArgumentNames(method);
		}
	}
	
	public static String getDocumentation(final Method method, final BoundType boundType) {
		final ScriptVisible info = method.getAnnotation(ScriptVisible.class);
		if (info == null) {
			return APIDocRegistry.getInstance().getDocumentation(method); 
		} else {
			final String rawDoc = info.doc();
			final StringBuffer expansion = new StringBuffer();
			final TypeVariable<?>[] typeVars = method.getDeclaringClass().getTypeParameters();
			final Matcher matcher = cTypeParamOrVarNamePattern.matcher(rawDoc);
			while (matcher.find()) {
				
				// A placeholder naming a type parameter of the declaring class is replaced by that
				// parameter's bound simple name. With the trailing s, the pluralized name is used
				// instead, so on List<String> a placeholder for E followed by s yields the
				// pluralized String. A placeholder that names no parameter stays as written.
				if (matcher.group(1) != null) {
					final String typeVarName = matcher.group(2);
					for (final TypeVariable<?> typeVar : typeVars) {
						if (typeVar.getName().equals(typeVarName)) {
							final String simpleName = boundType.bind(typeVar).getSimpleName(); 
							if (!matcher.group(3).isEmpty()) {
								matcher.appendReplacement(expansion, StringUtilities.pluralize(simpleName)); 
							} else {
								matcher.appendReplacement(expansion, simpleName);
							}
						}
					}
				} else if (matcher.group(4) != null) {
					// Turns the non-word character and quoted text into a space followed by the
					// text inside code tags.
					matcher.appendReplacement(expansion, " <code>$5</code>");
				}
			}
			matcher.appendTail(expansion);
			return expansion.toString();
		}
	}

	public static String getDocumentation(BoundVariable variable) {
		try {
			// Returns null when the declaring class does not itself declare a field of that name,
			// since getDeclaredField ignores inherited fields.
			return APIDocRegistry.getInstance().getDocumentation(
					variable.getDeclaringType().getBaseClass().getDeclaredField(variable.getName()));
		} catch (final NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * True when the variable's field, declared on the declaring class, is marked @Deprecated.
	 */
	public static boolean isDeprecated(BoundVariable variable) {
		// Because getDeclaredField ignores inherited fields, a variable whose field lives on a
		// superclass reads as not deprecated.
		try {
			return variable.getDeclaringType().getBaseClass().getDeclaredField(variable.getName()).isAnnotationPresent(Deprecated.class);
		} catch (final NoSuchFieldException e) {
			return false;
		}
	}
	
	
	
}
