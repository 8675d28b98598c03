package com.sytalin.aggregation.core.internal.matrix;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.property.XAnonymousProperty;

/**
 * An item holding its summarized field in a property.
 */
public class DataItem implements QDataItem
{
	static final XAnonymousProperty<SummarizedField> cFieldProperty = XAnonymousProperty.cFactory.get( "summarizedField", SummarizedField.class );

	private final QItem item;

	DataItem( final QItem item )
	{
		this.item = item;
	}

	/**
	 * @return the item as a data item, or null when it is not one
	 */
	static DataItem of( final QItem item )
	{
		return item.get( cFieldProperty ) != null ? new DataItem( item ) : null;
	}

	public QItem getItem()
	{
		return item;
	}

	public SummarizedField getField()
	{
		return item.get( cFieldProperty );
	}

	public boolean canSetField()
	{
		return item.getCategory() == null || item.getCategory().getMatrices().isEmpty() || AggregationMatrix.get( item.getCategory().getMatrices().get( 0 ) ).canModifyAggregation();
	}

	/**
	 * Shows the new summarizer in the item's descriptor and updates the matrix.
	 */
	public void setField( final SummarizedField field )
	{
		AggregationMatrix.setProperty( item, cFieldProperty, field );
		if( item.canSetDescriptorValue( QDataItemCategory.cSummarizationDescriptor ) )
			item.setDescriptorValue( QDataItemCategory.cSummarizationDescriptor, field.getSummarizer().getLabel( field.getField() ) );
		AggregationMatrix.aggregationDidChange( item.getCategory() );
	}

	@Override
	public boolean equals( final Object object )
	{
		return object instanceof DataItem && ( (DataItem) object ).item == item;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( item );
	}
}
