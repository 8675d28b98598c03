package com.sytalin.scripting.ui.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.scripting.core.iapi.types.BoundMethod;
import com.dornelix.scripting.core.iapi.types.BoundType;

import java.util.Iterator;
import java.util.List;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;

/**
 * Completion entry built from a bound method. Each parameter is shown with its type's simple name,
 * and a varargs array is shown with "...".
 */
public class SmartFunctionCompletion extends FunctionCompletion {
	public SmartFunctionCompletion(CompletionProvider provider, BoundMethod method) {
		super(provider, method.getName(), method.getReturnType().getSimpleNameHTML());

		List<Parameter> params = CollectionUtilities.createArrayList();
		int ct = 0;
		
		List<String> args = method.getParameterNames();
		
		// Names and types are parallel lists walked by the same counter. There must be at least as
		// many names as types.
		for (Iterator<BoundType> it = method.getParameterTypes().iterator(); it.hasNext();) {
			BoundType paramType = it.next();
			String paramName = args.get(ct++);
			
			// Only the last parameter of a varargs method is rewritten, for example "Object[]"
			// becomes "Object...".
			if (!it.hasNext() && method.isVarArgs()) {
				params.add(new Parameter(paramType.getSimpleNameHTML().replace("[]", "..."), paramName));
			} else {
				params.add(new Parameter(paramType.getSimpleNameHTML(), paramName));
			}
		}
		
		setParams(params);
		// The method documentation also decides in getSummary whether parameters are listed again.
		setShortDescription(method.getDocumentation());
	}
	
	
	/**
	 * Override of {@link ParameterizedCompletion#getSummary()} to make sure that there are line breaks
	 * in order to have all the parameters on different lines.
	 * 
	 * @return the modified definition string
	 */
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		addDefinitionString(sb);
		// Three breaks pad the gap a missing description would leave.
		if (!possiblyAddDescription(sb)) {
			sb.append("<br><br><br>"); // No short description, so make sure we have
						   // enough new lines to guarantee even spacing.
		}

		String doc = getShortDescription();
		// When the documentation already has a Parameters section, the list is not added a second
		// time; the empty branch is deliberate.
		if (doc != null && doc.contains("<dt><b>Parameters:</b>")) { // method documentation already has parameter information
		} else {
			addParameters(sb);
		}
		
		possiblyAddDefinedIn(sb);
		return sb.toString();
	}

	
}
