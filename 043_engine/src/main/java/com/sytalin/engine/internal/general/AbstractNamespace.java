package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 *  The namespace registers the escaped (lower case) names of the nodes in the
 *  registered categories, qualified by their ancestors, so they can be used for
 *  lookups into the model.
 *
 *  It listens to the registered categories; when their structure changes, the
 *  namespace is updated and minimal names that changed are reported to the callback.
 */
public abstract class AbstractNamespace {
	private static final Logger logger = StaticLoggerFactory.getLogger( AbstractNamespace.class );
	
	/**
	 *  Stores the minimal names when they differ from the node names.
	 */
	final ChangeMap<QNode, String> minimalNames = ChangeMap.create( );

	/**
	 *  The callback object is notified when minimal names change.
	 */
	final Callback callback;
	
	/**
	 *  The callback object that we notify when the minimal names change
	 *  for any nodes in the categories being monitored.
	 */
	public static interface Callback {
		void minimalNameChanged( final CategoryNode node, final String oldName, final String newName );
	}
	
	/**
	 *  Construct a namespace
	 *  
	 *  @param callback An object to notify when minimal names change
	 */
	public AbstractNamespace( final Callback callback ) { this.callback = callback; }

	/**
	 *  Register a category of nodes in this namespace.
	 *  
	 *  @param category The category to register
	 *  @param forceCurrentNames Register the current names without checking for conflicts
	 */
	public void register( final Category category, final boolean forceCurrentNames ) {
		// Nodes are registered before the listener is added, so every later change event refers to
		// nodes that are already in the namespace.
		_register( category, true, forceCurrentNames );
		new ListenerChange( category, categoryListener, true ).post( );
	}

	/**
	 *  Unregister a category of nodes from this namespace.
	 *  
	 *  @param category The category to remove
	 */
	public void unregister( final Category category ) {
		// Stops listening before removing, so no change events arrive for this category while its
		// nodes are being unregistered.
		new ListenerChange( category, categoryListener, false ).post( );
		remove( Collections.singletonList( category), false );
 	}

	/**
	 *  Process node removal from a collection
	 *  
	 *  @param nodes The collection of nodes
	 *  @param inGrouping If in the middle of a category grouping event 
	 *         (which uses remove to temporarily remove and register nodes)
	 *         we leave minimal names untouched.
	 */
	private void remove( final List<? extends QNode> nodes, final boolean inGrouping ) {
		for( final QNode node : nodes ) {
			// Unregisters the node under its own name and every ancestor-qualified name, then does
			// the same for its descendants.
			_registerNode( node, false, false );
			// During grouping the nodes are registered again right after, so their stored minimal
			// names are kept rather than dropped.
			if ( !inGrouping )
				minimalNames.remove( node );
			remove( node.getChildren( ), inGrouping );
		}
	}
	
	/*
	 *  Handle changes to categories...
	 *  ===============================
	 *  
	 *  Listener to the registered categories.  Renames, moves between parents, groupings and
	 *  added or removed children update the namespace.  A change of a category's name property
	 *  is handled as a rename of the category.
	 */
	final QCategory.Listener categoryListener = new QCategory.ListenerAdapter() {
		
		@Override
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange(final T object, final XProperty<? super T,V> property, final V oldValue, final V newValue) {
			// A category's own rename arrives as a name property change rather than a node rename.
			if (property == IHasName.name && object instanceof Category)
				renamed((Category)object, IHasName.name.cast(oldValue), IHasName.name.cast(newValue));
		}

		@Override
		public void categoryNodeDidRename(final QCategory sender, final QNode node, final String oldName, final String newName) {
			// Categories are skipped here because their renames are handled through
			// propertyDidChange; handling both would rename twice.
			if ( !(node instanceof Category) )
				renamed( (CategoryNode)node, oldName, newName );
		}
		
		@Override
		public void categoryNodesWillMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length) {
			// Only care when we're moving between different parent nodes.
			if ( fromParent != toParent ) {
				// A move within one parent leaves every qualified name the same. Otherwise the
				// moved range is read from the old parent before the move and from the new parent
				// after it.
				final List<? extends QNode> nodes = fromParent.getChildren( ).subList( fromIndex, fromIndex + length );
				remove( nodes, true );
			}
		}
		
		@Override
		public void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length) {
			// Only care when we're moving between different parent nodes.
			if ( fromParent != toParent ) {
				final List<? extends QNode> nodes = toParent.getChildren( ).subList( toIndex, toIndex + length );
				for( final QNode node : nodes )
					_register( node, true, false );
			}
 		}

		@Override
		public void categoryGroupWillAdd(QCategory sender, List<? extends QNode> children) {
			// The children are unregistered before the group is inserted above them and registered
			// again afterwards under names that include the group.
			remove( children, true );
		}

		@Override
		public void categoryGroupDidAdd(QCategory sender, QGroup group) {
			_register( group, true, false );
		}

		@Override
		public void categoryGroupWillRemove(QCategory sender, QGroup group) {
			remove( Collections.singletonList( group ), true);
		}

		@Override
		public void categoryGroupDidRemove(QCategory sender, List<? extends QNode> children) {
			for( final QNode node : children )
				_register( node, true, false );
		}

		/**
		 *  Handle children that have been added.
		 */
		@Override
		public void categoryNodeChildrenDidAdd(final QCategory sender, final QNode parent,  final List<? extends QNode> children) {
			for( final QNode node : children )
				_register( node, true, false );
		}
	 		
		/**
		 *  Handle children that are about to be removed.
		 */
		@Override
		public void categoryNodeChildrenWillRemove(final QCategory sender, final QNode parent,  final List<? extends QNode> children) {
			remove( children, false );
		}
	};  
	
	/**
	 *  Rename the indicated category node.  We need to change the namespace
	 *  to indicate that the old name is not in use and the new name is in use for _this subtree_.  If
	 *  children keep their names, we won't generate rename change events, but we do need the namespace
	 *  to point to them correctly.
	 */
	protected void renamed( final CategoryNode node, final String oldName, final String newName ) {
		// Only a rename to a different string is processed; a case-only change still differs and
		// is processed.
		if ( !oldName.equals( newName ) ) {
			// If we're renaming and have not stored the minimal name before, this must be the
			// original name as passed to the first rename notification.
			if ( minimalNames.get( node ) == null )
				minimalNames.put( node, oldName );
			
			final String escapedOldName = QInternalNode.Util.escapeName( oldName );
			
			// Unregister all children under the old name of this node, then the node itself
			// under its old name; afterwards register the node under its new name and the
			// children under the new name.
			final List<CategoryNode> children = node.getChildren( );
			
			// By the time of this event the node already reports its new name. The old escaped
			// name must therefore be passed explicitly to unregister the old entries, and the
			// children must be unregistered before the node itself.
			unregisterAncestors( children, escapedOldName );
			_registerNode( node, escapedOldName, false, false );
			_registerNode( node, true, false );
			registerAncestors( children );
		}
	}
	
	/**
	 *  Convenience routine for registering children under the names of their ancestors
	 *  
	 *  @param children The children being added as a group (they all have the
	 *                  same parent)
	 */
	private void registerAncestors( final List<? extends QNode> children ) { 
		_registerAncestors( children, null, true );
	}
	
	/**
	 *  Convenience routine for unregistering children from the names of their ancestors
	 *  
	 *  @param children The children being removed as a group (they all have the
	 *                  same parent)
	 *  @param name Escaped name of the children's parent to use instead of its current
	 *              name (used for the rename case)
	 */ 
	private void unregisterAncestors( final List<? extends QNode> children, String name ) { 
		_registerAncestors( children, name, false );
	}

	/**
	 *  Register the children (and their descendants) under names qualified by the names
	 *  of their ancestors.
	 *  
	 *  @param children The children being added or removed as a group (they all have the
	 *                  same parent)
	 *  @param name Escaped name of the children's parent, or null to use its current
	 *              name (non-null for the rename case)
	 *  @param register Registers vs. unregisters
	 */
	private void _registerAncestors( final List<? extends QNode> children, String name, final boolean register ) { 
		// An empty list has no parent to qualify with, so nothing is registered or checked.
		if ( children.isEmpty( ) )
			return;
		
		// All children in the list have the same parent; start by qualifying
		// them with the parent's name.
		QNode node = children.get( 0 ).getParent( );
		// For example, children "Jan" and "Feb" under "Q1" under "Time" get "q1.jan" and "q1.feb"
		// here, and "time.q1.jan" and "time.q1.feb" in the loop below, with their descendants
		// extended the same way.
		name = name == null ? node.getEscapedName( ).toLowerCase( ) : name.toLowerCase( );
		_register( children, name, register );
		
		// Each further level of the hierarchy prefixes the name of the next ancestor,
		// up to the top of the hierarchy.
		while ( node.getParent( ) != null ) {
			node = node.getParent( );
			name = node.getEscapedName( ).toLowerCase( ) + "." + name;
			_register( children, name, register );
		}
		
		// Minimal names are checked only after every qualifying level is registered, so the
		// ambiguity tests see the finished set of names.
		if ( register )
			checkNames( children );
	}

	/**
	 *  Check the minimal name for all children and their descendants to see if it has changed.
	 */
	private void checkNames( final List<? extends QNode> children ) {
		for( final QNode node : children ) {
			minimalNameMayHaveChanged( node );
			checkNames( node.getChildren( ) );
		}
	}
	
	/**
	 *  Registers all of the nodes (recursively) with the indicated ancestors.
	 *  
	 *  @param nodes The nodes
	 *  @param name The name (ancestors) assigned to the node
	 *  @param register True to register, false to unregister
	 */
	private void _register( final List<? extends QNode> nodes, final String name, final boolean register ) {
		for( final QNode node : nodes ) {
			// The incoming name is already lower case; only the node's own part needs lowering.
			final String nName = name + "." + node.getEscapedName( ).toLowerCase( );
			_registerEntry( node, nName, register, false );
			_register( node.getChildren( ), nName, register );
		}
	}	
	
	/**
	 *  Handle minimal name changes.
	 */
	protected void minimalNameMayHaveChanged( final QNode node ) {
		final String newMinimalName = getMinimalName( node, QuotingStyle.Plain );
		// With no stored entry, the node's own name is taken as the previous minimal name, so the
		// callback never receives a null old name.
		final String oldMinimalName = minimalNames.getOrDefault( node, node.getName( ) );
		if ( !Objects.equals( oldMinimalName, newMinimalName ) ) {
			// Only minimal names that differ from the node name are stored; a match removes the
			// entry.
			if ( newMinimalName.equals( node.getName( ) ) )
				minimalNames.remove( node );
			else
				minimalNames.put( node, newMinimalName );
			
			// Every node reaching here must be a CategoryNode because of this cast.
			callback.minimalNameChanged( (CategoryNode)node, oldMinimalName, newMinimalName );
		}
	}
	
	/**
	 *  Register the indicated nodes with the namespace (recursively handle all children
	 *  at the same time).
	 *  
	 *  @param node The node to (un)register
	 */
	private void _register( final QNode node, final boolean register, final boolean force ) {
		_registerNode( node, register, force );
		for( final QNode child : node.getChildren( ) )
			_register( child, register, force );
	}
	
	/**
	 *  Handle node name registration
	 *  
	 *  @param node The node (un)being registered
	 *  @param register True to register, false to unregister
	 */
	private void _registerNode( final QNode node, final boolean register, final boolean force ) {
		// Uses the node's current escaped name; renames pass the old name through the overload
		// below instead.
		_registerNode( node, node.getEscapedName( ), register, force );
	}

	/**
	 *  Handle name registration
	 *  
	 *  @param node The node (un)being registered
	 *  @param name The namespace escaped name of the node to register under (not always the 
	 *              same as node.getEscapedName() because it may be a rename in which the model
	 *              has not yet been updated.
	 *  @param register True to register, false to unregister
	 *  @param force Ignore duplicates and overwrite
	 */
	private void _registerNode( final QNode node, String name, final boolean register, final boolean force ) {
		// All keys are lower case, which makes every lookup case-insensitive.
		name = name.toLowerCase( );
		_registerEntry( node, name, register, force );

		// Also register the name qualified by each ancestor.
		QNode parent = node.getParent( );
		// For example, "Jan" under "Q1" under "Time" is entered as "jan", "q1.jan" and
		// "time.q1.jan".
		while ( parent != null ) {
			name = parent.getEscapedName( ).toLowerCase( ) + "." + name;
			_registerEntry( node, name, register, force );
			parent = parent.getParent( );
		}
		
		// The minimal name of the node is only checked on registration.
		if ( register )
			minimalNameMayHaveChanged( node );
	}
	
	/**
	 *  Registers the node under the indicated name
	 *  
	 *  @param node The node to be (un)registered
	 *  @param name The namespace name parts to register the node under (lower case)
	 *  @param register To register, otherwise unregister
	 *  @param force Ignore duplicates and overwrite
	 */
	private void _registerEntry( final QNode node, String name, final boolean register, final boolean force ) {
		if ( register )
			_addEntry( node, name, force );
		else
			_removeEntry( node, name, force );
	}
	
	abstract protected void _addEntry( final QNode node, final String name, final boolean force );
	
	protected void checkForNameConflict( final QNode node, final Object currentValue ) {
		// Two ordinary nodes may share a name; a conflict exists only when the current holder or
		// the node being registered is a category.
		if ( currentValue instanceof Category )
			throw nameConflict( node, (QCategory)currentValue );
		
		// A category being registered must not share a name with an existing node
		if ( node instanceof Category )
			throw nameConflict( (QNode)currentValue, (QCategory)node );
	}
	
	/**
	 * This method throws itself, so the exception is raised before the caller's own throw
	 * statement runs. The node must be a CategoryNode for the message.
	 */
	protected OperationInvalidException nameConflict( final QNode node, final QCategory category ) {
		throw new OperationInvalidException( MessageFormat.format( "Operation would cause a category name conflict between {0} and category {1}.", 
				                                                   ((CategoryNode)node).getFullName( true ),
				                                                   category.getName( ) ) );
	}
	
	abstract protected void _removeEntry( final QNode node, final String name, final boolean force );
	
	/**
	 *  Calculate the minimal name, which is the shortest name for the indicated
	 *  node that does not name multiple nodes.
	 *  
	 *  @param node The node
	 *  @param style The quoting style of the name parts
	 *  
	 *  @return The minimal name
	 */
	public String getMinimalName( QNode node, final QuotingStyle style ) {
		// The node names
		String minimal = ((QInternalNode)node).getLocalName( style );
		// Ambiguity is tested on escaped names because the namespace is keyed on them, while the
		// returned name uses the requested quoting style.
		String full = node.getEscapedName( );
		node = node.getParent( );
		
		// While the name is ambiguous and there are ancestors left,
		// qualify it with the next ancestor.
		while ( node != null && namesMultipleNodes( full ) ) {
			// For example, with "Jan" under both "Q1" and "Q2", "jan" is ambiguous, so the result
			// becomes "Q1.Jan".
			minimal = ((QInternalNode)node).getLocalName( style ) + "." + minimal;
			full = node.getEscapedName( ) + "." + full;
			node = node.getParent( );
		}

		// If the name is still ambiguous at the top of the hierarchy, the fully qualified name is
		// returned.
		return minimal;
	}

	/**
	 *  An assertion that the model is internally inconsistent ... we just log an error.
	 *  
	 *  @param name The name triggering an inconsistency
	 */
	protected void logNamespaceCorruption( final String name ) {
		logger.error( "Different node registered at name (indicated corrupted namespace)" + NameQuoter.quotedName( name ) );
	}
	
	/**
	 *  Determines if a name (qualified name of a node, or name of a category) is ambiguous
	 *  
	 *  @param name The name
	 *  
	 *  @return True if the name is ambiguous to multiple nodes/categories; false otherwise
	 */
	public abstract boolean namesMultipleNodes( String name );

	/**
	 *  Determine the nodes named by the qualified name
	 *  
	 *  @param name The name
	 * 
	 *  @return A collection of nodes named by the name (possibly empty)
	 */
	public abstract Collection<?> nodesNamed( final String name );
	
	/**
	 *  Determine the node named by the qualified name
	 *  
	 *  @param name The name
	 * 
	 *  @return The node or null if missing or ambiguous
	 */
	public abstract CategoryNode getNodeNamed( final String name );
}
