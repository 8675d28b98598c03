package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.category.CategoryNode;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.ChangeSet;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 *   This namespace registers the nodes of the model in a single map from names to
 *   nodes.  A name used by more than one node is ambiguous and maps to the set of
 *   those nodes.  Name conflicts with categories are rejected unless forced.
 */
public class TraditionalNamespace extends AbstractNamespace {
	/*
	 *  If not ambiguous, then the value here is a CategoryNode.  If ambiguous, then
	 *  it is a Set<CategoryNode>. 
	 */
	final ChangeMap<String, Object> namespace = ChangeMap.create( );
	
	public TraditionalNamespace( final Callback callback ) {
		super( callback );
	}
	
	/**
	 *  Handle a name registration attempt for the indicated node.  If we have
	 *  an ambiguity after calling this routine, then the name is used more than
	 *  once. Note that the value in the collection
	 *  is either an individual CategoryNode (the "normal" case) or a Set of them
	 *  in the case of multiple (ambiguous) names.
	 *  
	 *  @param node The node to be registered
	 *  @param name The (fully qualified) name to be registered
	 *  @param force Add without checking for name conflicts
	 */
	protected void _addEntry( final QNode node, final String name, final boolean force ) {
		// Currently registered under the new name?
		final Object currentValue = lookup( name );
		// The first holder is stored directly as the node rather than as a one-element set.
		if ( currentValue == null ) 
			namespace.put( name, node );
		else if ( currentValue instanceof Set ) {
			@SuppressWarnings( "unchecked" ) Set<CategoryNode> currentSet = ObjectUtilities.cast( currentValue );
			// When the name already maps to a set, the node is added without a conflict check.
			currentSet.add( (CategoryNode)node );
		}
		else {
			// Name collisions between nodes are allowed; conflicts with
			// a category are not.
			if ( !force )
				checkForNameConflict( node, currentValue );
			
			// Nothing to do if the same node is already registered.
			if ( currentValue != node ) {
				// A second distinct holder turns the entry into a set. Every set therefore holds
				// at least two nodes, and the previous holder loses its unique short name.
				final CategoryNode currentNode = (CategoryNode)currentValue;
				Set<CategoryNode> newValue = ChangeSet.createHashChangeSet( );
				newValue.add( currentNode );
				newValue.add( (CategoryNode)node );
				namespace.put( name, newValue );
				minimalNameMayHaveChanged( currentNode );
			}
		}
	}

	@Override
	protected void _removeEntry( final QNode node, final String name, final boolean force ) {
		// Currently registered under the name?
		final Object currentValue = lookup( name );
		// A sole holder is removed entirely, so later lookups return null.
		if ( currentValue == node )
			namespace.remove( name );
		else if ( currentValue instanceof Set && ((Set<?>)currentValue).contains( node ) ) {
			@SuppressWarnings( "unchecked" ) Set<CategoryNode> currentSet = ObjectUtilities.cast( currentValue );
			currentSet.remove( node );
	
			// If we've removed it and now we're only left with one node that holds
			// the name then _it_ no longer needs an explicit minimal name.
			if ( currentSet.size( ) == 1 ) {
				// The set collapses back to a single node, which keeps the rule that sets hold at
				// least two nodes.
				final CategoryNode remainingNode = currentSet.iterator( ).next( );
				namespace.put( name, remainingNode );
				minimalNameMayHaveChanged( remainingNode );
			}
		}
		else if ( currentValue != null )
			logNamespaceCorruption( name );
	}
	
	/**
	 *  Determines if a name (qualified name of a node, or name of a category) is ambiguous
	 *  
	 *  @param name The name
	 *  
	 *  @return True if the name is ambiguous to multiple nodes/categories; false otherwise
	 */
	public boolean namesMultipleNodes( String name ) {
		Object o = lookup( name.toLowerCase( ) );
		// A name is ambiguous exactly when its value is a set, which relies on sets never holding
		// fewer than two nodes.
		return o instanceof Set;
	}

	/**
	 *  Determine the nodes named by the qualified name
	 *  
	 *  @param name The name
	 * 
	 *  @return A collection of nodes named by the name (either empty, a Node, or a Set of Nodes)
	 */
	public Collection<?> nodesNamed( String name ) {
		Object value = lookup( name.toLowerCase( ) );
		if ( value == null )
			return Collections.emptySet( );
		else if ( value instanceof Set )
			return Collections.unmodifiableCollection( (Collection<?>)value );
		else
			return Collections.singleton( value );
	}
	
	/**
	 *  Determine the node named by the qualified name
	 *  
	 *  @param name The name
	 * 
	 *  @return The node or null if missing or ambiguous
	 */
	public CategoryNode getNodeNamed( String name ) {
		Object value = lookup( name.toLowerCase( ) );
		return ( value instanceof Set ) ? null : (CategoryNode)value;
	}

	/**
	 * The name is used as given; callers must pass lower case because all keys are lower case.
	 */
	public Object lookup(String name) {
		return namespace.get( name );
	}
}
