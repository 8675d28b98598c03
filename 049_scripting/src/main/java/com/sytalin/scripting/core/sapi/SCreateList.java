package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Collection;

/**
 * A collection of objects of a specific type to which new members can be created and added.
 */
public interface SCreateList<X> extends SList<X> {
    /** 
    * Creates a new element and adds it to the list.
    * @return The newly created element
    */
    @ScriptVisible(doc="Creates a new <X> and adds it to the list.")
    public X create();
    
    /** 
    * Creates 'count' new elements and adds them to the list.
    * @param count the number of elements to create
    * @return The list of newly created elements
    */
    @ScriptVisible(args="count", doc="Adds 'count' new <X>s to the list, and returns a sublist containing the new <X>s.")
    public SList <? extends X>  create(int count);
    
    /** 
    * Creates a new element initialized from the given content and adds it to the list.
    * @param content the content used to initialize the new element
    * @return The newly created element
    */
    @ScriptVisible(args="content", doc="Creates a new <X>, initializes it from 'content', then adds it to the list.")
    public X create(Object content);
    
    /** 
    * For each argument, creates a new element initialized from it and adds it to the list.
    * @param content the contents used to initialize the new elements
    * @return The list of newly created elements
    */
    @ScriptVisible(args="content ...", doc="For each argument, creates a new <X> and initializes it from that argument, then adds it to the list.")
    public SList <? extends X>  create(Object... content);

    /** 
    * For each element of the given collection, creates a new element initialized from it and adds it to the list.
    * @param list the contents used to initialize the new elements, one for each element
    * @return The list of created objects
    */
    @ScriptVisible(args="list", doc="For each element in 'list', creates a new <X> and initializes it from that element, then adds it to this list.")
    public SList <? extends X>  create(Collection<?> list);
}
