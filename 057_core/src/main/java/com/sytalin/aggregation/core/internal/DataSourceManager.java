/*
 * Holds the aggregated sources of one model, stored in the model under an anonymous property and
 * fetched with getManager. getManager sets the model and notifier that the other methods use. Adds
 * and removes go through Change.post with a matching undo, each keeping list membership and
 * listener attachment in step and notifying manager listeners. The shared sourceListener finds
 * each of the model's matrices that uses the changed source by identity and calls
 * aggregationDidChange on it.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources of a model, kept in a property of the model. When a source's data changes, the
 * matrices built from it need an update (and get one at once when they update automatically).
 */
public class DataSourceManager extends AbstractReflectionXMLable implements XAggregatedDataSourceManager
{
	private static final XAnonymousProperty<DataSourceManager> cProperty = XAnonymousProperty.cFactory.get( "aggregatedDataSources", DataSourceManager.class );

	/**
	 * Only this list is non-transient; the model, notifier and source listener are transient.
	 */
	private ArrayList<IAggregatedDataSource> sources = new ArrayList<IAggregatedDataSource>();
	private transient QModel model;
	private transient IndirectNotifier notifier;
	/**
	 * One listener instance is attached to every source, so the same object can be detached from
	 * each.
	 */
	private final transient IAggregatedDataSource.Listener sourceListener = source -> {
		for( final QAggregationMatrix matrix : getReferences( source ) )
			( (AggregationMatrix) matrix ).aggregationDidChange();
	};

	/**
	 * @return the model's manager, put in the model the first time
	 */
	public static synchronized DataSourceManager getManager( final QModel model )
	{
		DataSourceManager manager = model.get( cProperty );
		if( manager == null )
		{
			manager = new DataSourceManager();
			model.set( cProperty, manager );
		}
		// A manager whose model is unset, whether new or taken from the model without its
		// transient fields, is bound once here. It gets a notifier and starts listening to the
		// sources already in its list.
		if( manager.model == null )
		{
			manager.model = model;
			manager.notifier = new IndirectNotifier();
			for( final IAggregatedDataSource source : manager.sources )
				source.addListener( manager.sourceListener );
		}
		return manager;
	}

	public List<IAggregatedDataSource> getDataSources()
	{
		// A copy, so callers cannot change the list outside the undoable changes.
		return new ArrayList<IAggregatedDataSource>( sources );
	}

	/**
	 * Sources are shown only where aggregation is licensed.
	 */
	public boolean canGetDataSources()
	{
		return AggregatorLicensee.isLicensed();
	}

	public boolean canAddDataSource()
	{
		// Adding and removing both need the model's link-management permission.
		return QModel.cCanManageLinks.checkPermission( model, null );
	}

	/**
	 * Adds the source, undoably, unless the model has it already.
	 */
	public void addDataSource( final IAggregatedDataSource source )
	{
		// contains uses equals, so an equal source already present blocks the add.
		if( sources.contains( source ) )
			return;
		// The first action does the change and the second undoes it; both notify manager
		// listeners.
		Change.post( () -> {
			sources.add( source );
			source.addListener( sourceListener );
			fireDataSourcesDidChange();
		}, () -> {
			sources.remove( source );
			source.removeListener( sourceListener );
			fireDataSourcesDidChange();
		} );
	}

	public boolean canRemoveDataSource( final IAggregatedDataSource source )
	{
		return sources.contains( source ) && QModel.cCanManageLinks.checkPermission( model, null );
	}

	public void removeDataSource( final IAggregatedDataSource source )
	{
		// Matrices using the source are unlinked first, outside the undoable change.
		for( final QAggregationMatrix matrix : getReferences( source ) )
			matrix.unlink();
		// The index is kept so that undo puts the source back at its old position. Removing the
		// second of three and then undoing restores it as second.
		final int index = sources.indexOf( source );
		if( index < 0 )
			return;
		Change.post( () -> {
			sources.remove( source );
			source.removeListener( sourceListener );
			fireDataSourcesDidChange();
		}, () -> {
			sources.add( index, source );
			source.addListener( sourceListener );
			fireDataSourcesDidChange();
		} );
	}

	public List<QAggregationMatrix> getReferences( final IAggregatedDataSource source )
	{
		final List<QAggregationMatrix> references = new ArrayList<QAggregationMatrix>();
		for( final QMatrix matrix : model.getMatrices() )
		{
			final QAggregationMatrix aggregation = matrix.getInterface( QAggregationMatrix.class );
			// Sources are compared here by identity, unlike the equals check in addDataSource.
			if( aggregation != null && aggregation.getDataSource() == source )
				references.add( aggregation );
		}
		return references;
	}

	public boolean addListener( final IListener listener )
	{
		// The notifier is null until getManager has bound this manager.
		return notifier.addListener( listener );
	}

	public boolean removeListener( final IListener listener )
	{
		return notifier.removeListener( listener );
	}

	private void fireDataSourcesDidChange()
	{
		notifier.notify( XAggregatedDataSourceManager.Listener.class, listener -> listener.dataSourcesDidChange( this ) );
	}
}
