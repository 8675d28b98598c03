/*
 * Collects the matches of one search term in one find context as Location entries, each keeping
 * the object, a getter for its current text and a setter to write new text. addAllResults scans a
 * text and puts all its matches into one shared group list. When a match is replaced, the others
 * in its group that lie after it are shifted by the change in length, and the replaced one gets
 * offset -1. isValid rechecks the live text, so removeResultIfInvalid drops entries whose text no
 * longer holds the match.
 */
package com.dornelix.general.core.iapi.find;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import com.dornelix.general.core.api.find.FindUtilities;

/**
 * The matches of a search in one find context. Matches in the same text move along when one of
 * them is replaced.
 */
public class FindResultSet implements XFindResultSet
{
	private final String searchTerm;
	private final IFindContext context;
	private final List<IFindLocation<?>> results = new ArrayList<IFindLocation<?>>();

	public FindResultSet( final String searchTerm, final IFindContext context )
	{
		this.searchTerm = searchTerm;
		this.context = context;
	}

	/**
	 * Adds a result for each match of the search term in the text that getter gives.
	 * @param canSet whether a replaced text may be set on the object
	 * @param setter sets a replaced text on the object
	 */
	public <T> void addAllResults( final T object, final Supplier<String> getter, final XFindOptions options, final XFindOptions.Type type, final String contextName,
			final BiPredicate<? super T,String> canSet, final BiConsumer<? super T,String> setter )
	{
		final String text = getter.get();
		// One group per call: every match from this text shares it, so a replace can shift the
		// offsets of its siblings.
		final List<Location<T>> group = new ArrayList<Location<T>>();
		// Each search resumes just past the previous match, so matches never overlap: if the term
		// "aa" is found at 0 in "aaaa", the next search starts at 2 and position 1 is never
		// reported.
		for (int i = FindUtilities.match( text, searchTerm, 0, options ); i >= 0; i = FindUtilities.match( text, searchTerm, i + searchTerm.length(), options ))
		{
			final Location<T> location = new Location<T>( object, getter, text, i, type, contextName, options, canSet, setter, group );
			group.add( location );
			results.add( location );
		}
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void sort( final Comparator<? super IFindLocation<?>> comparator )
	{
		// The raw cast lets the comparator sort the list; it reorders results but leaves each
		// group's members unchanged.
		Collections.sort( (List) results, comparator );
	}

	public String getSearchTerm()
	{
		return searchTerm;
	}

	public List<IFindLocation<?>> getAllResults()
	{
		// A read-only view of the live list: offsets still move on replacement, and
		// removeResultIfInvalid shrinks it.
		return Collections.unmodifiableList( results );
	}

	public int getNumberOfResults()
	{
		return results.size();
	}

	public IFindLocation<?> getResult( final int index )
	{
		return results.get( index );
	}

	public void removeResultIfInvalid( final int index )
	{
		// Removal shifts later entries down, so the result that was at index + 1 is now at index.
		if (!results.get( index ).isValid())
			results.remove( index );
	}

	private final class Location<T> implements IFindLocation<T>
	{
		private final T object;
		private final Supplier<String> getter;
		/**
		 * The text as first scanned; validity and replacement call the getter instead, so they see
		 * later edits.
		 */
		private final String text;
		/**
		 * Not final: replacing an earlier match in the group moves it, and -1 marks a match
		 * already replaced.
		 */
		private int offset;
		private final XFindOptions.Type type;
		private final String contextName;
		private final XFindOptions options;
		private final BiPredicate<? super T,String> canSet;
		private final BiConsumer<? super T,String> setter;
		private final List<Location<T>> group;

		Location( final T object, final Supplier<String> getter, final String text, final int offset, final XFindOptions.Type type, final String contextName,
				final XFindOptions options, final BiPredicate<? super T,String> canSet, final BiConsumer<? super T,String> setter, final List<Location<T>> group )
		{
			this.object = object;
			this.getter = getter;
			this.text = text;
			this.offset = offset;
			this.type = type;
			this.contextName = contextName;
			this.options = options;
			this.canSet = canSet;
			this.setter = setter;
			this.group = group;
		}

		public T getContextObject()
		{
			return object;
		}

		public String getContextString()
		{
			return text;
		}

		public int getOffset()
		{
			return offset;
		}

		public String getSearchString()
		{
			return searchTerm;
		}

		public IFindContext getView()
		{
			return context;
		}

		public XFindOptions.Type getType()
		{
			return type;
		}

		public String getContextName()
		{
			return contextName;
		}

		public boolean isValid()
		{
			// Re-runs the search at the stored offset against the current text; true only if a
			// match starts exactly there, so a replaced match or text moved by an outside edit
			// gives false.
			return offset >= 0 && FindUtilities.match( getter.get(), searchTerm, offset, options ) == offset;
		}

		private String replaced( final String replacement )
		{
			// Builds the whole new text from the current text, with the searchTerm.length()
			// characters at offset swapped for the replacement.
			return FindUtilities.replace( getter.get(), replacement, offset, searchTerm.length() );
		}

		public boolean canReplace( final String replacement )
		{
			// Lets the owner veto the full new text through canSet before anything changes.
			return isValid() && canSet.test( object, replaced( replacement ) );
		}

		public void replace( final String replacement )
		{
			if (!isValid())
				return;
			setter.accept( object, replaced( replacement ) );
			// Example: "cat" replaced by "tiger" gives delta 2, so a sibling at 10 moves to 12; a
			// null replacement counts as empty, giving -3.
			final int delta = (replacement == null ? 0 : replacement.length()) - searchTerm.length();
			for (Location<T> other : group)
				if (other != this && other.offset > offset)
					other.offset += delta;
			// Marks this match as spent, so isValid fails and a second replace does nothing.
			offset = -1;
		}
	}
}
