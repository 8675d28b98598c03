/*
 * Wraps an engine category that a Boolean property marks as holding the data items, each an item
 * that holds a summarized field. of and find recognize a marked category, and create marks one,
 * either given or new. create then gives it the summarization descriptor, appends an item per
 * field and removes the items it had before. addItems creates each item, gives it a unique name,
 * stores its field and descriptor label, and reports one aggregation change for the whole batch.
 * Two wrappers are equal when they wrap the same category object, whatever matrix they were given.
 */
package com.sytalin.aggregation.core.internal.matrix;

import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A category marked by a property as the one of the data items.
 */
public class DataItemCategory implements QDataItemCategory
{
	/**
	 * Only Boolean.TRUE marks a category; a null or FALSE value means it is not the data item
	 * category.
	 */
	static final XAnonymousProperty<Boolean> cMarkerProperty = XAnonymousProperty.cFactory.get( "aggregationDataItems", Boolean.class );

	private final QInternalCategory category;
	/**
	 * Null when wrapped through of; legalName then uses the category's first matrix, if it has
	 * one.
	 */
	private final QMatrix matrix;

	private DataItemCategory( final QInternalCategory category, final QMatrix matrix )
	{
		this.category = category;
		this.matrix = matrix;
	}

	/**
	 * @return the category as the data item category, or null when it is not one
	 */
	static DataItemCategory of( final QCategory category )
	{
		return Boolean.TRUE.equals( category.get( cMarkerProperty ) ) ? new DataItemCategory( (QInternalCategory) category, null ) : null;
	}

	public static QDataItemCategory find( final QMatrix matrix )
	{
		for( final QCategory category : matrix.getCategories() )
		{
			// The first marked category in the matrix's order wins; any later marked ones are
			// ignored.
			if( Boolean.TRUE.equals( category.get( cMarkerProperty ) ) )
				return new DataItemCategory( (QInternalCategory) category, matrix );
		}
		return null;
	}

	public static QDataItemCategory create( final QCategory category, final QMatrix matrix, final List<SummarizedField> fields )
	{
		final QInternalCategory target = category != null ? (QInternalCategory) category : QInternalCategory.cFactory.create( Messages.getString( "DataItemCategory_Name" ) );
		// The old items are copied before new ones are added, so they can be removed afterwards
		// without changing the list being walked. While they still exist their names count in
		// legalName.
		final List<QItem> old = new ArrayList<QItem>( target.getItems() );
		AggregationMatrix.setProperty( target, cMarkerProperty, Boolean.TRUE );
		if( !target.getDescriptors().contains( cSummarizationDescriptor ) )
			target.addDescriptor( cSummarizationDescriptor );
		final DataItemCategory created = new DataItemCategory( target, matrix );
		// Appending after the existing items, then removing them, leaves only the new ones: with 2
		// old items and 3 fields, the new items go to indexes 2 to 4 and end at 0 to 2.
		created.addItems( target.getItemCount(), fields );
		for( final QItem item : old )
			target.removeChildNode( item );
		return created;
	}

	public QCategory getCategory()
	{
		return category;
	}

	public List<QDataItem> getDataItems()
	{
		final List<QDataItem> items = new ArrayList<QDataItem>();
		for( final QInternalItem item : category.getItems() )
		{
			final DataItem dataItem = DataItem.of( item );
			if( dataItem != null )
				items.add( dataItem );
		}
		return items;
	}

	public boolean canAddItem()
	{
		return category.canAddChildItem();
	}

	public QDataItem addItem( final int index, final SummarizedField field )
	{
		return addItems( index, List.of( field ) ).get( 0 );
	}

	/**
	 * Each item is named after its field, with a number after the name when a node of the matrix
	 * or the category has that name already.
	 */
	public List<QDataItem> addItems( final int index, final List<SummarizedField> fields )
	{
		final List<QDataItem> added = new ArrayList<QDataItem>();
		for( int i = 0; i < fields.size(); i++ )
		{
			final SummarizedField field = fields.get( i );
			// index + i keeps the fields in the given order from index on.
			final QInternalItem item = (QInternalItem) category.createChildItems( index + i, 1 ).get( 0 );
			item.forceName( legalName( field.getField().getLabel(), item ) );
			AggregationMatrix.setProperty( item, DataItem.cFieldProperty, field );
			item.setDescriptorValue( cSummarizationDescriptor, field.getSummarizer().getLabel( field.getField() ) );
			added.add( new DataItem( item ) );
		}
		// Reported once, after all items are set up.
		AggregationMatrix.aggregationDidChange( category );
		return added;
	}

	private String legalName( final String label, final QInternalItem item )
	{
		final QMatrix owner = matrix != null ? matrix : category.getMatrices().isEmpty() ? null : category.getMatrices().get( 0 );
		String name = label;
		// The first free name wins: if "Sales" is taken the item tries "Sales 1", then "Sales 2",
		// and so on.
		for( int ct = 1; taken( owner, name, item ); ct++ )
			name = label + " " + ct;
		return name;
	}

	private boolean taken( final QMatrix owner, final String name, final QInternalItem item )
	{
		for( final QInternalItem other : category.getItems() )
		{
			// The item being named is skipped, so it never clashes with itself.
			if( other != item && name.equals( other.getName() ) )
				return true;
		}
		return owner != null && !( (QInternalMatrix) owner ).nodesNamed( name ).isEmpty();
	}

	@Override
	public boolean equals( final Object object )
	{
		return object instanceof DataItemCategory && ( (DataItemCategory) object ).category == category;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( category );
	}
}
