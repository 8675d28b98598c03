/*
 * One column of a push target: display name, table column name, data type, inclusion and
 * nullability, validity messages, and whether it can be used in a WHERE clause.
 */
package com.sytalin.datapush.core.api;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

public interface QDataPushColumn extends SubxPublicCloneable {

	String getName();
	
	DataType getDataType();
	
	void setDataType(DataType type);

	String getColumnName();
	
	void setColumnName(String string);
	
	List<String> getValidityMessages();
	
	boolean isIncluded();
	
	void setIncluded(boolean flag);
	
	void setIsNullable(boolean flag);
	
	boolean isNullable();

	boolean canUseInWhereClause();
	
	QDataPushColumn clone();

}
