package com.lanratia.helper.ui.api.lookup;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 * Implements the ListModel interface from a collection.
 * 
 * <p>A concrete extension of javax.swing.DefaultListModel that is filled from a collection of
 * objects.</p>
 * 
 * @param <T> The type of the elements in the collection.
 */
public class CollectionListModel<T>
		extends
		DefaultListModel<T>
{
	private static final long serialVersionUID = 4522631932091960957L;

	/** Creates a new empty instance. */
	public CollectionListModel()
	{
		super();
	}

	/**
	 * Creates a new instance based on the given collection.
	 * 
	 * @param data The collection to set the data for this instance from.
	 */
	public CollectionListModel(Collection<? extends T> data)
	{
		setData(data);
	}

	/**
	 * Updates this model with the contents of the given collection.
	 * 
	 * @param data The new data.
	 * 
	 * @return The number of entries in the new model.
	 */
	public int setData(Collection<? extends T> data)
	{
		// Replaces the contents rather than appending; an empty collection leaves the model empty.
		clear();
		Iterator<? extends T> iter = data.iterator();
		while (iter.hasNext())
		{
			// Each addElement fires its own intervalAdded event.
			addElement(iter.next());
		}
		return getSize();
	}

}
