/*
 * Adapts an IAggregationTable to IProvidesFields, and only that pair: adapt returns null for any
 * other type or input. getAllInterfaces lists IProvidesFields for tables and nothing for anything
 * else. The adapter returns a lambda that reads the table each time getFields is called.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.api.IProvidesFields;
import com.dornelix.general.core.api.adaptable.IAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Lets a table be dragged from the data source tree as all its fields but the row field.
 */
public class TableFieldsAdapter implements IAdapter
{
	public <T> T adapt( final Object input, final Class<T> type )
	{
		if( type != IProvidesFields.class || !( input instanceof IAggregationTable ) )
			return null;
		final IAggregationTable table = (IAggregationTable) input;
		// The list is rebuilt from getAvailableFields on every call, so it follows later changes
		// to the table.
		return type.cast( (IProvidesFields) () -> {
			final List<IAggregationField> fields = new ArrayList<IAggregationField>();
			for( final IAggregationField field : table.getAvailableFields() )
			{
				// Row fields are skipped, and the other fields keep their order.
				if( !( field instanceof IAggregationRowField ) )
					fields.add( field );
			}
			return new FieldList( fields );
		} );
	}

	public Set<Class<?>> getAllInterfaces( final Object input )
	{
		return input instanceof IAggregationTable ? Collections.<Class<?>>singleton( IProvidesFields.class ) : Collections.<Class<?>>emptySet();
	}
}
