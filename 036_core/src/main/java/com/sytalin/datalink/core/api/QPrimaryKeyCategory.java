package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

/**
 * QForeignKeyItem.getForeignKeyCategory returns this type, which links an item to a keyed
 * category.
 */
public interface QPrimaryKeyCategory {

	public abstract QCategory getCategory();

	public abstract QMatrix getTargetMatrix();

	public abstract boolean canChangeItems();
	
	public List<String> getPrimaryKeyColumnNames();
	public List<DataType> getPrimaryKeyDataTypes();
	public String getPrimaryLabelColumnName();

	/**
	 * True when the key was made by a data link import: its home matrix is filled by a data link.
	 */
	public boolean isImported();

	/**
	 * True when the given matrix is the home matrix of the key.
	 */
	public boolean isPrimaryKeyIn(QMatrix matrix);

}
