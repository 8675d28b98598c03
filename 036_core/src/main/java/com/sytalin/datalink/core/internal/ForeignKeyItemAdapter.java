/*
 * Adapts engine items to foreign-key items. An item qualifies when its foreign key property is
 * set, and it is then wrapped in a ForeignKeyItem whose referenced primary key category is looked
 * up once, at construction, from the UUID stored in that property. Setting a category writes its
 * UUID back, or the marker "NONE" when cleared, so the property stays non-null and the item keeps
 * adapting. A category may be set only when every matrix of the item's category allows value edits
 * on the item's slice and input-constraint changes.
 */
package com.sytalin.datalink.core.internal;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataSinkUtilities;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.Set;

/**
 * An adapter from {@link QItem} to {@link QForeignKeyItem}.
 */
public class ForeignKeyItemAdapter implements IAdapter
{

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.adaptable.IAdapter#getAllInterfaces(java.lang.Object)
	 */
	 public Set<Class<?>> getAllInterfaces(Object aObject)
	 {
	 	// Empty for non-items and for items without a foreign key property, so no interface is
	 	// advertised for them.
	 	Set<Class<?>> result = CollectionUtilities.createHashSet();
	 	if (aObject instanceof QItem)
	 	{
	 		QItem item = (QItem)aObject;
	 		String value = item.get(DataTableKeys.cForeignKeyProperty);
	 		if (value != null)
	 		{
	 			result.add(QForeignKeyItem.class);
	 		}
	 	}
	 	return result;
	 }

	/* (non-Javadoc)
	 * @param <T> 
	 * @see com.dornelix.general.core.api.adaptable.IAdapter#adapt(java.lang.Object, java.lang.Class)
	 */
	public <T> T adapt(Object aObject, Class<T> aInterface)
	{
		// Accepts QForeignKeyItem or a subtype of it as the requested interface; returning null
		// tells the caller the object cannot adapt.
		if (aObject instanceof QItem && QForeignKeyItem.class.isAssignableFrom(aInterface))
		{
			QItem item = (QItem) aObject;
			String value = item.get(DataTableKeys.cForeignKeyProperty);
	 		if (value != null)
	 		{
	 			return aInterface.cast(new ForeignKeyItem(item));
	 		}
	 	}
		return null;
	}
	
	/**
	 * The actual foreign key item implementation.
	 */
	protected static class ForeignKeyItem implements QForeignKeyItem
	{

		/**
		 * @param aItem the underlying item
		 */
		public ForeignKeyItem(QItem aItem)
		{
			item = aItem;
			// Items with no category, or whose category has no model, keep a null
			// foreignKeyCategory until one is set.
			if (aItem.getCategory() != null)
			{
				QModel model = aItem.getCategory().getModel();
				String uuid = aItem.get(DataTableKeys.cForeignKeyProperty);
				if (model != null)
				{
					// The lookup runs only here, so changes to the property made outside
					// setForeignKeyCategory are not reflected by getForeignKeyCategory.
					foreignKeyCategory = DataSinkUtilities.getPrimaryKey(model, uuid);
				}
			}
		}
		
		/**
		 * The underlying item
		 */
		private final QItem item;
		
		/**
		 * The foreign key category
		 */
		QPrimaryKeyCategory foreignKeyCategory;
		
		/* (non-Javadoc)
		 * @see com.sytalin.datalink.core.api.QForeignKeyItem#getItem()
		 */
		public QItem getItem()
		{
			return this.item;
		}

		/* (non-Javadoc)
		 * @see com.sytalin.datalink.core.api.QForeignKeyItem#getForeignKeyCategory()
		 */
		public QPrimaryKeyCategory getForeignKeyCategory()
		{
			return this.foreignKeyCategory;
		}

		/* (non-Javadoc)
		 * @see com.sytalin.datalink.core.api.QForeignKeyItem#setForeignKeyCategory(com.sytalin.datalink.core.api.QPrimaryKeyCategory)
		 */
		public void setForeignKeyCategory(QPrimaryKeyCategory aCategory)
		{
			// Only single-column primary keys can be referenced; a category with two key columns
			// raises OperationFailedException before the field or property changes.
			if (aCategory != null && aCategory.getPrimaryKeyColumnNames().size() != 1)
			{
				throw new OperationFailedException(Messages.getString("ForeignKeyItemAdapter_BadPrimaryKeyAssignment"));//$NON-NLS-1$
			}
			this.foreignKeyCategory = aCategory;
			if (this.foreignKeyCategory != null)
			{
				item.set(DataTableKeys.cForeignKeyProperty, foreignKeyCategory.getCategory().getUUID());
			}
			else
			{
				// Clearing writes a marker rather than null, so the property stays non-null and
				// adapt still returns a wrapper for this item.
				item.set(DataTableKeys.cForeignKeyProperty, "NONE"); //$NON-NLS-1$
			}
		}

		/* (non-Javadoc)
		 * @see com.sytalin.datalink.core.api.QForeignKeyItem#canSetForeignKeyCategory()
		 */
		public boolean canSetForeignKeyCategory() 
		{
			if (item.getCategory() == null)
			{
				return false;
			}
			// One refusal from any matrix returns false; a category with no matrices lets the
			// foreign key be set.
			for (Object o : item.getCategory().getMatrices())
			{
				QMatrix m = (QMatrix)o;
				XRange range = createRange(m);
				if (!m.canSetValues(Collections.singletonList(range)))
				{
					return false;
				}
				if (!QMatrix.cCanSetInputConstraints.checkPermission(m, null))
                {
                    return false;
                }
			}	
			return true;
		}

		/**
		 * Create the XRange covering this item in the given matrix.
		 * @param aMatrix the matrix
		 */
		protected XRange createRange(QMatrix aMatrix)
		{
			// Starts from the full range and narrows the axis holding the item's category to its
			// index, e.g. item index 3 gives that axis 3..3 while the other axes stay full.
			XRange.Mutable r = aMatrix.getFullRange();
			r.setRange(aMatrix.getAxisOf(item.getCategory()), item.getItemIndex(), item.getItemIndex());
			return r;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Uses only the wrapped item, matching equals, so two wrappers of one item are equal
			// even if their cached categories differ.
			result = prime * result + ((item == null) ? 0 : item.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object aObj)
		{
			if (this == aObj)
			{
				return true;
			}
			if (aObj == null)
			{
				return false;
			}
			if (getClass() != aObj.getClass())
			{
				return false;
			}
			final ForeignKeyItem other = (ForeignKeyItem) aObj;
			if (item == null)
			{
				if (other.item != null)
				{
					return false;
				}
			}
			else if (!item.equals(other.item))
			{
				return false;
			}
			return true;
		}
	}
}
