package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.internal.matrix.DataItemCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

import java.util.Collections;
import java.util.List;

/**
 * The category of a matrix's data items; each item shows its summarizer in the "Summarization
 * Method" descriptor.
 */
public interface QDataItemCategory
{
	public static class Factory
	{
		/**
		 * @return the matrix's data item category, or null
		 */
		public QDataItemCategory find( final QMatrix matrix )
		{
			return DataItemCategory.find( matrix );
		}

		/**
		 * Makes the category (a new one when null) the data item category for the matrix, with an
		 * item for each field in place of the items it had; the item names are kept clear of the
		 * matrix's node names. The category is then added to the matrix by the caller.
		 */
		public QDataItemCategory create( final QCategory category, final QMatrix matrix, final List<SummarizedField> fields )
		{
			return DataItemCategory.create( category, matrix, fields );
		}

		public QDataItemCategory create( final QCategory category, final QMatrix matrix, final SummarizedField field )
		{
			return create( category, matrix, Collections.singletonList( field ) );
		}
	}

	public static final Factory cFactory = new Factory();

	public static final String cSummarizationDescriptor = "Summarization Method";

	public QCategory getCategory();

	public List<QDataItem> getDataItems();

	public boolean canAddItem();

	public QDataItem addItem( int index, SummarizedField field );

	/**
	 * @return the new data items, from the index on
	 */
	public List<QDataItem> addItems( int index, List<SummarizedField> fields );
}
