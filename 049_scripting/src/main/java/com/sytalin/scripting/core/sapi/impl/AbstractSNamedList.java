/*
 * Provides name lookup as static helpers that work on any SList, so other list bases can reuse
 * them. The instance methods apply those helpers to this list. Every lookup is a linear scan of
 * the list's iterator.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.Named;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractSNamedList<X extends Named> extends AbstractSList<X> implements SNamedList<X> {
    /**
     * Returns the first element whose name equals the given name, so later duplicates are never
     * reached. Unlike find, this does not skip null elements, and calling getName on one throws.
     */
    public static <X extends Named> X getAt(SList<X> collection, String name) {
        Iterator<X> iterator = collection.iterator();
        X object;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            object = iterator.next();
        } while (!ObjectUtilities.equals(object.getName(), name));
        return object;
    }
    
     /**
      * Entries in names are matched by toString(), in order. For example, names ["a", "zz", "a"]
      * over elements a and b give [a, a]: missing names are dropped and repeated names are kept.
      */
     public static <X extends Named> SList <X> getAll(SList<X> collection, Collection <?> names) {
        List<X> result = new ArrayList<X>();
        
        for (Object object: names) {
             X one = getAt(collection, object.toString());
             if (one != null) {
                 result.add(one);
             }
         }
        
        return new ListBackedSList(result);
     }
     
     /**
      * The pattern is compiled on each call, and an invalid regex throws PatternSyntaxException.
      * matches() requires a full-name match, and null elements are skipped.
      */
     public static <X extends Named> SList <X> find(SList<X> collection, String regex) {
         Pattern pattern = Pattern.compile(regex);
         List<X> result = new ArrayList<X>();
         for (X object: collection) {
             if (object != null && pattern.matcher(object.getName()).matches()) {
                 result.add(object);
             }
         }
         
         return new ListBackedSList(result);
     }
     
    /**
     * A named list over a fixed java.util.List.
     */
    public static <X extends Named> SNamedList<X> wrap(final List<X> list) {
        // Reads through to the given list on every call, so later changes to that list show up in
        // lookups.
        return new AbstractSNamedList<X>() {
            public X get(int index) {
                return list.get(index);
            }

            public int size() {
                return list.size();
            }
        };
    }

    public X getAt (String name) {
        return getAt(this, name);
    }

     public SList<X> get(Collection <?> names) {
         return getAll(this, names);
     }
     
     public SList<X> find(String pattern) {
         return find(this, pattern);
     }
}
