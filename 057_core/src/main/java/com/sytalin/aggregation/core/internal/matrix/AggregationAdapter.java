/*
 * Adapts engine objects to aggregation views: a matrix to its aggregation, a category to a
 * quantized or data item category, and an item to a data item. adapt gives null when the input
 * does not match the requested type, or otherwise whatever the matching of or get call returns.
 * getAllInterfaces reports at most one interface and tests for quantized categories before data
 * item categories.
 */
package com.sytalin.aggregation.core.internal.matrix;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.adaptable.IAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Matrices to their aggregation, categories to quantized and data item categories, items to data
 * items; registered under com.dornelix.general.core.adapters.
 */
public class AggregationAdapter implements IAdapter
{
	public <T> T adapt( final Object input, final Class<T> type )
	{
		Object adapted = null;
		// The type is matched by identity, so asking for a supertype of these interfaces gives
		// null.
		if( type == QAggregationMatrix.class && input instanceof QInternalMatrix )
			adapted = AggregationMatrix.get( (QInternalMatrix) input );
		else if( type == QQuantizedCategory.class && input instanceof QCategory )
			adapted = QuantizedCategory.of( (QCategory) input );
		else if( type == QDataItemCategory.class && input instanceof QCategory )
			adapted = DataItemCategory.of( (QCategory) input );
		else if( type == QDataItem.class && input instanceof QItem )
			adapted = DataItem.of( (QItem) input );
		// Casting null gives null, so an input that cannot be adapted yields null instead of
		// failing.
		return type.cast( adapted );
	}

	public Set<Class<?>> getAllInterfaces( final Object input )
	{
		final Set<Class<?>> interfaces = new HashSet<Class<?>>();
		// Because this is an else-if chain, a category that would adapt both ways reports only
		// QQuantizedCategory.
		if( input instanceof QInternalMatrix )
			interfaces.add( QAggregationMatrix.class );
		else if( input instanceof QCategory && QuantizedCategory.of( (QCategory) input ) != null )
			interfaces.add( QQuantizedCategory.class );
		else if( input instanceof QCategory && DataItemCategory.of( (QCategory) input ) != null )
			interfaces.add( QDataItemCategory.class );
		else if( input instanceof QItem && DataItem.of( (QItem) input ) != null )
			interfaces.add( QDataItem.class );
		return interfaces;
	}
}
