package com.dornelix.general.ui.api.actions.context;

import com.dornelix.general.ui.internal.actions.SimpleActionContext;

/**
 * an XSimpleActionContext is a simple context for the case when you just have a single value. The cFactory can be
 * used to create such a context.
 *
 *
 * @param <T> the type of value this context will return
 */
public interface XSimpleActionContext<T> extends IActionContext {

    /**
     * Shared factory. Interface fields are implicitly public, static and final, so this one
     * instance serves every caller and cannot be reassigned. create(value) takes the type from the
     * value's runtime class; to type the context more broadly, pass the class, as in
     * create(List.class, new ArrayList()) instead of create(new ArrayList()). create() and
     * create(type) start with no value.
     */
    static Factory cFactory = new SimpleActionContext.Factory();

    /**
     * This retrieves the current value for the context
     * @return the current value for the context
     */
    T getValue();

    /**
     * This sets the value for the context. Implementations of this interface can overwrite the setValue to notify that
     * the value has changed (usually by calling valueChanged().
     * @param value the new value to set
     */
    void setValue(T value);

    /**
     * This is called to notify the context that the value has changed.
     */
    void valueChanged();

    /**
     * Creates XSimpleActionContext instances
     */
    public interface Factory {
        /**
         * This creates a new XSimpleActionContext of the given type with no value
         * @param type the class of the type you want to create a context of
         * @param <T> the type of the type you want to create the XSimpleActionContext
         * @return the newly created context
         */
        <T> XSimpleActionContext<T> create(Class<T> type);

        /**
         * This creates a new XSimpleActionContext of the given type with a value of the given value
         * @param type the class of the type you want to create a context of
         * @param value the current value for the context
         * @param <T> the type of the object you want to get in the getValue call
         * @return the newly created context
         */
        <T> XSimpleActionContext<T> create(Class<T> type, T value);

        /**
         * This creates a new XSimpleActionContext for the given value. The type will be retrieved from the class of
         * the value
         * @param value the value you want to set into the SimpleActionContext
         * @param <T> the type of the value you want to create a context of
         * @return the newly created context
         */
        <T> XSimpleActionContext<T> create(T value);

        /**
         * This creates a SimpleActionContext without a value
         * @param <T> the type of the value you want to create a context of
         * @return the newly created context
         */
        <T> XSimpleActionContext<T> create();
    }
}
