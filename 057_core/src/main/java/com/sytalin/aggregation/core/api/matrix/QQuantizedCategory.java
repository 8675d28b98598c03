package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.internal.matrix.QuantizedCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;

/**
 * A category with an item for each group of a quantized field.
 */
public interface QQuantizedCategory
{
	public static class Factory
	{
		/**
		 * @return a new category named after the field, its items made at the next update of the
		 *         matrix it joins
		 */
		public QQuantizedCategory create( final QuantizedField field )
		{
			return QuantizedCategory.create( field );
		}
	}

	public static final Factory cFactory = new Factory();

	/**
	 * The value of the item of the rows with no value.
	 */
	public static final String cNullItemMarkerValue = "\uE000null";

	public QCategory getCategory();

	public QuantizedField getQuantizedField();

	public boolean canSetQuantizedField();

	public void setQuantizedField( QuantizedField field );

	/**
	 * @return whether the item stands for a group (and is not, say, a total)
	 */
	public boolean isQuantizedItem( QItem item );

	/**
	 * @return the group of the item, cNullItemMarkerValue for the rows with no value, or null for an
	 *         item that is not a group
	 */
	public Object getQuantizedItemValue( QItem item );

	public boolean canUpdate();

	/**
	 * Updates the matrix of the category.
	 */
	public void update();
}
