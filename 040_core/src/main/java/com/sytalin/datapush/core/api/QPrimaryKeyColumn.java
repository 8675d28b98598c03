/*
 * A push column that can also report whether it is a key column.
 */
package com.sytalin.datapush.core.api;

public interface QPrimaryKeyColumn extends QDataPushColumn {
	
	boolean isKey();
	
}
