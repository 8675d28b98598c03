/*
 * Adapts categories that carry a primary-key columns property into QPrimaryKeyCategory views. The
 * adapter resolves the home matrix from the UUID stored on the category. The view parses the key
 * column list and reads the label column once at construction, while read-only status and key data
 * types are read from the category on each call. Imported means the home matrix has a data-link
 * configuration, and views compare equal when they wrap the same category.
 */
package com.sytalin.datalink.core.internal;

import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datalink.core.iapi.sink.datatable.PrimaryKeyDefinition;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;
import java.util.Set;

/**
 * Adapts Categories to {@link QPrimaryKeyCategory}.
 */
public class PrimaryKeyCategoryAdapter implements IAdapter
{

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.adaptable.IAdapter#getAllInterfaces(java.lang.Object)
	 */
	public Set<Class<?>> getAllInterfaces(Object aObject)
	{
		// Checks any QCategory, while adapt also needs a QInternalCategory with a model, so an
		// advertised interface may still adapt to null.
		Set<Class<?>> result = CollectionUtilities.createHashSet();
		if (aObject instanceof QCategory)
		{
			QCategory category = (QCategory) aObject;
			if (category.get(DataTableKeys.cPrimaryKeyColumnsProperty) != null)
			{
				result.add(QPrimaryKeyCategory.class);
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
		// Exact class match, unlike the foreign key adapter, so requests for subtypes of
		// QPrimaryKeyCategory get null.
		if (aInterface == QPrimaryKeyCategory.class && aObject instanceof QInternalCategory)
		{
			QInternalCategory category = (QInternalCategory) aObject;
			if (category.getModel() != null && category.get(DataTableKeys.cPrimaryKeyColumnsProperty) != null)
			{
				String uuid = category.get(DataTableKeys.cHomeMatrixProperty);
				// The view is built whatever this lookup yields; isImported and isPrimaryKeyIn
				// both handle a null home matrix.
				QMatrix matrix = category.getModel().getMatrixByUUID(uuid);
				return aInterface.cast(new PrimaryKeyCategory(matrix, category));
			}
		}		
		return null;
	}
	
	protected static class PrimaryKeyCategory implements QPrimaryKeyCategory
	{
		private QMatrix matrix;
		private QInternalCategory category;
		private List<String> keyColumns;
		private String keyLabelColumn;

		PrimaryKeyCategory(QMatrix aMatrix, QInternalCategory aCategory)
		{
			matrix = aMatrix;
			category = aCategory;
			// The column list is fixed here, so later edits to the property are not seen by this
			// view; ForeignKeyItem only accepts views whose list has exactly one entry.
			keyColumns = StringUtilities.parse(category.get(DataTableKeys.cPrimaryKeyColumnsProperty), ","); //$NON-NLS-1$
			keyLabelColumn = category.get(DataTableKeys.cPrimaryKeyLabelProperty);
		}
		
		public QCategory getCategory()
		{
			return category;
		}

		public QMatrix getTargetMatrix()
		{
			return matrix;
		}

		public List<String> getPrimaryKeyColumnNames()
		{
			return keyColumns;
		}

		public String getPrimaryLabelColumnName()
		{
			return keyLabelColumn;
		}

		public List<DataType> getPrimaryKeyDataTypes()
		{
			return PrimaryKeyDefinition.getDataTypes(category.get(DataTableKeys.cPrimaryKeyTypesProperty));
		}

		public boolean isImported()
		{
			// False as well when the category has no home matrix.
			return matrix != null && matrix.get(QDataLink.cDataLinkConfigurationProperty) != null;
		}

		public boolean isPrimaryKeyIn(QMatrix aMatrix)
		{
			// Identity comparison, so only the exact home matrix instance counts, and a null
			// argument never matches.
			return aMatrix != null && aMatrix == matrix;
		}

		public boolean canChangeItems()
		{
			// A missing property counts as writable; only an explicit true makes the category
			// read-only, which the permissions manager turns into refusal of item creation and
			// deletion.
			Boolean b = category.get(DataTableKeys.cPrimaryKeyReadOnlyProperty);
			if (b != null && b)
			{
				return false;
			}
			return true;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Uses only the category, matching equals, so views from separate adapt calls for one
			// category are equal.
			result = prime * result + ((category == null) ? 0 : category.hashCode());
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
			final PrimaryKeyCategory other = (PrimaryKeyCategory) aObj;
			if (category == null)
			{
				if (other.category != null)
				{
					return false;
				}
			}
			else if (!category.equals(other.category))
			{
				return false;
			}
			return true;
		}
		
		
	}

}
