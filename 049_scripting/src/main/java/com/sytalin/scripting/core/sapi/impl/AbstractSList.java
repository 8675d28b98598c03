package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import groovy.lang.Closure;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply get(int) and size(). Iteration, lookup, asList and toString are all built on
 * those two.
 */
public abstract class AbstractSList<T> implements SList<T> {
    public T getAt(int n) {
        return get(n);
    }
    
    public abstract int size();
    public int getSize() { return size(); }
    
    /** 
     * Allows to iterate over the elements of the list
     * @return An Iterator that allows to scan this list.
     */
    public Iterator<T> iterator(){
        return new Iterator<T>() {
            
            int ct = 0;
            
            public boolean hasNext(){
                // size() is re-read on every step, so elements added or removed during iteration
                // change where it stops.
                if (ct < size()){
                    return true;
                }
                else {
                    return false;
                }
            }
            
            public T next(){
                return get(ct++);
            }
            
            public void remove(){
                // Removal through the iterator is never supported.
                throw new UnsupportedOperationException();
            }
            
        };
    }
    
    /** 
     * Tells if the given element belongs to the list.
     * The matching strategy is only through the equals method
     * @param object The element to be searched
     * @return True if the element is in the list, false otherwise
     */
    public boolean contains(T object){
        if (indexOf(object) >= 0){
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Return the position which the specified element has in the list.
     * @param object The element to be searched
     * @return The index of the element when it is in the list, -1 otherwise
     */
    public int indexOf(T object){
        int ct = 0;
        int end = size();
        for (ct = 0 ; ct < end ; ct++){
            // Returns the first match, so for duplicates the lowest index wins.
            if (ObjectUtilities.equals(object, get(ct))){
                return ct;
            }
        }
        return -1;
    }
    
    public List <T> asList (){
        // A live read-only view. It reflects later changes, and AbstractList rejects add and set
        // with UnsupportedOperationException.
        return new AbstractList<T>(){
            
            public int size(){
                return AbstractSList.this.size();                
            }
            
            public T get(int n){
                return AbstractSList.this.get(n);
            }
            
        };
    }
    
    public void each (Closure block) {
        // Unqualified names inside the block resolve against the current element first, before the
        // script's own scope.
        block.setResolveStrategy(Closure.DELEGATE_FIRST);

        // iterate over a copy so the block may modify this list
        ArrayList <T> copy = new ArrayList<T> (asList());
        int end = copy.size();
        for (int ct = 0; ct < end; ct++) {
            T object = copy.get(ct);
            block.setDelegate(object);
            block.call(object);
        }
        
    }
    
    @Override
    public String toString () {
        StringBuilder    builder = new StringBuilder();
        
        builder.append("[");
        
        for (T object: this) {
            // Anything beyond the opening bracket means an element was already written, so
            // separators appear only between elements.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            // A null element is written as "null".
            builder.append(String.valueOf(object));
        }
        
        builder.append("]");
        
        return builder.toString();
    }
}
