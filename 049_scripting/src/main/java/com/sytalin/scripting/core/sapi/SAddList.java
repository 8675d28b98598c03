package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

/**
 * A collection of objects of a specific type to which additional members can be added.
 */
public interface SAddList<T> extends SList<T> {
    /**
     * Adds the given object to the end of the list.
     * @param object the object to be added
     */
    @ScriptVisible (
          args="object",
          doc="Adds the given <T> to the end of the list."
        )
    public void add(T object);

    /**
     * Adds the given objects to the end of the list.
     * @param object the objects to be added
     */
    @ScriptVisible (
          args="object ...",
          doc="Adds the given <T>s to the end of the list."
        )
    public void add(T...object);

    /**
     * Adds the contents of the given object to the end of the list.
     * @param object the iterable whose contents are to be added
     */
    @ScriptVisible (
          args="list",
          doc="Adds the <T>s in 'list' to the end of the list."
        )
    public void add(Iterable<T> object);
    
    /**
     * Inserts the given object into the list at position index.
     * @param index the position to add the object
     * @param object the object to be added
     */
    @ScriptVisible (
          args="index object",
          doc="Inserts the given <T> into the list at index 'index'."
        )
    public void addAt(int index, T object);
    
    /**
     * Inserts the given objects into the list starting at index.
     * @param index the index at which the object is to be added
     * @param object the objects to be added
     */
    @ScriptVisible (
          args="index object ...",
          doc="Inserts the given <T>s into the list at index 'index'."
        )
    public void addAt(int index, T...object);
    
    /**
     * Inserts the contents of the given object into the list starting at index.
     * @param index the index at which the contents are to be added
     * @param object the iterable whose contents are to be added
     */
    @ScriptVisible (
          args="index list",
          doc="Inserts the <T>s in 'list' into the list at index 'index'."
        )
    public void addAt(int index, Iterable<T> object);
}
