package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Second level of function hierarchy...
 * Split the functions into 2 collections...
 */
public class NestedFunctionRegistry extends AbstractFunctionRegistry {
	/**
	 *  Encapsulated parent class
	 */
    AbstractFunctionRegistry nested;
    /**
     * Weak listener
     */
    QFunctionRegistry.Listener listener = new QFunctionRegistry.ListenerAdapter() {
    	/**
		 * A function is registered
		 * @see com.sytalin.engine.api.formula.QFunctionRegistry.Listener
		 */
		public void functionDidRegister(QFunctionRegistry sender, IFunction function) {
			// Registrations in the parent registry are re-announced to this registry's own
			// listeners.
			notifyFunctionRegistered(function);
		};
		/**
		 * A function is unregistered
		 * @see com.sytalin.engine.api.formula.QFunctionRegistry.Listener
		 */
		public void functionDidUnregister(QFunctionRegistry sender, IFunction function) {
			notifyFunctionUnregistered(function);
		}
	};
    
    /**
     * Construct a new all in one function list
     * The parent becomes the nested construct
     * @param parent instance
     */
    public NestedFunctionRegistry(AbstractFunctionRegistry parent) {
    	super();
    	nested = parent;
    	// The parent holds the listener only weakly; the field keeps the adapter reachable for as
    	// long as this registry lives.
    	nested.addListener(WeakReferenceListener.create(listener));
    }

    /**
	 * Get all functions from this container and from the parent
	 * @return List functions
	 */
	public List<Function> getAllFunctions() {
		ArrayList<Function> functions = new ArrayList<Function>();
		// Parent functions come first, then local ones; duplicates are not removed here.
		functions.addAll(nested.getAllFunctions());
		functions.addAll(super.getAllFunctions());
		return functions;
	}

	/**
     * Gets the function with the given name
     * @param name  Name of the function.
     * @return The function with that name, otherwise null
     *       if no function has that name.
     * @see com.sytalin.engine.api.formula.QFunctionRegistry
     */
    public Function getFunctionNamed(String name) {
    	// A local function shadows a parent function of the same name.
    	Function ret = super.getFunctionNamed(name);
    	
    	if (ret == null) {
    		ret = nested.getFunctionNamed(name);
    	}
    	
    	return ret;
    }
    
    /**
	 * Return a list of function leaf nodes that exists in category
	 * The function parser requires an array of names
	 * @param category string to search
	 * @return String [] array of function names
	 */
	public String[] getFunctionsInCategory(String category) {
		ArrayList<String> functions = new ArrayList<String>();
		// Parent names keep their order; local names are appended only if not already present.
		functions.addAll(Arrays.asList(nested.getFunctionsInCategory(category)));
		for (String name : super.getFunctionsInCategory(category)) {
			if (!functions.contains(name)) functions.add(name);
		}		
		return functions.toArray(new String[functions.size()]);
	}
    
	/**
     * Gets all categories that exist within the function registry with the root categories
     * @return List the categories
     * @see com.sytalin.engine.api.formula.QFunctionRegistry
     */
    public List<String> getCategories() {
    	List<String> categories = CollectionUtilities.createArrayList();
    	
    	// Parent categories first; local categories are added only when new.
    	categories.addAll(nested.getCategories());
    	for (String name : super.getCategories()) {
    		if (!categories.contains(name)) categories.add(name);
    	}
    	
    	return CollectionUtilities.createArrayList(categories);
    }
    
    /**
	 * Verifies that the function has a unique name
	 * @param function instance
	 * @return boolean  true for function is unique across the registered functions
	 * @see com.sytalin.engine.api.formula.QFunctionRegistry
	 */
	public boolean hasValidFunctionName(IFunction function) {
      // A name counts as valid only if both this registry and the parent accept it.
      if (!super.hasValidFunctionName(function) ||
          !nested.hasValidFunctionName(function))  {
        return false;
      }
      
      return true;
    }
    

}
