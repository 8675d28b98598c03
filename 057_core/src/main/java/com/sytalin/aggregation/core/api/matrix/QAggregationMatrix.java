package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.util.List;

/**
 * A matrix as an aggregation: its quantized categories get an item for each group of the rows that
 * pass the qualifier, and the cells of its data items the summaries of the groups. Every matrix
 * adapts to one; it is linked to a data source once it has a quantized category or data item.
 */
public interface QAggregationMatrix extends INotifier
{
	/**
	 * Whether the matrix is updated as soon as its aggregation or data changes; unset means yes.
	 */
	public static final XAnonymousProperty<Boolean> cAutoRefreshProperty = XAnonymousProperty.cFactory.get( "aggregationAutoRefresh", Boolean.class );

	public static interface Listener extends IListener
	{
		public void needsUpdateDidChange( QAggregationMatrix matrix, boolean newValue );

		public void isUpdatableMayHaveChanged( QAggregationMatrix matrix );

		public void autoUpdateDidChange( QAggregationMatrix matrix, boolean newValue );

		public void qualifierTermDidChange( QAggregationMatrix matrix, XQualifierTerm oldQualifierTerm, XQualifierTerm newQualifierTerm );
	}

	public static class ListenerAdapter implements Listener
	{
		public void needsUpdateDidChange( final QAggregationMatrix matrix, final boolean newValue )
		{
		}

		public void isUpdatableMayHaveChanged( final QAggregationMatrix matrix )
		{
		}

		public void autoUpdateDidChange( final QAggregationMatrix matrix, final boolean newValue )
		{
		}

		public void qualifierTermDidChange( final QAggregationMatrix matrix, final XQualifierTerm oldQualifierTerm, final XQualifierTerm newQualifierTerm )
		{
		}
	}

	public QMatrix getMatrix();

	/**
	 * @return the source of the matrix's quantized and summarized fields, or null when it has none
	 */
	public IAggregatedDataSource getDataSource();

	/**
	 * @return the table the matrix's fields come from, or from which their tables are joined
	 */
	public IAggregationTable getRootTable();

	public QDataItemCategory getDataItemCategory();

	public List<QQuantizedCategory> getQuantizedCategories();

	/**
	 * @return a copy of the rows' condition, or null for all rows
	 */
	public XQualifierTerm getQualifier();

	public void setQualifier( XQualifierTerm qualifier );

	/**
	 * @return whether the field can join the matrix: it comes from the matrix's source and root table,
	 *         or the matrix has none yet
	 */
	public boolean canAddField( IAggregationField field );

	public boolean canModifyAggregation();

	/**
	 * @return whether the matrix is linked to a data source
	 */
	public boolean isUpdatable();

	/**
	 * @return whether it is linked and may be changed
	 */
	public boolean canUpdate();

	/**
	 * @return whether the aggregation or its data changed since the last update
	 */
	public boolean needsUpdate();

	/**
	 * Queries the source and puts the groups in the quantized categories and the summaries in the
	 * cells.
	 */
	public void update();

	public boolean isAutoUpdate();

	public void setAutoUpdate( boolean autoUpdate );

	/**
	 * Leaves the categories, items and values as they are but no longer linked to the source.
	 */
	public void unlink();
}
