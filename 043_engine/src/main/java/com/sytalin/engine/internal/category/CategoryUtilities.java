package com.sytalin.engine.internal.category;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class CategoryUtilities
{
	/**
	 * Returns an Iterable over all permutations of category items for the given set of Categories.  The
	 * Categories will be returned in a consistent order, so it is OK to rely on the ordering
	 * returned by the iterator.
	 */
	public static Iterable<Map<Category, Item>> permute(Collection<Category> cats)
	{
		// Copied so that sorting does not reorder the caller's collection.
		final List<Category> categories = CollectionUtilities.createArrayList(cats);
		QuickSort.sort(categories, new Comparator<Category>()
		{
			public int compare(Category o1, Category o2)
			{
				// This presumes the serial number of the category is derived from its place
				// in the document order.
				return o1.getSerialNumber() - o2.getSerialNumber();
			}
		});
		final Converter<Category, Iterator<Item>> toItemIterator = new Converter<Category, Iterator<Item>>()
				{
					public Iterator<Item> convert(Category value)
					{
						return value.getItemIterator();
					}
				};

		return new Iterable<Map<Category, Item>>()
		{
			public Iterator<Map<Category, Item>> iterator()
			{
				return new Iterator<Map<Category, Item>>()
				{
					// A single map is updated in place and returned by every next(), so a caller
					// that keeps a result must copy it. An empty map marks the first call.
					Map<Category, Item> map = CollectionUtilities.createHashMap();
					// Each iteration works on its own item iterators.
					final List<Iterator<Item>> itemIterators = CollectionUtilities.convertToList(categories, toItemIterator);

					/**
					 * Recursively computes whether any iterator has more
					 * items. The first iterator advances fastest (i.e., if
					 * we want permutations of A1,A2,A3; B1,B2 then after
					 * A1B1 the next call to next() must first increment the
					 * "A" iterator and not the "B" iterator). If the sizes
					 * of A,B,C vary, this algorithm will still give a
					 * complete set of permutations.
					 */
					public boolean hasNext()
					{
						return _hasNext(0);
					}

					// Before the first call, every category must have at least one item. One empty
					// category means there are no combinations at all.
					private boolean _hasNext(int level)
					{
						if (map.isEmpty()) // first time
						{
							if (level >= itemIterators.size())
								return level > 0;
							// We know this iterator only has a good next value
							// if the iterator to the right has a good next
							// value AND this iterator has a good next.
							if (_hasNext(level + 1) && itemIterators.get(level).hasNext())
								return true;
							return false;
						}
						else
						{
							if (level >= itemIterators.size())
								return false;
							// We know this iterator has a next value if 
							// it has a good next value or if one of the iterators
							// to our right does.
							if (itemIterators.get(level).hasNext())
								return true;
							else
								return _hasNext(level + 1);
						}
					}

					// Treat the list of iterators like a counter to the base of the number of
					// items in our list of categories; the first iterator being the least significant.
					public Map<Category, Item> next()
					{
						_next(0);
						return (map);
					}

					private void _next(int level)
					{
						// The first call fills the levels from the last down to 0, taking the
						// first item of each.
						if (map.isEmpty())
						{
							if (level < itemIterators.size())
							{
								_next(level + 1);
								Iterator<Item> iterator = itemIterators.get(level);
								if (!iterator.hasNext())
									throw new NoSuchElementException();
								map.put(categories.get(level), iterator.next());
							}
						}
						else
						{
							// A carry past the last level means every combination has been
							// returned.
							if (level >= itemIterators.size())
								throw new NoSuchElementException();
							Iterator<Item> iterator = itemIterators.get(level);
							// Like an odometer, an exhausted level restarts with a fresh iterator
							// and carries into the next level. A1..A3 with B1,B2 gives A1B1, A2B1,
							// A3B1, A1B2, A2B2, A3B2.
							if (!iterator.hasNext())
							{
								_next(level + 1);
								iterator = categories.get(level).getItemIterator();
								itemIterators.set(level, iterator);
							}
							map.put(categories.get(level), iterator.next());
						}
					}

					public void remove()
					{
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

}
