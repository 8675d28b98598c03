/*
 * Captures, for one cell of an aggregation matrix, the data item under that cell and the accepted
 * quantized item on each quantized axis. It also keeps the root table, the data item category, the
 * quantized categories and the qualifier read from the matrix. getState is the only way to build
 * one, and it returns null whenever the cell cannot be mapped. The field lists and the calculated
 * qualifier are not set by getState; callers fill them in afterwards through the setters.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.Map;

/**
 * This class contains state needed to generate drilldown statements.
 */
public class DrilldownState {
	protected QDataItemCategory dataItemCategory;
	protected List<QQuantizedCategory> quantizedCategories;
	protected QDataItem selectedDataItem;
	protected XQualifierTerm qualifier;
	/**
	 * Keyed by the quantized category that owns an axis, holding the item at the coordinate on
	 * that axis; axes without a quantized category add nothing here.
	 */
	protected Map<QQuantizedCategory, QInternalItem> quantizedItems;
	protected IAggregationTable table;
	protected List<QuantizedField> quantizedFields;
	protected List<SummarizedField> dataFields;
	protected XQualifierTerm calculatedQualifier;

	/**
	 * Private so callers must use getState, which hands out only states that passed every axis
	 * check.
	 */
	private DrilldownState() {
		// force creation via static method
	}

	public QDataItemCategory getDataItemCategory() {
		return dataItemCategory;
	}

	public List<QQuantizedCategory> getQuantizedCategories() {
		return quantizedCategories;
	}

	public QDataItem getSelectedDataItem() {
		return selectedDataItem;
	}

	public XQualifierTerm getQualifier() {
		return qualifier;
	}

	public Map<QQuantizedCategory, QInternalItem> getQuantizedItems() {
		return quantizedItems;
	}

	public IAggregationTable getTable() {
		return table;
	}

	/**
	 * Returns null when the root table or its row field is missing, when there is no data item
	 * category, or when any axis rejects the cell; otherwise it returns a state with
	 * selectedDataItem set.
	 */
	public static DrilldownState getState(QInternalMatrix matrix,
			XCoordinate coordinate) {
		QAggregationMatrix aggMatrix = matrix.getInterface(QAggregationMatrix.class);
		if (aggMatrix.getRootTable() == null
				|| aggMatrix.getRootTable().getRowField() == null) {
			return null;
		} else {
			QDataItemCategory dic = aggMatrix.getDataItemCategory();
			if (dic == null)
				return null;
			
			DrilldownState state = new DrilldownState();
			state.table = aggMatrix.getRootTable();
			state.dataItemCategory = dic;
			state.quantizedItems = CollectionUtilities.createHashMap();
			state.selectedDataItem = null;
			state.quantizedCategories = aggMatrix.getQuantizedCategories();
			state.qualifier = aggMatrix.getQualifier();

			// Each axis number selects both a category of the matrix and the coordinate's index
			// into that category's items.
			for (int axis = 0; axis < matrix.getCategories().size(); axis++) {
				QInternalCategory cat = matrix.getCategoryAt(axis);
				int index = coordinate.getDimensionValue(axis);
				QInternalItem item = cat.getItemAt(index);

				// Categories are matched by reference, so the data item axis is the one whose
				// category object is the very same instance.
				if( dic.getCategory() == cat ) {
					for( QDataItem di : dic.getDataItems() ) {
						// There is no break here, so if several data items wrap the same item, the
						// last one in the list is selected.
						if( di.getItem() == item ) {
							state.selectedDataItem = di;
						}
					}
				} else {
					boolean found = false;
					// Because of the break, only the first quantized category on this axis is
					// consulted, and a rejected item makes the whole cell invalid.
					for( QQuantizedCategory qc : state.quantizedCategories ) {
						if( qc.getCategory() == cat ) {
							if( qc.isQuantizedItem(item) ) {
								found = true;
								state.quantizedItems.put(qc, item);
							} else {
								return null;
							}
							break;
						}						
					}
					// Other categories are only allowed at their first item
					if( !found && item.getItemIndex() > 0 )
						return null;
				}
			}
			
			// Covers the case where the coordinate's item on the data item axis matches no data
			// item.
			if( state.selectedDataItem == null )
				return null;

			return state;
		}
	}

	public List<QuantizedField> getQuantizedFields() {
		return quantizedFields;
	}

	public void setQuantizedFields(List<QuantizedField> quantizedFields) {
		this.quantizedFields = quantizedFields;
	}

	public List<SummarizedField> getDataFields() {
		return dataFields;
	}

	public void setDataFields(List<SummarizedField> dataFields) {
		this.dataFields = dataFields;
	}

	public XQualifierTerm getCalculatedQualifier() {
		return calculatedQualifier;
	}

	public void setCalculatedQualifier(XQualifierTerm calculatedQualifier) {
		this.calculatedQualifier = calculatedQualifier;
	}
}
