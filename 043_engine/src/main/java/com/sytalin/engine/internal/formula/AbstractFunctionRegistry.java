package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.iapi.NameComparator;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class AbstractFunctionRegistry extends AbstractNotifier implements QFunctionRegistry {

    /**
     * Names are kept sorted by the TreeSet. getFunctions hands out one shared array and rebuilds
     * it only after add, addAll or remove have marked the set stale.
     */
    public static class CategoryFunctionSet extends TreeSet<String> {
        private String[] functions = null;
        private boolean stale = true;
        private String category;
        
        public CategoryFunctionSet(String category) {
            this.category = category;
        }
        
        @Override
		public boolean add(String o) {
            // The set is marked stale even when the add is a duplicate that changes nothing; this
            // only costs one rebuild.
            stale = true;
            return super.add(o);
        }
        
        @Override
		public boolean addAll(Collection<? extends String> c) {
            stale = true;
            return super.addAll(c);
        }
        
        @Override
		public boolean remove(Object o) {
            stale = true;
            return super.remove(o);
        }
        
        public String[] getFunctions() {
            if(stale) {
                // The array is sized and filled from the current contents in sorted order.
                functions = new String[this.size()];
                int ct = 0;
                for(Iterator<String> iterator = iterator();iterator.hasNext();)
                    functions[ct++] = iterator.next();
                stale = false;
            }
            return functions;
        }
        
        public String getCategory() {
            return category;
        }
    }
        /**
     * Set of all the functions registered.
     */
    private final Hashtable<String,Function> functionHash = new Hashtable<String,Function>();
        /**
     * Set of functions grouped by category.
     */
    private final ArrayList<CategoryFunctionSet> categoryList = new ArrayList<CategoryFunctionSet>();

    private List<Function> functionList = null;

    public List<Function> getAllFunctions() {
        // Built lazily and cleared on every register and unregister. Only functions that belong to
        // a category appear, because functions registered with a null category are left out.
        if(functionList == null) {
            // The local list is assigned to the field only once it is complete and sorted, and it
            // is published as unmodifiable.
            List<Function> functionList = CollectionUtilities.createArrayList();
            for (CategoryFunctionSet category: categoryList) {
                for(String f: category.getFunctions()) {
                    functionList.add(functionHash.get(f));
                }
            }
            QuickSort.sort(functionList,new NameComparator(true));
            this.functionList = CollectionUtilities.unmodifiableList(functionList);
        }
        return functionList;
    }
    /**
     * Get a function for this name.<p>
     * As a general rule, all internal components get a copy of a function.
     * @param name the function name
     * @return the function instance, or null if there is no function with this name
     */
    public Function getFunctionNamed(String name) {
        // The lookup is case-insensitive because names are stored in lowercase. Every caller gets
        // its own copy rather than the registered instance.
        Function function = functionHash.get(name.toLowerCase());
        if (function == null)  return null;
        return function.copyFunction();
    }
    /**
     * This is used by a domain model to register functions.<p>
     * The class specified will be instantiated as a Function, not as an IFunction.
     * @param category the category to register the function in;  this may be null
     * @param klass the class to instantiate a function for
     */
    public void registerFunctionClass(Class<?> klass) { registerFunctionClass(null,klass); }
    public void registerFunctionClass(String category,Class<?> klass) {
        try {
            // The class needs an accessible no-argument constructor. Instantiation failures and a
            // class that is not a Function are all rethrown unchecked.
            Function f = (Function)klass.newInstance();
            registerFunction(category,f);                 // and register it with the environment
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }
    /**
     * Add a new function to the registry without a category.
     * @param function the function to register;  this must have a name
     */
    public void registerFunction(IFunction function) { registerFunction(null,function); }
    /**
     * Add a new function to the registry.<p>
     * If a category is given, the function will be added to that category.
     * @param category the name of the category to add the function to;  this may be null, in which case the function is hidden
     * @param function the function to register;  this must have a name
     */
    public void registerFunction(String category,IFunction function) {
            // all functions must have a name or they are not addressable
        if ( !(function instanceof Function)) {
            // Any IFunction that is not a Function is wrapped so the hash can hold only Function
            // instances.
            function = new FunctionWrapper(function);
        }
        // A null name fails here. Registering an existing name replaces the earlier function in
        // the hash.
        String name = function.getName().toLowerCase();            // make all functions lowercase
        functionHash.put(name,(Function)function);                 // and register it with the environment
        if(category != null) {
            CategoryFunctionSet set = getCategorySet(category);
            if(set == null) {
                set = new CategoryFunctionSet(category);
                categoryList.add(set);               // keep track of what functions are in what category
            }
            set.add(name);            
        }
        // Drops the cached sorted list so the next getAllFunctions rebuilds it.
        functionList = null;
        notifyFunctionRegistered(function);
    }
    protected void notifyFunctionRegistered(IFunction function) {
        for (QFunctionRegistry.Listener listener: getListenerArray(QFunctionRegistry.Listener.class)) {
            listener.functionDidRegister(this,function);
        }
    }
    /**
     * Linear search; category names compare case-sensitively, unlike function names.
     */
    private CategoryFunctionSet getCategorySet(String category) {
        for (CategoryFunctionSet set: categoryList) {
            if(set.getCategory().equals(category))
                return set;
        }
        return null;
    }
    /**
     * Return an array of the functions in a particular category, in alphabetical order.
     * @param category the category
     * @return an array of all qualifying functions, which may be empty.
     */
    public String[] getFunctionsInCategory(String category) {
        CategoryFunctionSet set = getCategorySet(category);
        // An unknown category yields a new empty array, never null.
        if(set == null)  return new String[0];
        return set.getFunctions();
    }
    /**
     * Return a list of the currently registered category names.
     */
    public List<String> getCategories() {
        List<String> ret = CollectionUtilities.createArrayList();
        for (CategoryFunctionSet cfs: categoryList)
            ret.add(cfs.getCategory());
        return ret;
    }
    /**
     * Remove an old function definition from the registry.
     * @param name the name of the function to remove
     */
    public void unregisterFunction(String name) {
        // The name is lowercased to match the stored key, then removed from every category;
        // categories left empty are dropped entirely.
        name = name.toLowerCase();
        IFunction function = (IFunction)functionHash.remove(name);
        for(Iterator<CategoryFunctionSet> iterator = categoryList.iterator();iterator.hasNext();) {
            CategoryFunctionSet set = iterator.next();
            set.remove(name);
            if(set.size() == 0) {
                iterator.remove();
            }
        }
        functionList = null;
        // Listeners are told only when a function was actually registered under this name.
        if(function != null)  notifyFunctionUnregistered(function);
    }
    protected void notifyFunctionUnregistered(IFunction function) {
        for (QFunctionRegistry.Listener listener: getListenerArray(QFunctionRegistry.Listener.class)) {
            listener.functionDidUnregister(this,function);
        }
    }
    public boolean hasValidFunctionName(IFunction function) {
        // Infix operators are exempt because their names are the operator symbols themselves.
        if (function.isInfix())   return true;
        String name = function.getName();
        // functions are not allowed to have operator symbols in their names
        for(int ct = 0;ct < name.length();ct++) {
            // Only Java identifier characters are accepted, such as letters, digits, '_' and '$';
            // an empty name passes this test.
            if(!Character.isJavaIdentifierPart(name.charAt(ct))) {
                return false;
            }
        }
        return true;
    }
}
