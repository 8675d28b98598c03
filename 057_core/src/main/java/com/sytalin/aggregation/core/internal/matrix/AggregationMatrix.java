/*
 * Creates one aggregation per matrix through get and uses it to turn the matrix's quantized
 * categories and data items into a query on their shared data source, writing the results back as
 * category items and cell values. Changes arrive through aggregationDidChange, from quantized or
 * data item categories being added or removed, from a new qualifier, or from callers. That method
 * flags needsUpdate, notifies listeners, and runs update at once when auto update is on. update
 * queries the source, collects and sorts each quantized field's distinct groups, hands them to the
 * categories, and then fills the cells. Property writes go through setProperty so that undoing
 * them follows the transaction.
 */
package com.sytalin.aggregation.core.internal.matrix;

import com.sytalin.aggregation.core.api.AggregatorOperationFailedException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IHasParentTable;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XDataNavPreferences;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.internal.Values;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.math.SubxDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The aggregation of a matrix, kept (not saved) in a property of the matrix; what is saved lives in
 * the matrix's, categories' and items' own properties. It watches the matrix for categories coming
 * and going.
 */
public class AggregationMatrix implements QAggregationMatrix
{
	/**
	 * Read and set only by get.
	 */
	private static final XAnonymousProperty<AggregationMatrix> cAggregationProperty = XAnonymousProperty.cFactory.get( "aggregationMatrix", AggregationMatrix.class, false, false );
	/**
	 * Stored on the matrix. getQualifier and setQualifier clone it on the way out and in, while
	 * update passes the stored term to the query directly.
	 */
	static final XAnonymousProperty<XQualifierTerm> cQualifierProperty = XAnonymousProperty.cFactory.get( "aggregationQualifier", XQualifierTerm.class );

	private final QInternalMatrix matrix;
	private final IndirectNotifier notifier = new IndirectNotifier();
	/**
	 * Changes go through setNeedsUpdate so listeners hear of them.
	 */
	private boolean needsUpdate;
	/**
	 * True while update runs; aggregationDidChange and update both return at once while it is set.
	 */
	private boolean updating;
	/**
	 * Added to the matrix once, in get, when the aggregation is created.
	 */
	private final QMatrix.StructureListener structureListener = new QMatrix.StructureListenerAdapter()
	{
		@Override
		public void categoryDidAdd( final QMatrix sender, final QCategory category, final int axis )
		{
			categoryDidChange( category );
		}

		@Override
		public void categoryDidRemove( final QMatrix sender, final QCategory category, final int axis )
		{
			categoryDidChange( category );
		}
	};

	private AggregationMatrix( final QInternalMatrix matrix )
	{
		this.matrix = matrix;
	}

	/**
	 * @return the matrix's aggregation, made the first time it is asked for
	 */
	public static synchronized AggregationMatrix get( final QMatrix matrix )
	{
		// The static lock keeps two threads from creating two aggregations for one matrix through
		// this method. A matrix that is not a QInternalMatrix fails the cast.
		AggregationMatrix aggregation = matrix.get( cAggregationProperty );
		if( aggregation == null )
		{
			aggregation = new AggregationMatrix( (QInternalMatrix) matrix );
			matrix.set( cAggregationProperty, aggregation );
			matrix.addListener( aggregation.structureListener );
		}
		return aggregation;
	}

	/**
	 * Sets a property so that undoing the transaction sets it back.
	 */
	static <V> void setProperty( final IHasAnonymousProperties object, final XAnonymousProperty<V> property, final V value )
	{
		ValueChange.post( object.get( property ), value, each -> object.set( property, each ) );
	}

	/**
	 * Tells the aggregations of the category's matrices that their aggregation changed.
	 */
	static void aggregationDidChange( final QCategory category )
	{
		// A null category is ignored. Every matrix holding the category gets its aggregation,
		// which is created if it does not exist yet.
		if( category != null )
		{
			for( final QMatrix matrix : category.getMatrices() )
				get( matrix ).aggregationDidChange();
		}
	}

	private void categoryDidChange( final QCategory category )
	{
		// Structure changes of any other kind of category are ignored.
		if( QuantizedCategory.of( category ) != null || DataItemCategory.of( category ) != null )
			aggregationDidChange();
	}

	/**
	 * The matrix needs an update, which it gets at once when it updates automatically.
	 */
	public void aggregationDidChange()
	{
		// Changes reported while update is writing the matrix are dropped and do not set
		// needsUpdate.
		if( updating )
			return;
		setNeedsUpdate( true );
		notifier.notify( QAggregationMatrix.Listener.class, listener -> listener.isUpdatableMayHaveChanged( this ) );
		// An automatic update also needs a data source, which takes at least one quantized or data
		// field.
		if( isAutoUpdate() && isUpdatable() )
			update();
	}

	private void setNeedsUpdate( final boolean value )
	{
		// Listeners are notified only when the value actually changes.
		if( needsUpdate != value )
		{
			needsUpdate = value;
			notifier.notify( QAggregationMatrix.Listener.class, listener -> listener.needsUpdateDidChange( this, value ) );
		}
	}

	public QMatrix getMatrix()
	{
		return matrix;
	}

	/**
	 * @return the fields of the quantized categories, then those of the data items
	 */
	private List<IAggregationField> getFields()
	{
		final List<IAggregationField> fields = new ArrayList<IAggregationField>();
		// The order matters: getDataSource and getRootTable use the first field, which is the
		// first quantized category's field when there is one.
		for( final QQuantizedCategory category : getQuantizedCategories() )
			fields.add( category.getQuantizedField().getField() );
		final QDataItemCategory dataItems = getDataItemCategory();
		if( dataItems != null )
		{
			for( final QDataItem item : dataItems.getDataItems() )
				fields.add( item.getField().getField() );
		}
		return fields;
	}

	public IAggregatedDataSource getDataSource()
	{
		final List<IAggregationField> fields = getFields();
		// Null when there are neither quantized categories nor data items; isUpdatable is then
		// false.
		return fields.isEmpty() ? null : fields.get( 0 ).getSource();
	}

	public IAggregationTable getRootTable()
	{
		final List<IAggregationField> fields = getFields();
		return fields.isEmpty() ? null : root( fields.get( 0 ).getTable() );
	}

	private static IAggregationTable root( final IAggregationTable table )
	{
		IAggregationTable root = table;
		// Follows parent tables upward; a table with no parent is its own root.
		while( root instanceof IHasParentTable && ( (IHasParentTable) root ).getParentTable() != null )
			root = ( (IHasParentTable) root ).getParentTable();
		return root;
	}

	public QDataItemCategory getDataItemCategory()
	{
		return DataItemCategory.find( matrix );
	}

	public List<QQuantizedCategory> getQuantizedCategories()
	{
		final List<QQuantizedCategory> categories = new ArrayList<QQuantizedCategory>();
		for( final QCategory category : matrix.getCategories() )
		{
			final QuantizedCategory quantized = QuantizedCategory.of( category );
			if( quantized != null )
				categories.add( quantized );
		}
		return categories;
	}

	public XQualifierTerm getQualifier()
	{
		final XQualifierTerm qualifier = matrix.get( cQualifierProperty );
		// Returns a clone, so edits the caller makes do not reach the stored term.
		return qualifier != null ? qualifier.clone() : null;
	}

	/**
	 * Keeps a copy of the qualifier, so later edits of the given one change nothing until it is set
	 * again.
	 */
	public void setQualifier( final XQualifierTerm qualifier )
	{
		// The old term is read before the write so listeners get both the old and the new term.
		// aggregationDidChange afterwards updates the matrix if auto update is on.
		final XQualifierTerm old = matrix.get( cQualifierProperty );
		final XQualifierTerm copy = qualifier != null ? qualifier.clone() : null;
		setProperty( matrix, cQualifierProperty, copy );
		notifier.notify( QAggregationMatrix.Listener.class, listener -> listener.qualifierTermDidChange( this, old, copy ) );
		aggregationDidChange();
	}

	public boolean canAddField( final IAggregationField field )
	{
		final IAggregatedDataSource source = getDataSource();
		// When there is no source yet, any field is accepted. Otherwise the field needs the same
		// source object and the same root table, so a field of a child table whose root is the
		// matrix's root table passes.
		return source == null || field.getSource() == source && root( field.getTable() ) == getRootTable();
	}

	public boolean canModifyAggregation()
	{
		return matrix.canAddCategory();
	}

	public boolean isUpdatable()
	{
		return getDataSource() != null;
	}

	public boolean canUpdate()
	{
		return isUpdatable() && canModifyAggregation();
	}

	public boolean needsUpdate()
	{
		return needsUpdate;
	}

	public boolean isAutoUpdate()
	{
		// Only an explicit FALSE turns auto update off; an unset property counts as on.
		return !Boolean.FALSE.equals( matrix.get( cAutoRefreshProperty ) );
	}

	/**
	 * Turning it on updates a matrix that needs it.
	 */
	public void setAutoUpdate( final boolean autoUpdate )
	{
		// Setting the current value again does nothing and notifies no one.
		if( autoUpdate == isAutoUpdate() )
			return;
		setProperty( matrix, cAutoRefreshProperty, autoUpdate );
		notifier.notify( QAggregationMatrix.Listener.class, listener -> listener.autoUpdateDidChange( this, autoUpdate ) );
		// Turning auto update off never updates, and turning it on updates only a matrix flagged
		// as needing it.
		if( autoUpdate && needsUpdate && isUpdatable() )
			update();
	}

	/**
	 * Queries the groups and summaries, gives each quantized category its groups' items, and sets
	 * each cell at a group item of every quantized category and a data item to its summary (other
	 * categories at their first item); cells of groups with no summary are emptied. Dates go in as
	 * date numbers.
	 *
	 * @throws AggregatorOperationFailedException when a category would get more items than the
	 *             preferences allow
	 */
	public void update()
	{
		final IAggregatedDataSource source = getDataSource();
		// Without a source, or when called again during an update, this returns without doing
		// anything.
		if( source == null || updating )
			return;
		updating = true;
		try
		{
			final List<QQuantizedCategory> categories = getQuantizedCategories();
			final QDataItemCategory dataItems = getDataItemCategory();
			final List<QDataItem> items = dataItems != null ? dataItems.getDataItems() : new ArrayList<QDataItem>();
			final List<QuantizedField> quantized = new ArrayList<QuantizedField>();
			for( final QQuantizedCategory category : categories )
				quantized.add( category.getQuantizedField() );
			final List<SummarizedField> summarized = new ArrayList<SummarizedField>();
			for( final QDataItem item : items )
				summarized.add( item.getField() );

			final List<Object[]> rows = new ArrayList<Object[]>();
			final List<LinkedHashSet<Object>> groups = new ArrayList<LinkedHashSet<Object>>();
			for( int i = 0; i < categories.size(); i++ )
				groups.add( new LinkedHashSet<Object>() );
			final IQueryResults<ResultField> results = source.query( quantized, summarized, matrix.get( cQualifierProperty ) );
			try
			{
				while( results.nextRow() )
				{
					final Object[] row = new Object[ quantized.size() + summarized.size() ];
					for( int i = 0; i < quantized.size(); i++ )
					{
						final Object group = results.getValue( quantized.get( i ) );
						// A null group becomes the null-item marker so it can serve as a group and
						// as a map key. The LinkedHashSet keeps groups in the order first seen.
						row[ i ] = group != null ? group : QQuantizedCategory.cNullItemMarkerValue;
						groups.get( i ).add( row[ i ] );
					}
					for( int i = 0; i < summarized.size(); i++ )
						row[ quantized.size() + i ] = results.getValue( summarized.get( i ) );
					rows.add( row );
				}
			}
			finally
			{
				// The results are disposed even when reading a value throws.
				results.dispose();
			}

			// The limit is checked category by category inside this loop, so categories before one
			// that is over the limit have already received their groups. needsUpdate stays set
			// when this throws.
			final int limit = XDataNavPreferences.cFactory.getPreferences().getUniqueItemsLimit();
			final List<Map<Object,Integer>> indexes = new ArrayList<Map<Object,Integer>>();
			for( int i = 0; i < categories.size(); i++ )
			{
				if( groups.get( i ).size() > limit )
					throw new AggregatorOperationFailedException( Printf.format( Messages.getString( "AggregationMatrix_TooManyItems" ), categories.get( i ).getCategory().getName(), groups.get( i ).size(), limit ) );
				final List<Object> sorted = new ArrayList<Object>( groups.get( i ) );
				final QuantizedField field = quantized.get( i );
				// List.sort is stable, so with sort None, where every comparison gives 0, groups
				// keep the order first seen.
				sorted.sort( ( a, b ) -> compareGroups( field, a, b ) );
				// setGroups returns a map from each group value to its item index, and setCells
				// uses that map.
				indexes.add( ( (QuantizedCategory) categories.get( i ) ).setGroups( sorted ) );
			}
			setCells( categories, items, rows, indexes );
			setNeedsUpdate( false );
		}
		finally
		{
			updating = false;
		}
	}

	private static int compareGroups( final QuantizedField field, final Object a, final Object b )
	{
		final boolean noneA = QQuantizedCategory.cNullItemMarkerValue.equals( a );
		final boolean noneB = QQuantizedCategory.cNullItemMarkerValue.equals( b );
		// With ascending order the null marker sorts first, because Boolean.compare(false, true)
		// is -1; with descending order it sorts last.
		final int compared = noneA || noneB ? Boolean.compare( !noneA, !noneB ) : Values.compare( a, b );
		switch( field.getQuantizer().getSort() )
		{
			case Descending:
				return -compared;
			case None:
				return 0;
			default:
				return compared;
		}
	}

	private void setCells( final List<QQuantizedCategory> categories, final List<QDataItem> items, final List<Object[]> rows, final List<Map<Object,Integer>> indexes )
	{
		// Without data items no cells are written, although the categories have already received
		// their groups.
		if( items.isEmpty() )
			return;
		final List<? extends QCategory> axes = matrix.getCategories();
		final int[] axisOfCategory = new int[ categories.size() ];
		for( int i = 0; i < axisOfCategory.length; i++ )
			axisOfCategory[ i ] = axes.indexOf( categories.get( i ).getCategory() );
		// Every data item is taken to lie on the axis of the first item's category.
		final int dataAxis = axes.indexOf( items.get( 0 ).getItem().getCategory() );

		// The key is a full coordinate, with axes that are neither quantized nor data at 0. For
		// example, a row (B, 10, 20), where group B has index 1 on axis 0 and the data items 0 and
		// 1 are on axis 1, gives [1,0]=10 and [1,1]=20.
		final Map<List<Integer>,Object> values = new HashMap<List<Integer>,Object>();
		for( final Object[] row : rows )
		{
			for( int j = 0; j < items.size(); j++ )
			{
				final Integer[] coordinate = new Integer[ axes.size() ];
				Arrays.fill( coordinate, 0 );
				for( int i = 0; i < axisOfCategory.length; i++ )
					coordinate[ axisOfCategory[ i ] ] = indexes.get( i ).get( row[ i ] );
				coordinate[ dataAxis ] = items.get( j ).getItem().getItemIndex();
				values.put( Arrays.asList( coordinate ), row[ categories.size() + j ] );
			}
		}

		final List<List<Integer>> choices = new ArrayList<List<Integer>>();
		for( int axis = 0; axis < axes.size(); axis++ )
			choices.add( List.of( 0 ) );
		for( int i = 0; i < axisOfCategory.length; i++ )
		{
			// A category with no groups keeps a plain item, whose cells are emptied.
			final List<Integer> groupItems = new ArrayList<Integer>( indexes.get( i ).values() );
			if( groupItems.isEmpty() )
				groupItems.add( 0 );
			choices.set( axisOfCategory[ i ], groupItems );
		}
		final List<Integer> dataIndexes = new ArrayList<Integer>();
		for( final QDataItem item : items )
			dataIndexes.add( item.getItem().getItemIndex() );
		choices.set( dataAxis, dataIndexes );

		// Visits every combination of the chosen indexes like an odometer, with axis 0 changing
		// fastest: choices [[0,1],[0,1]] visit (0,0), (1,0), (0,1), (1,1).
		matrix.setValues( context -> {
			final int[] position = new int[ axes.size() ];
			while( true )
			{
				final Integer[] coordinate = new Integer[ position.length ];
				for( int axis = 0; axis < position.length; axis++ )
					coordinate[ axis ] = choices.get( axis ).get( position[ axis ] );
				final XCoordinate location = XCoordinate.cFactory.createImmutableWithValues( Arrays.stream( coordinate ).mapToInt( Integer::intValue ).toArray() );
				final Object value = values.get( Arrays.asList( coordinate ) );
				// Numbers are written as doubles, dates as date numbers and anything else as text.
				// A combination no row produced has no value, so its cell is emptied.
				if( value instanceof Number )
					context.setValue( location, ( (Number) value ).doubleValue() );
				else if( value instanceof Date )
					context.setValue( location, SubxDateTime.convertMillisToSytalinDate( ( (Date) value ).getTime() ) );
				else if( value != null )
					context.setValue( location, value.toString() );
				else
					context.setEmpty( location );
				int axis = 0;
				// Carries into the next axis on wrap-around; when every axis wraps, all
				// combinations have been visited.
				while( axis < position.length && ++position[ axis ] == choices.get( axis ).size() )
					position[ axis++ ] = 0;
				if( axis == position.length )
					return;
			}
		} );
	}

	/**
	 * Turns the quantized categories, their group items and the data items into plain ones and drops
	 * the qualifier; values stay.
	 */
	public void unlink()
	{
		// Every property is cleared through setProperty, so unlinking can be undone.
		for( final QQuantizedCategory category : getQuantizedCategories() )
		{
			for( final QItem item : category.getCategory().getItems() )
				setProperty( item, QuantizedCategory.cValueProperty, null );
			setProperty( category.getCategory(), QuantizedCategory.cFieldProperty, null );
		}
		final QDataItemCategory dataItems = getDataItemCategory();
		if( dataItems != null )
		{
			for( final QDataItem item : dataItems.getDataItems() )
				setProperty( item.getItem(), DataItem.cFieldProperty, null );
			setProperty( dataItems.getCategory(), DataItemCategory.cMarkerProperty, null );
		}
		// setQualifier calls aggregationDidChange, which sets needsUpdate once the fields are
		// cleared, so the flag is reset after it.
		setQualifier( null );
		setNeedsUpdate( false );
		notifier.notify( QAggregationMatrix.Listener.class, listener -> listener.isUpdatableMayHaveChanged( this ) );
	}

	public boolean addListener( final IListener listener )
	{
		return notifier.addListener( listener );
	}

	public boolean removeListener( final IListener listener )
	{
		return notifier.removeListener( listener );
	}
}
