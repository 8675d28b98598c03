package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  This namespace implementation looks names up in each registered category's
 *  own namespace and combines the results.
 */
public class MatrixNamespace extends AbstractNamespace {
	private final List<Category> categories = ChangeList.create( );

	public MatrixNamespace(final Callback callback) {
		super(callback);
	}
	
	@Override
	public void register( final Category category, final boolean forceCurrentNames ) {
		super.register( category, forceCurrentNames );
		// The category joins the lookup list only after its nodes are registered, so conflict and
		// companion checks during registration see only the other categories.
		categories.add( category );
	}
	
	@Override
	public void unregister( final Category category ) {
		// Removed from the lookup list first, so companions found during unregistering come only
		// from the remaining categories.
		categories.remove( category );
		super.unregister( category );
	 }

	@Override
	protected void _addEntry(QNode node, String name, boolean force) {
		// Get the single prior value, which is not ourselves
		final CategoryNode companion = getSingleResultExcept( name, node );

		// We must check for conflict (if necessary), then check if the minimal name
		// changed on the existing node.
		if ( companion != null ) {
			// A conflict is checked only when exactly one other node already holds the name.
			if ( !force )
				checkForNameConflict( node, companion );
			
			if ( companion != node )
				minimalNameMayHaveChanged( companion );
		}
	}

	@Override
	protected void _removeEntry(QNode node, String name, boolean force) {
		// Get the single prior value, which is not ourselves
		final CategoryNode companion = getSingleResultExcept( name, node );

		// The minimal name of the single other node holding the name may have changed.
		if ( companion != null )
			minimalNameMayHaveChanged( companion );
	}
 
	@Override
	public boolean namesMultipleNodes( String name ) {
		// A single hit in one category is unique. A set, or hits in two categories, make the name
		// ambiguous; for example, "jan" found in two categories names multiple nodes.
		name = name.toLowerCase( );
		Object result = null;
		for( final Category cat : categories ) {
			final Object catResult = cat.lookupInNamespace( name );
			if ( catResult != null ) {
				if ( result == null && !(catResult instanceof Set) )
					result = catResult;
				else
					return true;
			}
		}
		return false;
	}
	
	@Override
	public Collection<?> nodesNamed( String name ) {
		name = name.toLowerCase( );
		Set<CategoryNode> result = null;
		for( final Category cat : categories ) {
			final Object catResult = cat.lookupInNamespace( name );
			if ( catResult != null ) {
				if ( result == null )
					result = new HashSet<>( );
				// Results from every category are merged, so the same name in several categories
				// yields all of their nodes.
				if ( catResult instanceof Set )
					result.addAll( (Collection<CategoryNode>)(ObjectUtilities.cast( catResult )) );
				else
					result.add( (CategoryNode)catResult );
			}
		}
		return result == null ? Collections.emptySet( ) : result;
	}
	
	@Override
	public CategoryNode getNodeNamed( String name ) {
		name = name.toLowerCase( );
		CategoryNode result = null;
		for( final Category cat : categories ) {
			final Object catResult = cat.lookupInNamespace( name );
			if ( catResult != null ) {
				// Null is returned both for a missing name and for an ambiguous one.
				if ( result == null && !(catResult instanceof Set) )
					result = (CategoryNode)catResult;
				else
					return null;
			}
		}
		return result;
	}
	
	/**
	 *  Find the single node other than the indicated node that is registered under
	 *  the name.
	 *  
	 *  @param name The name
	 *  @param node The node to be (un)registered
	 *  
	 *  @return The other node, or null if there is none or more than one
	 */
	private CategoryNode getSingleResultExcept( final String name, final QNode node ) {
		// The name must already be lower case; unlike the public lookups, it is not lowered here.
		CategoryNode result = null;
		for( final Category cat : categories ) {
			final Object catResult = cat.lookupInNamespace( name );
			if ( catResult != null && catResult != node ) {
				// Cannot have two single names or a single and a set
				if ( result != null )
					return null;
				// The set may hold no more than ourselves and one other node
				if ( catResult instanceof Set ) {
					Set<CategoryNode> resultSet = ObjectUtilities.cast( catResult );
					// More than two members, or a set without node, means at least two other nodes
					// hold the name. For example, the set {node, x} yields x.
					if ( resultSet.size( ) > 2 || !resultSet.contains( node ) )
						return null;
					// Pick the element of the set that is _not_ node, if any.
					for( final CategoryNode n : resultSet )
						result = n == node ? result : n;
				}
				else
					result = (CategoryNode)catResult; 
			}
		}
		return result;
	}
}
