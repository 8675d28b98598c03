package com.sytalin.aggregation.core.internal.matrix;

import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A category holding its quantized field in a property; each of its group items holds its group.
 */
public class QuantizedCategory implements QQuantizedCategory
{
	static final XAnonymousProperty<QuantizedField> cFieldProperty = XAnonymousProperty.cFactory.get( "quantizedField", QuantizedField.class );
	static final XAnonymousProperty<Object> cValueProperty = XAnonymousProperty.cFactory.get( "quantizedValue", Object.class );

	private final QInternalCategory category;

	private QuantizedCategory( final QInternalCategory category )
	{
		this.category = category;
	}

	/**
	 * @return the category as a quantized category, or null when it is not one
	 */
	static QuantizedCategory of( final QCategory category )
	{
		return category.get( cFieldProperty ) != null ? new QuantizedCategory( (QInternalCategory) category ) : null;
	}

	public static QQuantizedCategory create( final QuantizedField field )
	{
		final QInternalCategory category = QInternalCategory.cFactory.create( field.getField().getLabel() );
		category.set( cFieldProperty, field );
		return new QuantizedCategory( category );
	}

	public QCategory getCategory()
	{
		return category;
	}

	public QuantizedField getQuantizedField()
	{
		return category.get( cFieldProperty );
	}

	public boolean canSetQuantizedField()
	{
		return category.getMatrices().isEmpty() || AggregationMatrix.get( category.getMatrices().get( 0 ) ).canModifyAggregation();
	}

	public void setQuantizedField( final QuantizedField field )
	{
		AggregationMatrix.setProperty( category, cFieldProperty, field );
		AggregationMatrix.aggregationDidChange( category );
	}

	public boolean isQuantizedItem( final QItem item )
	{
		return item.get( cValueProperty ) != null;
	}

	public Object getQuantizedItemValue( final QItem item )
	{
		return item.get( cValueProperty );
	}

	public boolean canUpdate()
	{
		return !category.getMatrices().isEmpty() && AggregationMatrix.get( category.getMatrices().get( 0 ) ).canUpdate();
	}

	public void update()
	{
		for( final QMatrix matrix : category.getMatrices() )
			AggregationMatrix.get( matrix ).update();
	}

	/**
	 * Gives the category an item for each group, in order and named by the quantizer, keeping the
	 * items of groups it had: items of groups no longer there go, and so do other items but totals;
	 * the last item left, with no group, stays as a plain item. With auto-summarize a total comes
	 * last.
	 *
	 * @param groups the groups, cNullItemMarkerValue for the rows with no value
	 * @return the index of each group's item
	 */
	Map<Object,Integer> setGroups( final List<Object> groups )
	{
		final QuantizedField field = getQuantizedField();
		final Set<Object> wanted = new HashSet<Object>( groups );
		final Map<Object,QInternalItem> items = new HashMap<Object,QInternalItem>();
		for( final QInternalItem item : category.getItems() )
		{
			if( wanted.contains( item.get( cValueProperty ) ) )
				items.put( item.get( cValueProperty ), item );
		}
		for( final Object group : groups )
		{
			final String name = field.getQuantizer().getName( cNullItemMarkerValue.equals( group ) ? null : group );
			QInternalItem item = items.get( group );
			if( item == null )
			{
				item = (QInternalItem) category.createChildItems( category.getChildCount(), 1 ).get( 0 );
				AggregationMatrix.setProperty( item, cValueProperty, group );
				items.put( group, item );
			}
			if( !name.equals( item.getName() ) )
				item.forceName( name );
		}
		for( final QInternalItem item : new ArrayList<QInternalItem>( category.getItems() ) )
		{
			final boolean total = item.isSummaryItem();
			if( !items.containsValue( item ) && ( !total || !field.isAutoSummarize() ) )
			{
				if( category.getItemCount() > 1 )
					category.removeChildNode( item );
				else
					AggregationMatrix.setProperty( item, cValueProperty, null );
			}
		}
		for( int i = 0; i < groups.size(); i++ )
		{
			final QInternalItem item = items.get( groups.get( i ) );
			if( item.getChildIndex() != i )
				category.moveNode( item, i );
		}
		if( field.isAutoSummarize() && !category.getItems().stream().anyMatch( QInternalItem::isSummaryItem ) && category.canCreateSummaryItem() )
			category.createSummaryItem( SummaryType.cSumSummary );
		final Map<Object,Integer> indexes = new HashMap<Object,Integer>();
		for( final Map.Entry<Object,QInternalItem> entry : items.entrySet() )
			indexes.put( entry.getKey(), entry.getValue().getItemIndex() );
		return indexes;
	}

	@Override
	public boolean equals( final Object object )
	{
		return object instanceof QuantizedCategory && ( (QuantizedCategory) object ).category == category;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( category );
	}
}
