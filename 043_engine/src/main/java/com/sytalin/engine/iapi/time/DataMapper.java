package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Carries the input data of a matrix across a change of its time categories that keeps the
 * innermost time unit, such as quarters becoming groups of months. Made before the change, it
 * notes every non-empty input cell by the position of its innermost time unit counted from the
 * start of the timeline, plus its items in the other categories; copyData writes the values back
 * at the same positions in the new layout. Summary items are not time positions and are skipped.
 */
class DataMapper
{
	private final QInternalMatrix matrix;
	/**
	 * The categories that are not time categories, with each noted cell's items in them.
	 */
	private final List<QInternalCategory> others;
	private final List<int[]> otherItems = new ArrayList<>();
	private final List<Integer> timePositions = new ArrayList<>();
	private final List<QValue> values = new ArrayList<>();

	DataMapper( final QInternalMatrix matrix )
	{
		this.matrix = matrix;
		final List<QInternalCategory> times = timeCategories();
		others = matrix.getCategories().stream().filter( c -> !times.contains( c ) ).collect( Collectors.toList() );
		final List<List<Integer>> timeItems = times.stream().map( DataMapper::timeItems ).collect( Collectors.toList() );
		for( final XCoordinate location : matrix.getFullRange() )
		{
			if( matrix.isCalculated( location ) )
				continue;
			final QValue value = matrix.getCell( location ).getValue();
			if( value == null || value.isEmpty() )
				continue;
			int position = 0;
			for( int ct = 0; ct < times.size() && position >= 0; ct++ )
			{
				final int place = timeItems.get( ct ).indexOf( location.getDimensionValue( matrix.getAxisOf( times.get( ct ) ) ) );
				position = place < 0 ? -1 : position * timeItems.get( ct ).size() + place;
			}
			if( position < 0 )
				continue;
			timePositions.add( position );
			otherItems.add( others.stream().mapToInt( c -> location.getDimensionValue( matrix.getAxisOf( c ) ) ).toArray() );
			values.add( QInternalValueFactory.cInstance.createValue( value ) );
		}
	}

	/**
	 * Writes the noted values into the matrix's present layout; positions past its end and cells of
	 * categories it no longer has are dropped.
	 */
	void copyData()
	{
		final List<QInternalCategory> times = timeCategories();
		final List<List<Integer>> timeItems = times.stream().map( DataMapper::timeItems ).collect( Collectors.toList() );
		final XCoordinate.Mutable location = XCoordinate.cFactory.createMutable( matrix.getArity() );
		for( int index = 0; index < values.size(); index++ )
		{
			location.setAllDimensions( 0 );
			int position = timePositions.get( index );
			for( int ct = times.size() - 1; ct >= 0; ct-- )
			{
				final List<Integer> items = timeItems.get( ct );
				location.setDimensionValue( matrix.getAxisOf( times.get( ct ) ), items.isEmpty() ? 0 : items.get( position % items.size() ) );
				position = items.isEmpty() ? 0 : position / items.size();
			}
			boolean placed = position == 0;
			for( int ct = 0; ct < others.size() && placed; ct++ )
			{
				final int axis = matrix.getAxisOf( others.get( ct ) );
				placed = axis >= 0;
				if( placed )
					location.setDimensionValue( axis, otherItems.get( index )[ct] );
			}
			if( placed && matrix.canSetCellValue( location ) )
				matrix.setCellValue( location, values.get( index ) );
		}
	}

	/**
	 * The matrix's time categories from the outermost in.
	 */
	private List<QInternalCategory> timeCategories()
	{
		final TimelineConfiguration timeline = matrix.getTimelineConfiguration();
		if( timeline == null )
			return new ArrayList<>();
		return Stream.of( timeline.getConfigurations() )
			.filter( TimeCategoryConfiguration::isIncludedAsCategory )
			.map( TimeCategoryConfiguration::getCache )
			.filter( c -> c != null && matrix.getAxisOf( c ) >= 0 )
			.collect( Collectors.toList() );
	}

	/**
	 * The item indexes of the category's time items, without its summary items.
	 */
	private static List<Integer> timeItems( final QInternalCategory category )
	{
		final List<Integer> items = new ArrayList<>();
		for( int ct = 0; ct < category.getItemCount(); ct++ )
		{
			if( !category.getItemAt( ct ).isSummaryItem() )
				items.add( ct );
		}
		return items;
	}
}
