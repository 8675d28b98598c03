package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.engine.api.QItem;

/**
 * An item whose cells get the summaries of a summarized field.
 */
public interface QDataItem
{
	public QItem getItem();

	public SummarizedField getField();

	public boolean canSetField();

	public void setField( SummarizedField field );
}
