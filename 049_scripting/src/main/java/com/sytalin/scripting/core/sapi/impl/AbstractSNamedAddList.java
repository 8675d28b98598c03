/*
 * Gives an add-capable list lookup by name by delegating to the static helpers in
 * AbstractSNamedList. Java single inheritance stops this class from extending both bases.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.Named;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.SNamedAddList;

import java.util.Collection;

public abstract class AbstractSNamedAddList<T extends Named> extends AbstractSAddList<T> implements SNamedAddList<T> {
    public T getAt (String name) {
        return AbstractSNamedList.getAt(this, name);
    }
    
     /**
      * Each entry in names is matched through its toString(); a name with no match is dropped.
      */
     public SList <T> get(Collection <?> names) {
         return AbstractSNamedList.getAll(this, names);
     }
     
     public SList <T> find(String pattern) {
         return AbstractSNamedList.find(this, pattern);
     }

}
