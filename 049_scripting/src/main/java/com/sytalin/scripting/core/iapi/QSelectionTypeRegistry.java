/*
 * Maps regular expressions to types, finds a type for a raw selection string, and exposes one
 * shared SelectionTypeRegistry instance as cInstance.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.scripting.core.internal.SelectionTypeRegistry;

import java.util.regex.Pattern;

public interface QSelectionTypeRegistry {

	public interface Registration {
		Pattern getPattern();
		Class<?> getType();
		void unregister();
	}
	
	Registration register(Pattern regex, Class<?> type);

	Class<?> findSelectionType(String rawSelection);

	QSelectionTypeRegistry cInstance = new SelectionTypeRegistry();
	
}
