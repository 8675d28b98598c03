package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Collection;

/**
 * An SList that supports lookup by name.
 */
public interface SNamedList<T extends Named> extends SList<T> {
    /**
     * Returns the named item from the list.  If the item is not present
     * null is returned.
     * @param name the name to search for.
     * @return The object with the given name, or null if there is no object with that name.
     */
    @ScriptVisible (
      args="name",
      doc="Returns the <T> with name 'name'."
    )
    public T getAt(String name);
           
    /**
     * Returns a list of all items whose names are in the given list.  If there are no matching items,
     * an empty list will be returned.
     * @param names The list of names.
     * @return The list of all items whose names are in the list.
     */
    @ScriptVisible (
      args="names",
      doc="Returns a list of <T>s whose names are in the given collection."
    )
     public SList <T> get(Collection <?> names);
     
    /**
     * Returns a list of all items whose names match the given pattern.  If there are no matching items,
     * an empty list will be returned.<br><br>
     * Note that full matches are used, not contains matches.
     * @param pattern The regular expression representing the names to match.
     * @return The list of all items whose names match the pattern.
     */
     @ScriptVisible (
         args="pattern",
         doc="Returns a list of <T>s whose names match a regular expression.<br><br>" +
             " The given pattern is matched against the full name of each list element. " + 
             "This means, for example, that the pattern \"foo\" will match an element " +
             "named \"foo\" but not one named \"foobar\", while the pattern \"foo.*\" will " +
             "match both."
       )
     public SList <T> find(String pattern);
}
