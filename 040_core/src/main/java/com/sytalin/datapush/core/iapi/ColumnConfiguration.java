/*
 * A push column for matrix data, optionally tied to a model node whose name serves as its display
 * name; without a node, the column name is used instead.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.data.core.api.DataType;

public class ColumnConfiguration extends AbstractDataPushColumn {

	public static IFactory<ColumnConfiguration> cFactory = GenericFactory.create(ColumnConfiguration.class);
		
	// May be null; the column name is then used as the name.
	QNode       node;

	public ColumnConfiguration() {
		super();
	}
	
	public ColumnConfiguration( String name, DataType dataType, QNode node ) {
		super( name, dataType );
		this.node = node;
	}
	
	@Override
	public String getName() { return node != null ? node.getName() : columnName; } 
	
	@Override
	public boolean canUseInWhereClause() {
		// Always false, unlike Constant or Prompt custom fields.
		return false;
	}
	
	@Override
	public ColumnConfiguration clone() {
		return (ColumnConfiguration)super.clone();
	}
	
}
