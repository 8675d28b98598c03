package com.sytalin.aggregation.ui.api;

/**
 * A node of a data source tree that stands for several fields, dragged as all of them.
 */
public interface IProvidesFields
{
	public FieldList getFields();
}
