/*
 * Gathers the places a model window can search and runs one search across all of them.
 * getAllFindRoots builds the root list once. It starts with a built-in root, which gives the model
 * browser context for a ModelFrame plus every view that adapts to IFindContext. It then adds roots
 * created from extension elements. The finder from createFinder takes either the frame's current
 * context or the contexts of every root. It searches each of them through an IFinder and merges
 * the results into one Results set. BrowserFindContext searches the names of model document nodes.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QFindableTypes;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.find.IHasFindContexts;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.find.FindResultSet;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFindLocation;
import com.dornelix.general.core.iapi.find.IFinder;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The find of the model window: the find roots (the model browser and the views of the model, and
 * those of the point com.sytalin.ui.findRoots, elements &lt;root class="..."/&gt; naming an
 * IHasFindContexts), and a finder over their contexts. A context is searched by the IFinder it is
 * or adapts to.
 */
class ModelFrameFinder
{
	static final String cFindRootsPoint = "com.sytalin.ui.findRoots";

	/**
	 * Filled on the first call of getAllFindRoots and then reused for every later call.
	 */
	private static List<IHasFindContexts> cRoots;

	/** The model browser and the views of the frame's model */
	private static final IHasFindContexts cModelRoot = frame -> {
		final List<IFindContext> contexts = new ArrayList<>();
		// Only a ModelFrame adds a browser context; other frames add their views alone.
		if( frame instanceof ModelFrame )
			contexts.add( ( (ModelFrame) frame ).getModelBrowserFindContext() );
		for( final QDocumentView view : frame.getDocument().getViews() )
		{
			// Views that do not adapt to IFindContext are left out.
			final IFindContext context = AdaptableUtilities.getInterface( view, IFindContext.class );
			if( context != null )
				contexts.add( context );
		}
		return contexts;
	};

	/**
	 * Synchronized so that concurrent first calls build and cache the list only once.
	 */
	static synchronized List<IHasFindContexts> getAllFindRoots()
	{
		if( cRoots == null )
		{
			final List<IHasFindContexts> roots = new ArrayList<>();
			roots.add( cModelRoot );
			for( final Extension extension : Extension.getExtensions( cFindRootsPoint ) )
				for( final Element element : extension.getElements() )
					try
					{
						// A class that fails to instantiate is logged and skipped, and so is one
						// that is not an IHasFindContexts, because its failed cast is caught too.
						// The remaining roots still load.
						roots.add( (IHasFindContexts) element.createExecutableExtension( "class" ) );
					}
					catch( final Exception e )
					{
						StaticLoggerFactory.getLogger( ModelFrameFinder.class ).warn( "Skipping find root {}", element.getAttribute( "class" ), e );
					}
			// Callers share the cached list, so it is made read-only.
			cRoots = Collections.unmodifiableList( roots );
		}
		return cRoots;
	}

	/**
	 * Searches the current context only, or every context of every root.
	 */
	static IFinder createFinder( final ModelFrame frame )
	{
		return ( searchTerm, options ) -> {
			final List<IFindContext> contexts = new ArrayList<>();
			// With current-view-only set and no current context, nothing is searched and the
			// result set is empty.
			if( options.isCurrentViewOnly() )
			{
				if( frame.getCurrentFindContext() != null )
					contexts.add( frame.getCurrentFindContext() );
			}
			else
				for( final IHasFindContexts root : getAllFindRoots() )
					contexts.addAll( root.getAllFindContexts( frame ) );
			final List<IFindLocation<?>> results = new ArrayList<>();
			for( final IFindContext context : contexts )
			{
				// A context that neither is nor adapts to an IFinder adds no results.
				final IFinder finder = context instanceof IFinder ? (IFinder) context : AdaptableUtilities.getInterface( context, IFinder.class );
				if( finder != null )
					results.addAll( finder.find( searchTerm, options ).getAllResults() );
			}
			// Results come in root order, then context order, then the order each finder returns.
			return new Results( searchTerm, results );
		};
	}

	/** The results of several contexts */
	private static class Results implements XFindResultSet
	{
		private final String searchTerm;
		private final List<IFindLocation<?>> results;

		Results( final String searchTerm, final List<IFindLocation<?>> results )
		{
			this.searchTerm = searchTerm;
			this.results = results;
		}

		public String getSearchTerm()
		{
			return searchTerm;
		}

		public List<IFindLocation<?>> getAllResults()
		{
			// A read-only view over the live list, so removals made by removeResultIfInvalid show
			// through it.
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

		/**
		 * After a removal, the next result moves down into this index.
		 */
		public void removeResultIfInvalid( final int index )
		{
			if( !results.get( index ).isValid() )
				results.remove( index );
		}
	}

	/**
	 * The model browser as a find context: the names of the nodes of the model document.
	 */
	static class BrowserFindContext implements IFindContext, IFinder
	{
		private final QInternalModelDocumentFrame frame;

		BrowserFindContext( final QInternalModelDocumentFrame frame )
		{
			this.frame = frame;
		}

		public String getName()
		{
			return Messages.getString( "ModelFrame_ModelBrowserFindContext" );
		}

		public XFindResultSet find( final String searchTerm, final XFindOptions options )
		{
			final FindResultSet results = new FindResultSet( searchTerm, this );
			// Only the root's descendants are searched, not the root itself, and only when the
			// view-names type is active; otherwise the set stays empty.
			if( options.isTypeActive( QFindableTypes.VIEW_NAMES_TYPE ) )
				for( final QModelDocumentNode node : frame.getModelDocument().getRoot().getChildren() )
					addNames( node, results, options );
			return results;
		}

		private void addNames( final QModelDocumentNode node, final FindResultSet results, final XFindOptions options )
		{
			// Adds matches in this node's name, with canSetName and setName as the check and the
			// setter, then searches the children depth first.
			results.addAllResults( node, node::getName, options, QFindableTypes.VIEW_NAMES_TYPE, getName(), ( n, name ) -> n.canSetName(), QModelDocumentNode::setName );
			for( final QModelDocumentNode child : node.getChildren() )
				addNames( child, results, options );
		}
	}
}
