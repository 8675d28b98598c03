package com.dornelix.general.ui.api.actions.swing;

/**
 * This is an abstract updater that only reports its value; values that are set on it are ignored.
 */
public abstract class AbstractSimpleUpdater<T> extends AbstractSimpleInspectorAction<T> {

    /** {@inheritDoc} */
    @Override
    public void setValue(T value) {
    }
}
