/*
 * Fluent builder that fills a ValueAction step by step through its setters, starting from the
 * no-op defaults of its package-private constructor.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.swing.SimpleAction;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ValueActionBuilder<T>
{
	/**
	 * The one instance being configured; build returns it itself, so builder calls made after
	 * build still change the returned action.
	 */
	ValueAction<T> action;

	public ValueActionBuilder()
	{
		action = new ValueAction<>();
	}
	
	public ValueAction<T> build()
	{
		return action;
	}
	
	public ValueActionBuilder<T> name(String name)
	{
		action.setName(name);
		return this;
	}
	
	public ValueActionBuilder<T> getter(Supplier<T> getter)
	{
		action.setGetter(getter);
		return this;
	}
	
	public ValueActionBuilder<T> setter(Consumer<T> setter)
	{
		action.setSetter(setter);
		return this;
	}
	
	public ValueActionBuilder<T> enabler(SimpleAction.Enabler enabler)
	{
		action.setEnabler(enabler);
		return this;
	}
	
	public ValueActionBuilder<T> optionProvider(Supplier<Collection<? extends T>> optionsGetter)
	{
		action.setOptionsGetter(optionsGetter);
		return this;
	}
	
	
}
