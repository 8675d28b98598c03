/*
 * Gives a create-capable list lookup by name by reusing the static helpers in AbstractSNamedList,
 * since this class already extends AbstractSCreateList.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.Named;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.SNamedCreateList;

import java.util.Collection;

/**
 * Provide a default implementation that you can extend for lists with named objects.
 */
public abstract class AbstractSNamedCreateList<T extends Named> extends AbstractSCreateList<T> implements SNamedCreateList<T> {
    public T getAt (String name) {
        return AbstractSNamedList.getAt(this, name);
    }
    
     public SList <T> get(Collection <?> names) {
         return AbstractSNamedList.getAll(this, names);
     }
     
     /**
      * The pattern must match an element's whole name, not just part of it.
      */
     public SList<T> find(String pattern) {
         return AbstractSNamedList.find(this, pattern);
     }
}
