package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collection;

/**
 * Abstract sub-class of AbstractValueAction for actions whose value is a
 * collection of values selected from multiple options 
 *
 * @param <T> The type of the values
 *
 */
public abstract class AbstractMultiValueAction<T> extends AbstractValueAction<Collection<T>>{

    /**
     * Wraps the result of getAllOptions() in a singleton list
     */
    @Override
    protected Collection<? extends Collection<T>> getOptions() {
    	// The whole option set counts as one option of type Collection<T>, so the widget gets a
    	// list with one element that holds every choice.
    	return CollectionUtilities.singletonList(getAllOptions());
    }
    
    /**
     * @return Each possible value that the IWidget could take on. The results are consumed
     * by the IWidget to display these options to the user
     */
    protected abstract Collection<T> getAllOptions();
}
