/*
 * Adapts a getter, setter and options supplier, given as lambdas, into an inspector action with a
 * value, so callers need no subclass. Constructors store the three functions through setup, and
 * the chainable setters can swap any of them, or add an enabler, afterwards. Value reads, writes
 * and option lists are each forwarded to the stored function when asked for.
 */
package com.dornelix.general.ui.api.actions.swing;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;

public class InspectorValueAction<T> extends AbstractSimpleInspectorAction<T> {
	
	private Supplier<T> getter;
	private Consumer<T> setter;
	private Supplier<Collection<T>> optionsGetter;
	/**
	 * Optional and left null by every constructor, which getIsEnabled treats as always enabled.
	 */
	private SimpleAction.Enabler enabler;
	
	public InspectorValueAction(Supplier<T> getter, Consumer<T> setter) {
		// Options default to a supplier of null, so getOptions returns null until setOptionsGetter
		// is called.
		setup(getter, setter, () -> null);
	}
	
	public InspectorValueAction(Supplier<T> getter, Consumer<T> setter, Supplier<Collection<T>> optionsGetter) {
		setup(getter, setter, optionsGetter);
	}
	
	public InspectorValueAction(String name, Supplier<T> getter, Consumer<T> setter) {
		this(name, getter, setter, () -> null);
	}
	
	public InspectorValueAction(Icon icon, Supplier<T> getter, Consumer<T> setter) {
		this(icon, getter, setter, () -> null);
	}
	
	protected InspectorValueAction() {
		// Placeholder functions for subclasses: getValue yields null and setValue discards its
		// argument until setup or the setters replace them.
		setup(() -> null, v -> {}, () -> null);
	}
	
	public InspectorValueAction(String name, Supplier<T> getter, Consumer<T> setter, Supplier<Collection<T>> optionsGetter) {
		super(name);
		setup(getter, setter, optionsGetter);
	}

	public InspectorValueAction(Icon icon, Supplier<T> getter, Consumer<T> setter, Supplier<Collection<T>> optionsGetter) {
		super(icon);
		setup(getter, setter, optionsGetter);
	}
	
	/**
	 * Does not touch the enabler, so a later call from a subclass keeps any enabler already set.
	 */
	protected void setup(Supplier<T> getter, Consumer<T> setter, Supplier<Collection<T>> optionsGetter) {
		this.getter = getter;
		this.setter = setter;
		this.optionsGetter = optionsGetter;
	}

	/**
	 * @see IValueActionComponent#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(T value) {
		setter.accept(value);
	}

	/**
	 * @see IValueActionComponent#getValue()
	 */
	@Override
	public T getValue() {
		return getter.get();
	}

	/**
	 * @see IValueActionComponent#getOptions()
	 */
	@Override
	public Collection<T> getOptions() {
		return optionsGetter.get();
	}

	/**
	 * @see IValueActionComponent#getIsEnabled()
	 */
	@Override
	public boolean getIsEnabled() {
		// A null enabler means enabled; otherwise the enabler is asked on each call, so the result
		// can change over time.
		return enabler == null || enabler.isEnabled();
	}
	
	/**
	 * Each setter returns this so calls chain after construction, e.g. new
	 * InspectorValueAction<>(g, s).setEnabler(e).tooltip(t).
	 */
	public InspectorValueAction<T> setGetter(Supplier<T> getter) {
		this.getter = getter;
		return this;
	}
	
	public InspectorValueAction<T> setSetter(Consumer<T> setter) {
		this.setter = setter;
		return this;
	}
	
	public InspectorValueAction<T> setOptionsGetter(Supplier<Collection<T>> optionsGetter) {
		this.optionsGetter = optionsGetter;
		return this;
	}
	
	public InspectorValueAction<T> setEnabler(SimpleAction.Enabler enabler) {
		this.enabler = enabler;
		return this;
	}
	
	public InspectorValueAction<T> tooltip(String tooltip) {
		this.setTooltip(tooltip);
		return this;
	}
}
