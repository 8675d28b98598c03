package com.dornelix.general.data.core.api;

/**
 * A datasource field
 *  
 ************************************************************************/
public interface IField {

	/** Returns the name of the field */
	public String getName();

	/** Returns the label of the field */
	public String getLabel();

	/** Returns the data type of the field */
	public DataType getType();
}
