package com.dornelix.scripting.core.api;

import groovy.lang.Script;

import java.util.Collection;

/**
 * Context used when compiling groovy script code.
 *
 */
public interface XGroovyContext {

	void registerPreamble(String code);

	/**
	 * Allows scripts to import, or otherwise use, a class ("java.awt.Color") or a package
	 * ("java.util.*") that the factory's import check would refuse. Names outside java, javax,
	 * groovy, com.sun, com.sytalin and com.dornelix need no allowance.
	 */
	void allowImport(String name);

	String getPreamble();

	/**
	 * @param name
	 *            Shouldn't include '$' prefix.
	 */
	<T> void registerVariable(String name, Class<? super T> type, T value);

	Collection<String> getVariables();

	/**
	 * Returns the type given at registration, which may be a supertype of the value's own class.
	 */
	Class<?> getVariableType(String name);

	<T> T getVariableValue(String name);

	/**
	 * Creates a binding holding the registered variables on the given script.
	 */
	void createBindingOn(Script script);
}
