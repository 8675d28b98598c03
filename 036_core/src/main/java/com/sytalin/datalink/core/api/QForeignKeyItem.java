/*
 * Wraps a QItem, gets and sets its primary-key category, and reports whether setting it is
 * allowed.
 */
package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QItem;

public interface QForeignKeyItem {

	public abstract QPrimaryKeyCategory getForeignKeyCategory();

	public abstract void setForeignKeyCategory(QPrimaryKeyCategory category);

	public abstract boolean canSetForeignKeyCategory();
	
	public abstract QItem getItem();

}
