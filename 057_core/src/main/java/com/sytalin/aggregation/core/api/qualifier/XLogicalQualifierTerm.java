/*
 * Groups child terms under And or Or and evaluates them in order, stopping at the first term that
 * decides the result. The editing methods removeTerm, replace and cleanup walk the tree
 * recursively. Each returns the term that should take this group's place in its parent: itself,
 * another term, or null to be dropped. Callers must therefore store the returned root. clone
 * copies the child list and every child, so a copy can be edited without touching this tree.
 */
package com.sytalin.aggregation.core.api.qualifier;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Terms that all (And) or any (Or) must hold.
 */
public class XLogicalQualifierTerm extends XQualifierTerm
{
	public static enum Type
	{
		And,
		Or;

		@Override
		public String toString()
		{
			return Messages.getString( "XLogicalQualifierTerm_" + name() );
		}
	}

	public static class Factory
	{
		/**
		 * @return an empty And
		 */
		public XLogicalQualifierTerm create()
		{
			return new XLogicalQualifierTerm();
		}
	}

	public static final Factory cFactory = new Factory();

	/**
	 * A new group is an And, so a group built through the factory and never given a type needs
	 * every term to hold.
	 */
	private Type type = Type.And;
	/**
	 * The order of the terms is the order evaluate tries them in, so earlier terms can keep later
	 * ones from being evaluated at all.
	 */
	private ArrayList<XQualifierTerm> terms = new ArrayList<XQualifierTerm>();

	protected XLogicalQualifierTerm()
	{
	}

	public Type getType()
	{
		return type;
	}

	public void setType( final Type type )
	{
		this.type = type;
	}

	/**
	 * The terms themselves, in order; change them through addTerm, removeTerm and replace.
	 */
	public List<XQualifierTerm> getTerms()
	{
		return terms;
	}

	public void addTerm( final XQualifierTerm term )
	{
		terms.add( term );
	}

	public void addTerm( final XQualifierTerm term, final int index )
	{
		terms.add( index, term );
	}

	/**
	 * An empty And holds and an empty Or does not.
	 */
	@Override
	public boolean evaluate( final Function<IAggregationField,Object> values )
	{
		for( final XQualifierTerm term : terms )
		{
			// For And this stops at the first false term and returns false; for Or it stops at the
			// first true term and returns true. For example, Or over false then true: false equals
			// (type == And), so the loop goes on; true differs, so it returns true.
			if( term.evaluate( values ) != ( type == Type.And ) )
				return type != Type.And;
		}
		return type == Type.And;
	}

	@Override
	public void collectFields( final Collection<IAggregationField> fields )
	{
		for( final XQualifierTerm term : terms )
			term.collectFields( fields );
	}

	@Override
	public String getShortString()
	{
		return type.toString();
	}

	@Override
	public boolean containsTerm( final XQualifierTerm term )
	{
		// Only direct children are checked, through equals, not the terms nested in child groups.
		return terms.contains( term );
	}

	@Override
	public XQualifierTerm removeTerm( final XQualifierTerm term )
	{
		// Removing the group itself gives null, so the parent drops the whole group.
		if( term == this )
			return null;
		// Walks backwards so that removing the child at i does not shift the children still to
		// visit.
		for( int i = terms.size() - 1; i >= 0; i-- )
		{
			// Each child gives back itself, a rewritten subtree, or null when it is the removed
			// term, matched by identity in the base class.
			final XQualifierTerm kept = terms.get( i ).removeTerm( term );
			if( kept == null )
				terms.remove( i );
			else
				terms.set( i, kept );
		}
		return this;
	}

	@Override
	public XQualifierTerm replace( final XQualifierTerm term, final XQualifierTerm replacement )
	{
		if( term == this )
			return replacement;
		for( int i = 0; i < terms.size(); i++ )
			terms.set( i, terms.get( i ).replace( term, replacement ) );
		return this;
	}

	@Override
	public XQualifierTerm cleanup()
	{
		// Children are cleaned first, bottom-up, so a group whose children all vanished is seen as
		// empty here. For example, And(Or(), x): Or() cleans to null and is removed, which leaves
		// one term, so x is returned in place of the And.
		for( int i = terms.size() - 1; i >= 0; i-- )
		{
			final XQualifierTerm kept = terms.get( i ).cleanup();
			if( kept == null )
				terms.remove( i );
			else
				terms.set( i, kept );
		}
		if( terms.isEmpty() )
			return null;
		// A single remaining term takes the group's place whatever the type, since And and Or of
		// one term both equal that term.
		return terms.size() == 1 ? terms.get( 0 ) : this;
	}

	@Override
	public XLogicalQualifierTerm clone()
	{
		// super.clone copies the field references only; the list is then replaced so the copy owns
		// its own list of cloned children.
		final XLogicalQualifierTerm clone = (XLogicalQualifierTerm) super.clone();
		clone.terms = new ArrayList<XQualifierTerm>( terms.size() );
		for( final XQualifierTerm term : terms )
			clone.terms.add( term.clone() );
		return clone;
	}
}
