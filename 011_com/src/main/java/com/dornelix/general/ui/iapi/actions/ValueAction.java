/*
 * Value action whose current value, setter and list of choices come from supplied functions, so
 * the model stays outside the action. Constructors and chainable setters fill the same fields, and
 * the enabled state is delegated to an optional enabler.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.swing.SimpleAction;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ValueAction<T> extends AbstractValueAction<T>
{
	private Supplier<T> getter;
	private Consumer<T> setter;
	private Supplier<Collection<? extends T>> optionsGetter;
	private SimpleAction.Enabler enabler;
	
	public ValueAction(Supplier<T> getter, Consumer<T> setter)
	{
		this(null, getter, setter);
	}

	public ValueAction(Supplier<T> getter, Consumer<T> setter, Supplier<Collection<? extends T>> optionsGetter)
	{
		this(null, getter, setter, optionsGetter);
	}
	
	public ValueAction(String name, Supplier<T> getter, Consumer<T> setter)
	{
		// With no options supplier given, getOptions returns null rather than an empty collection.
		this(name, getter, setter, () -> null);
	}
	
	/**
	 * Package-private no-op defaults let ValueActionBuilder create an instance first and replace
	 * each function afterwards; getValue and getOptions return null until then.
	 */
	ValueAction()
	{
		this(null, () -> null, (v) -> {
		}, () -> null);
	}

	public ValueAction(String name, Supplier<T> getter, Consumer<T> setter, Supplier<Collection<? extends T>> optionsGetter)
	{
		super(name);
		this.getter = getter;
		this.setter = setter;
		this.optionsGetter = optionsGetter;
	}

	@Override
	public void setValue(T value)
	{
		this.setter.accept(value);
	}

	@Override
	public T getValue()
	{
		return getter.get();
	}

	@Override
	public Collection<? extends T> getOptions()
	{
		return optionsGetter.get();
	}

	@Override
	protected boolean getEnabled()
	{
		// Without an enabler the action stays enabled.
		return enabler != null ? enabler.isEnabled() : true;
	}

	public ValueAction<T> setGetter(Supplier<T> getter)
	{
		this.getter = getter;
		return this;
	}

	public ValueAction<T> setSetter(Consumer<T> setter)
	{
		this.setter = setter;
		return this;
	}

	public ValueAction<T> setOptionsGetter(Supplier<Collection<? extends T>> optionsGetter)
	{
		this.optionsGetter = optionsGetter;
		return this;
	}

	public ValueAction<T> setEnabler(SimpleAction.Enabler enabler)
	{
		this.enabler = enabler;
		return this;
	}

}
