package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.scripting.core.api.XGroovyContext;

import groovy.lang.Binding;
import groovy.lang.MetaProperty;
import groovy.lang.Script;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GroovyContextImpl implements XGroovyContext {

	private static class Var {
		final Class<?> clazz;
		final Object value;
		Var(Class<?> clazz, Object value) {
			this.clazz = clazz;
			this.value = value;
		}
	}
	
	StringBuilder preamble = new StringBuilder();
	StringBuilder postamble = new StringBuilder();
	Map<String, Var> map = CollectionUtilities.createHashMap();
	List<String> allowedImports = CollectionUtilities.createArrayList();

	/**
	 * The trailing newline keeps consecutive fragments on separate lines.
	 */
	public void registerPreamble(String preamble) {
		this.preamble.append(preamble);
		this.preamble.append("\n");
	}
	
	/**
	 * The factory hands the names on to its import check when the context has been contributed.
	 */
	public void allowImport(String name) {
		allowedImports.add(name);
	}

	public String getPreamble() {
		return preamble.toString();
	}
	
	public String getPostamble() {
		return postamble.toString();
	}
	
	/**
	 * Registering an existing name replaces the earlier type and value.
	 */
	public <T> void registerVariable(String name, Class<? super T> type, T value) {
		map.put(name, new Var(type, value));
	}

	/**
	 * @return the names of existing variables.
	 */
	public Collection<String> getVariables() {
		return map.keySet();
	}
	
	/** 
	 * @param name of the variable
	 * @return the type of the variable with the given name.
	 */
	public Class<?> getVariableType(String name) {
		Var var = map.get(name);
		if (var != null)
			return var.clazz;
		
		return null;
	}

	/**
	 * @param name of the variable
	 * @return the value of the var with the given name, or
	 * null if one is not found.
	 */
	public <T> T getVariableValue(String name) {
		Var var = map.get(name);
		if (var != null)
			return ObjectUtilities.cast(var.value);
		
		return null;
	}

	public void createBindingOn(final Script script) {
		Binding binding = new Binding() {
			@Override
			public void setVariable(String name, Object value) {
				// An assignment also goes to a matching script property if one exists, and is
				// always stored in the binding.
				MetaProperty prop = script.getMetaClass().getMetaProperty(name);
				try {
					if (prop != null)
						prop.setProperty(script, value);
				} catch(Exception e) {}  // ignored; the value is still stored in the binding below
				super.setVariable(name, value);
			}
		};
		for(Map.Entry<String, Var> entry: map.entrySet()) {
			// Only the values are bound; the registered types are not checked here.
			binding.setProperty(entry.getKey(), entry.getValue().value);
		}
		
		script.setBinding(binding);
	}

}
