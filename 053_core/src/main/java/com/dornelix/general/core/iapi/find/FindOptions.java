/*
 * Keeps the settings of a find in mutable fields; every setter stores its value and then calls
 * fireChanged, which passes this object to each registered Listener. Types and scopes never set
 * are looked up in maps with a fallback: a type counts as active, while a scope takes its own
 * isActiveByDefault. getScope falls back to the first entry of allScopes, which starts as just
 * "All". clone copies the lists and maps, so changing a copy leaves the original as it was.
 */
package com.dornelix.general.core.iapi.find;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dornelix.general.core.api.notification.AbstractNotifier;

/**
 * Find options held in fields; types and scopes of the advanced find are active by default as
 * they were made.
 */
public class FindOptions extends AbstractNotifier implements XFindOptions, Cloneable
{
	public static final String cAllScope = "All";

	/**
	 * Starts with only cAllScope; allScopes() returns this list itself, so entries added there are
	 * seen by getScope.
	 */
	protected List<String> allScopes = new ArrayList<String>( List.of( cAllScope ) );
	protected Collection<String> types = new ArrayList<String>();
	protected String scope;
	protected boolean forwards = true;
	protected boolean wrapSearch = true;
	protected boolean caseSensitive;
	protected boolean wholeWord;
	protected boolean currentViewOnly;
	/**
	 * Holds only explicit choices; a type missing here counts as active, see isTypeActive.
	 */
	private Map<Type,Boolean> activeTypes = new HashMap<Type,Boolean>();
	/**
	 * Holds only explicit choices; a scope missing here takes the scope's own default, see
	 * isScopeActive.
	 */
	private Map<IFindContext.Scope,Boolean> activeScopes = new HashMap<IFindContext.Scope,Boolean>();

	public Collection<String> getTypes()
	{
		return types;
	}

	public void setTypes( final Collection<String> types )
	{
		// Copies the argument, so later changes to the caller's collection don't alter these
		// options; a null argument throws.
		this.types = new ArrayList<String>( types );
		fireChanged();
	}

	public boolean isForwards()
	{
		return forwards;
	}

	public void setForwards( final boolean forwards )
	{
		this.forwards = forwards;
		fireChanged();
	}

	public boolean isWrapSearch()
	{
		return wrapSearch;
	}

	public void setWrapSearch( final boolean wrap )
	{
		this.wrapSearch = wrap;
		fireChanged();
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive( final boolean caseSensitive )
	{
		this.caseSensitive = caseSensitive;
		fireChanged();
	}

	public boolean isWholeWord()
	{
		return wholeWord;
	}

	public void setWholeWord( final boolean wholeWord )
	{
		this.wholeWord = wholeWord;
		fireChanged();
	}

	/**
	 * @return the scope set, else the first of {@link #allScopes()}
	 */
	public String getScope()
	{
		// Example: with no scope set and allScopes ["All", "Model"], returns "All"; if the list
		// has been emptied, returns null.
		return scope != null || allScopes.isEmpty() ? scope : allScopes.get( 0 );
	}

	public void setScope( final String scope )
	{
		this.scope = scope;
		fireChanged();
	}

	public List<String> allScopes()
	{
		return allScopes;
	}

	public boolean isTypeActive( final Type type )
	{
		// getOrDefault falls back to TRUE, so a newly registered type is searched until it is set
		// inactive.
		return activeTypes.getOrDefault( type, Boolean.TRUE ).booleanValue();
	}

	public void setTypeActive( final Type type, final boolean active )
	{
		activeTypes.put( type, Boolean.valueOf( active ) );
		fireChanged();
	}

	public boolean hasAtLeastOneActiveType()
	{
		// Walks every Type constructed so far, since each registers itself in TYPES; the result is
		// false only when none of them counts as active here.
		for (Type type : TYPES.getAllFindTypes())
			if (isTypeActive( type ))
				return true;
		return false;
	}

	public boolean isScopeActive( final IFindContext.Scope scope )
	{
		final Boolean active = activeScopes.get( scope );
		// A scope with no entry uses isActiveByDefault, unlike types, which default to active.
		return active == null ? scope.isActiveByDefault() : active.booleanValue();
	}

	public void setScopeActive( final IFindContext.Scope scope, final boolean active )
	{
		activeScopes.put( scope, Boolean.valueOf( active ) );
		fireChanged();
	}

	public boolean hasAtLeastOneActiveScope()
	{
		// Searching only the current view needs no scope, so this passes whatever the scope
		// settings are.
		if (currentViewOnly)
			return true;
		for (IFindContext.Scope s : IFindContext.SCOPES.getAllFindScopes())
			if (isScopeActive( s ))
				return true;
		return false;
	}

	public boolean isCurrentViewOnly()
	{
		return currentViewOnly;
	}

	public void setCurrentViewOnly( final boolean currentViewOnly )
	{
		this.currentViewOnly = currentViewOnly;
		fireChanged();
	}

	protected void fireChanged()
	{
		// Passes this object as sender to each listener registered as a Listener.
		for (Listener listener : getListenerArray( Listener.class ))
			listener.findOptionsChanged( this );
	}

	/**
	 * A copy without listeners.
	 */
	@Override
	public FindOptions clone()
	{
		// super.clone copies fields shallowly, so the lines below give the copy its own lists and
		// maps; without them setTypeActive on the copy would also change the original.
		final FindOptions clone = (FindOptions) super.clone();
		clone.allScopes = new ArrayList<String>( allScopes );
		clone.types = new ArrayList<String>( types );
		clone.activeTypes = new HashMap<Type,Boolean>( activeTypes );
		clone.activeScopes = new HashMap<IFindContext.Scope,Boolean>( activeScopes );
		return clone;
	}
}
