package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Iterator;
import java.util.List;

/**
 * A collection of objects of a specific type.
 */
public interface SList<T> extends Iterable<T> {
    /** 
     * Returns the size of the list.  
     * @return The size of the list. 
     */
    @ScriptVisible (doc="The number of <T>s in the list")
    public int getSize();
    
    /**
     * Returns the object at a specific point in the list.
     * @param n the position in the list to get
     * @return The object.
     */
    @ScriptVisible (
          args="n",
          doc="Returns the <T> at index 'n'."
        )
    public T getAt(int n);

    /**
     * Returns the object at a specific point in the list.
     * @param index the position in the list to get
     * @return The object.
     */
    @ScriptVisible (
          args="index",
          doc="Returns the <T> at index 'index'."
        )
    public T get(int index);
    
   /** 
    * Returns true if the given object is an element of the list.
    * @param object The object to search for.
    * @return True if the given object is an element of the list, false otherwise.
    */
   @ScriptVisible (
         args="object",
         doc="Returns true if 'object' is in this list."
       )
   public boolean contains (T object);
   
   /** 
    * Returns the index of the given object in the list, or -1 if the 
    * object is not on the list.
    * @param object The object to search for.
    * @return The index of the given object in the list, or -1 if the 
    * object is not found.
    */
   @ScriptVisible (
         args="object",
         doc="Returns the index of 'object' in this list, or -1 if not found."
       )
   public int indexOf (T object);
   
   /** 
    * Returns a java.util.List with the same contents as this list.
    * @return A java.util.List with the contents of this list
    */
   @ScriptVisible (
         doc="Returns a List of <T>s with the same contents as this one."
       )
   public List<T>  asList (); 

   /** 
    * Returns an iterator over the members of the list.
    * @return an iterator over the members of the list.
    */
   @Override
   @ScriptVisible (
         doc="Returns an iterator over the <T>s in this list."
       )
   public Iterator<T>  iterator ();
}
