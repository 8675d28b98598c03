package com.sytalin.engine.internal.solver.nonlinear;

/** A very simple interface that stores and retrieves an object.
*/

public interface IObjectReference<T> {

	/**
	 * Returns the object of the reference.
	 */
	public T getObject();
	
    /**
     * Sets the object of the reference. 
     * @param obj object to set.
     */
    public void setObject(T obj);
    
    /**
     * Sets the object of the reference. 
     * @param obj object to set.
     */
    public void setAsObject(Object obj);
}
