package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.ValueParser;
import com.sytalin.datalink.core.iapi.sink.datatable.ImportColumn.Type;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.IHasColumnMetaData;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.XColumnData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This data sink can be used to integrate data into a model
 * from a two-dimensional data source.
 */
public class DataTableDataSink
implements ITwoDimensionalDataSink {

	private static final String cUseDataItemCategoryKey = "useDataItemCategory";
	private static final String cSynchronizeItemsKey = "synchronizeKeys";
	
	private static final String cDefaultDataItemCategoryName = Messages
			.getString("DataTableDataSink_DefaultItemCategoryName");
	
	private final DataTableSinkFactory factory;
	
	private boolean useDataItemCategory = true;
	private boolean synchronizeKeys = true;
	private transient QInternalModel model;
	
	private transient QInternalMatrix targetMatrix;
	private transient String newMatrixName = Messages.getString("DataTableDataSink_DefaultMatrixName");
	private transient ITwoDimensionalData data;

	private transient QInternalCategory dataItemCategory;
	
	private transient QInternalCategory rowCategory;
	private transient ImportColumn[] columns;
	
	private transient PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition();	
	private transient Map<ImportColumn, ForeignKeyDefinition> foreignKeys = 
		CollectionUtilities.createHashMap();
	private transient Map<ImportColumn, QInternalItem> dataItems = 
		CollectionUtilities.createHashMap();
	private transient Set<String> skipList = CollectionUtilities.createHashSet();
	private transient Map<String,QInternalItem> pkItemMap = CollectionUtilities.createHashMap();
	
	private transient double rowCount;
	
	private transient boolean updating = false;

	/**
	 * The column settings of a saved link, applied by column name whenever the columns are built.
	 */
	private transient List<ImportColumn> savedColumns;
	
	/**
	 * Create a new instance of the sink.
	 * @param createdBy the factory which created this sink.
	 * @param model the model to integrate data into.
	 */
	public DataTableDataSink(DataTableSinkFactory createdBy, QModel model) {
		factory = createdBy;
		this.model = (QInternalModel) model;
	}
	
	@Override
	public Map<String, Object> getStateMap(QModel model) {
		// Only the two option flags are persisted.
		Map<String, Object> map = CollectionUtilities.createHashMap();
		map.put(cSynchronizeItemsKey, synchronizeKeys);
		map.put(cUseDataItemCategoryKey, useDataItemCategory);
		return map;
	}

	@Override
	public void setStateMap(Map<String, Object> map, QModel model) {
		this.model = (QInternalModel) model;
		// A missing key leaves the current setting unchanged.
		Boolean value = (Boolean) map.get(cSynchronizeItemsKey);
		if (value != null) {
			synchronizeKeys = value;
		}
		value = (Boolean) map.get(cUseDataItemCategoryKey);
		if (value != null) {
			useDataItemCategory = value;
		}
	}
	
	@Override
	public TwoDimensionalDataSinkFactory getFactory() {
		return factory;
	}
	
	@Override
	public void setTarget(QMatrix table) {
		targetMatrix = (QInternalMatrix) table;
		clear();
		synchronizeWithMatrix();
	}

	@Override
	public QInternalMatrix getTarget() {
		return targetMatrix;
	}

	@Override
	public void setData(ITwoDimensionalData data) {
		if (this.data != data) {
			this.data = data;
			clear();
			if (targetMatrix != null) {
				synchronizeWithMatrix();
			} else {
				synchronizeColumns();
			}
		}
	}

	protected void clear() {
		dataItems.clear();
		skipList.clear();
		pkItemMap.clear();
		foreignKeys.clear();
		dataItemCategory = null;
		rowCategory = null;
		// A saved link's read-only key setting outlives new data.
		boolean readOnly = savedColumns != null && primaryKey.isReadOnly();
		primaryKey = new PrimaryKeyDefinition();
		primaryKey.setReadOnly(readOnly);
		columns = null;
	}

	/**
	 * Takes the columns of a saved link. They stand as this sink's columns until data arrives; the
	 * columns of the data then take the saved data type, inclusion and role of the saved column of
	 * the same name.
	 */
	public void setImportColumns(List<ImportColumn> importColumns) {
		savedColumns = new ArrayList<ImportColumn>(importColumns);
		columns = importColumns.toArray(new ImportColumn[importColumns.size()]);
		for (ImportColumn column : columns) {
			if (column.isIncluded()) {
				updateKeys(column, null, column.getType());
			}
		}
	}

	private void applySavedColumns() {
		if (savedColumns == null) {
			return;
		}
		for (ImportColumn saved : savedColumns) {
			ImportColumn column = findColumn(saved.getColumnName());
			if (column != null) {
				column.setDataType(saved.getDataType());
				column.setIncluded(saved.isIncluded());
				column.setType(saved.getType());
			}
		}
	}

	@Override
	public ITwoDimensionalData getData() {
		return data;
	}
	
	/**
	 * @return the primary key definition for the data being imported.
	 */
	public PrimaryKeyDefinition getPrimaryKey() {
		return primaryKey;
	}
	
	/**
	 * @return the list of foreign keys for the data being imported.
	 */
	public List<ForeignKeyDefinition> getForeignKeys() {
		// This returns a copy, so changes to the list do not affect the sink's foreign keys.
		return new ArrayList<ForeignKeyDefinition>(foreignKeys.values());
	}
	
	/**
	 * @return true to keep the data item category. If false, the data item
	 * category is removed from the matrix when it holds a single item and
	 * there are no foreign keys.
	 */
	public boolean isUseDataItemCategory() {
		return useDataItemCategory;
	}
	
	public void setUseDataItemCategory(boolean useDataItemCategory) {
		this.useDataItemCategory = useDataItemCategory;
	}

	/**
	 * @return true to synchronize keys with the target model.
	 */
	public boolean isSynchronizeKeys() {
		return synchronizeKeys;
	}
	
	/**
	 * Set this to false to ignore key synchronization with the target model.
	 * If true, then key items in the target that are not found in the
	 * incoming data are removed.
	 * 
	 * @param synchronizeItems true to synchronize model keys.
	 */
	public void setSynchronizeKeys(boolean synchronizeItems) {
		this.synchronizeKeys = synchronizeItems;
	}

	/**
	 * @return the name that will be used for the new matrix, if a target is
	 * not specified.
	 */
	public String getNewMatrixName() {
		return newMatrixName;
	}
	
	/**
	 * The name to use for a new matrix, if a target is not specified.
	 * @param newMatrixName the name of the new matrix.
	 */
	public void setNewMatrixName(String newMatrixName) {
		this.newMatrixName = newMatrixName;
	}
	
	public void setPrimaryKeyReadOnly(boolean readOnly) {
		primaryKey.setReadOnly(readOnly);
	}
	
	public boolean isPrimaryKeyReadOnly() {
		return primaryKey.isReadOnly();
	}
	
	/**
	 * Returns the list of columns defined for the data being imported.
	 * @return the columns, or an empty list if there is no data.
	 */
	public List<ImportColumn> getColumns() {
		synchronizeColumns();
		if (columns != null) {
			return Arrays.asList(columns);
		}
		return Collections.emptyList();
	}
	
	private void synchronizeColumns() {
		// Columns are built only once per data set. clear() resets them to null so that they are
		// rebuilt after the data or target changes.
		if ((columns == null) && (data != null)) {
			ImportColumn[] cols = new ImportColumn[data.getColumnCount()];
			for (int i = 0; i < data.getColumnCount(); i++) {
				cols[i] = new ImportColumn(this, i, data.getColumnName(i), data
						.getType(i));
			}
			columns = cols;
			if (data instanceof IHasColumnMetaData) {
				List<? extends XColumnData> colData = ((IHasColumnMetaData) data)
						.getMetaData();
				if (colData != null) {
					// The metadata list is read by the same index as the data columns, so it must
					// have at least getColumnCount entries.
					for (int i = 0; i < data.getColumnCount(); i++) {
						XColumnData column = colData.get(i);
						if (column.isPrimaryKey()) {
							columns[i].setType(Type.PrimaryKey);
						}
					}
				}
			}
			rowCount = data.getRowCount();
			applySavedColumns();
		}
	}
	
	private void synchronizeWithMatrix() {
		synchronizeColumns();
		if ((targetMatrix == null) || (columns == null)) {
			return;
		}
		
		// Restore the skip list stored on the matrix.
		String skips = targetMatrix.get(DataTableKeys.cSkipListKey);
		if (skips != null) {
			skipList = new HashSet<String>(StringUtilities.parse(
					skips, ","));
		}

		// Walk through the columns and update the included flags based on
		// the skip list.
		for (ImportColumn col : columns) {
			// Columns start out excluded if they are on the skip list. Any column matched to an
			// existing data item below is forced back to included.
			col.setIncluded(!skipList.contains(col.getColumnName()));
		}
		for (QInternalCategory category : targetMatrix.getCategories()) {
			if (category.isDataItemCategory()) {
				// Get the data item category and update column information
				// from the existing category.
				dataItemCategory = category;

				List<QInternalCategory> allCategoriesInModel = targetMatrix
						.getModel().getAllCategoriesInModel();

				for (QInternalItem item : dataItemCategory.getItems()) {
					String key = item.get(ImportPropertyKeys.cImportNameKey);
					// Matching uses the stored import name, falling back to the item name when the
					// item has none.
					if (key == null) {
						key = item.getName();
					}
					if (key != null) {
						ImportColumn col = findColumn(key);
						if (col != null) {
							col.setIncluded(true);
							dataItems.put(col, item);
						}
						if (col != null && item.get(DataTableKeys.cForeignKeyProperty) != null) {
							col.setType(Type.ForeignKey);
							// It's a foreign key...
							ForeignKeyDefinition fk = foreignKeys.get(col);
							if (fk == null) {
								fk = new ForeignKeyDefinition(col);
								foreignKeys.put(col, fk);
							}
							fk.setRendezvousItem(item);
							
							// Find the associated foreign category for this
							// foreign key. This is found in the model and is
							// linked by the UUID property value.
							String uuid = item.get(DataTableKeys.cForeignKeyProperty);
							// "NONE" is the tag completeImport writes for a foreign key with no
							// associated category, so there is nothing to look up.
							if (uuid != null && !"NONE".equals(uuid)) {
								for (QInternalCategory fkCategory : allCategoriesInModel) {
									if (fkCategory.getUUID().equals(uuid)) {
										fk.setAssociatedCategory(fkCategory);
										break;
									}
								}
							}
						}
					}

				}
			} else if (targetMatrix.getUUID().equals(category.get(DataTableKeys.cHomeMatrixProperty))) {
				// This is the primary key category for this matrix. We need
				// a primary key definition, as well as some of the meta data.
				primaryKey = new PrimaryKeyDefinition();
				primaryKey.rendezvousWith(targetMatrix, category, columns);
			} else {
				// Otherwise, use it as the row category if it is tagged
				// as one.
				if (Boolean.TRUE.equals(category.get(DataTableKeys.cRowCategoryKey))) {
					rowCategory = category;
				}
			}
		}
	}
	
	private ImportColumn findColumn(String colName) {
		if (columns != null) {
			for (ImportColumn col : columns) {
				// Returns the first column with an exactly equal name.
				if (col.getColumnName().equals(colName)) {
					return col;
				}
			}
			return null;
		}
		return null;
	}
	
	@Override
	public boolean isCancelable() {
		return true;
	}

	@Override
	public boolean canProcess() {
		if (data != null) {
			return true;
		}
		return false;
	}
	
	protected void columnTypeChanged(ImportColumn column, Type oldType, Type newType) {
		if (oldType != newType) {
			updateKeys(column, oldType, newType);
		}
	}
	
	protected void columnStatusChanged(ImportColumn column) {
		// Including a column adds its current type as a key role, and excluding it removes that
		// role.
		if (column.isIncluded()) {
			updateKeys(column, null, column.getType());
		} else {
			updateKeys(column, column.getType(), null);
		}
	}
	
	private void updateKeys(ImportColumn column, Type oldType, Type newType) {
		// This guards against re-entry while a key update is in progress. Nested calls are
		// dropped, not queued. The old role is removed before the new one is added.
		if (!updating) {
			try {
				updating = true;
				if (oldType != null) {
					switch (oldType) {
					case PrimaryKey:
						primaryKey.removeKeyColumn(column);
						break;
					case PrimaryKeyLabel:
						primaryKey.setKeyLabelColumn(null);
						break;
					case ForeignKey: {
						foreignKeys.remove(column);
						break;
					}
					default:
						break;
					}
				}
				if (newType != null) {
					switch (newType) {
					case PrimaryKey:
						primaryKey.addKeyColumn(column);
						break;
					case PrimaryKeyLabel:
						primaryKey.setKeyLabelColumn(column);
						break;
					case ForeignKey: {
						foreignKeys.put(column, new ForeignKeyDefinition(
								column));
						break;
					}
					default:
						break;
					}
				}
			} finally {
				updating = false;
			}
		}
	}
	
	@Override
	public void process()
			throws TwoDimensionalDataSinkException {
		
		// Check for data.
		if (data.getRowCount() < 1) {
			throw new TwoDimensionalDataSinkException(Messages
					.getString("DataTableDataSink_NoDataMsg"));
		}
		TaskProgress.beginTask(3);
		boolean newMatrix = (targetMatrix == null);
		try {
			// Calculation is stopped for the whole import and restarted in the finally block, even
			// if the import fails.
			model.stopCalculation();
			
			
			// Get the matrix to import data into:
			// There are two options:
			// 1. Use an existing matrix/worksheet
			// 2. Create a new matrix/worksheet.
			// We have to handle them slightly differently as we can't just
			// wipe out an existing matrix -- we have to synchronize it with 
			// the incoming data instead. 
			if (newMatrix) {
				if ((newMatrixName == null) || (newMatrixName.length() == 0)) {
					newMatrixName = Messages.getString("DataTableDataSink_DefaultMatrixName");
				}
				
				// Once added to the model, the created matrix stays in targetMatrix, so a later
				// process() call synchronizes with it instead of creating another one.
				targetMatrix = QInternalMatrix.cFactory.create();
				targetMatrix.createFormula();
				targetMatrix.forceName(newMatrixName, false);
			}
			targetMatrix.beginBatchUpdate(false);

			if (newMatrix) {
				buildNewCategories();
			} else {
				synchronizeWithExistingMatrix();
			}
			TaskProgress.increment();
			populateData();
			// A new matrix is added to the model only after its categories and values are in
			// place.
			if (newMatrix) {
				model.addMatrix(targetMatrix);
				newMatrix = false;
			}
			TaskProgress.increment();
			completeImport();
		} finally {
			targetMatrix.endBatchUpdate(false);
			if (newMatrix) {
				targetMatrix = null;
				pkItemMap.clear();
			}
			TaskProgress.endTask();
			model.startCalculation();
		}
	}
	
	private void synchronizeWithExistingMatrix() throws TwoDimensionalDataSinkException {
		TaskProgress.update(Messages
				.getString("DataTableDataSink_TaskMessage2"));
		// First update the data item category to contain the
		// items specified in the data.
		if (dataItemCategory != null) {
			QInternalItem lastDataItem = null;
			Set<QInternalItem> rendezvousItems = CollectionUtilities.createHashSet();
			// Only items carrying an import name take part in removal. Items that an included
			// column matches are taken out of this set, and the rest are deleted below. Items
			// without an import name are never deleted.
			for (QInternalItem item : dataItemCategory.getItems()) {
				if (item.get(ImportPropertyKeys.cImportNameKey) != null) {
					rendezvousItems.add(item);
				}
			}
			for (ImportColumn col : columns) {
				if (col.isIncluded() && !primaryKey.usesColumn(col)) {
					// Create a data item for the column.
					QInternalItem item = dataItems.get(col);
					if (item == null) {
						// New items are created after the last processed data item so that the
						// category follows the column order.
						item = dataItemCategory.createChildItem(lastDataItem);
						item.forceName(col.getColumnName());
						item.set(ImportPropertyKeys.cImportNameKey, col.getColumnName());
						dataItems.put(col, item);
					}
					if (col.getType() == Type.ForeignKey) {
						ForeignKeyDefinition foreignKeyDefinition = foreignKeys.get(col);
						if (foreignKeyDefinition == null) {
							foreignKeyDefinition = new ForeignKeyDefinition(col);
							foreignKeys.put(col,foreignKeyDefinition);
						}
						foreignKeyDefinition.setRendezvousItem(item);						
					} else {
						// Clear any stale foreign key tag so that a later synchronizeWithMatrix
						// does not read this column back as a foreign key.
						item.set(DataTableKeys.cForeignKeyProperty, null);
					}
					rendezvousItems.remove(item);
					lastDataItem = item;
				} else if (!col.isIncluded()) {
					// Add this column to our skip list.
					skipList.add(col.getColumnName());
				}
			}
			if (rendezvousItems.size() > 0) {
				for (QInternalItem item : rendezvousItems) {
					dataItemCategory.removeChildNode(item);
				}
			}
		} else {
			// There isn't a data item category yet, so create one.
			createDataItemCategory();
		}

		// A reused or newly created category may not yet be attached to this matrix.
		if (!dataItemCategory.getMatrices().contains(targetMatrix)) {
			targetMatrix.addCategory(dataItemCategory);
		}

		// Now either update or create the primary key/row category.
		if (primaryKey.isValid()) {
			// If we don't know the row count, calculate it as we
			// go -- this can allow us to save a step if we already
			// know the row count.
			if (rowCount < 0) {
				TaskProgress.update(-1.0);
			}
			
			QInternalCategory pkCategory = primaryKey.getRendezvousCategory();
			if (pkCategory == null) {
				pkCategory = primaryKey.createCategory(targetMatrix);
			}

			List<QInternalItem> itemsToAdd = CollectionUtilities.createArrayList();
			Map<String,QInternalItem> keyItems = CollectionUtilities.createHashMap();
			for (QInternalItem item : pkCategory.getItems()) {
				String key = item.get(DataTableKeys.cPrimaryKeyProperty);
				if (key != null) {
					keyItems.put(key, item);
				}
			}
			
			int count = 0;
			data.rewind();
			while (data.nextRecord()) {
				String key = primaryKey.getKeyString(data);
				if (key == null) {
					// TODO: Mark the exception as fatal and handle the exception in the data
					// integration and display a dialog stating the import was aborted.
					throw new TwoDimensionalDataSinkException(Messages.getString("DataTableDataSink_PrimaryKeyError1"));
				}
				// pkItemMap is filled from this pass, so a key seen twice in the data aborts the
				// import instead of mapping two rows to one item.
				if (pkItemMap.containsKey(key)) {
					throw new TwoDimensionalDataSinkException(Messages.getString("DataTableDataSink_PrimaryKeyError2"));
				}
				// Removing matched items from keyItems leaves only the existing keys that are
				// absent from the data, and those are what the synchronizeKeys step removes later.
				QInternalItem item = keyItems.remove(key);
				if (item == null) {
					item = QInternalItem.cFactory.create();
					itemsToAdd.add(item);
					item.forceName(primaryKey.getKeyLabel(data));
					item.set(DataTableKeys.cPrimaryKeyProperty, key);
				} else if (itemsToAdd.size() > 0) {
					int offset = item.getItemIndex();
					pkCategory.addChildNodes(offset, itemsToAdd);
					itemsToAdd.clear();
				}
				pkItemMap.put(key, item);
				count++;
				// Progress is throttled to once every 100 records, and is skipped when the total
				// is unknown.
				if (((count % 100) == 0) && (rowCount > 0)) {
					TaskProgress.update(count / rowCount);
				}
			}
			// From here on rowCount is the real number of records, so later progress fractions use
			// it even when the source reported an unknown count.
			rowCount = count;
			// Items created after the last matched existing item are appended at the end of the
			// category.
			if (itemsToAdd.size() > 0) {
				int offset = pkCategory.getItemCount();
				pkCategory.addChildNodes(offset, itemsToAdd);
				itemsToAdd.clear();
			}
			
			if (synchronizeKeys && keyItems.size() > 0) {
				// Some items that are leftover should be removed because
				// they apparently are not included in the new data, and
				// we are synchronizing keys with the matrix.
				removeItemsFromCategory(pkCategory, keyItems.values());
			}
			
			if (!pkCategory.getMatrices().contains(targetMatrix)) {
				targetMatrix.addCategory(pkCategory);
			}
		} else {
			// We don't have a primary key definition, so we'll
			// grab an existing row category if available, or we create
			// a new one.
			if (rowCategory == null) {
				rowCategory = createRowCategory();
				targetMatrix.addCategory(rowCategory);
			} else if (rowCount > rowCategory.getItemCount()) {
				// The picture has changed, add new items to the row
				// category!
				int count = ((int) rowCount) - rowCategory.getItemCount();
				rowCategory.createChildItems(rowCategory.getChildCount(), count);
			} else if (rowCount < rowCategory.getItemCount()){
				// handle deleting rows from the row category
				QInternalItem item=rowCategory.getItemAt((int)rowCount);
				DataSinkUtilities.deleteSiblingsBetween(item, rowCategory.getLastItem());
			}
		}
	}
	
	/**
	 * This method removes all of the items listed in itemsToRemove from the specified
	 * category. Note: this method assumes the category to remove them from is a row
	 * category and consolidates deletion operations, using the bounds specified by the
	 * items to be removed. This method will throw an exception if an attempt is made
	 * to delete all items in a category. This is a use case that is not currently supported.
	 * 
	 * @param category the category from which to remove the items in itemsToRemove. This must be
	 * a row category.
	 * @param itemsToRemove the items to remove from category. This method assumes that category is
	 * a row category currently.
	 * @throws TwoDimensionalDataSinkException if an attempt is made to delete all of the items
	 * from a category.
	 */
	private void removeItemsFromCategory(QInternalCategory category, Collection<? extends QItem> itemsToRemove) throws TwoDimensionalDataSinkException {
		// Remove unused items in a row category very efficiently. This
		// heavily assumes we have a row category in this step! It
		// consolidates consecutive range deletion operations.
		List<QItem> items = new ArrayList<QItem>(itemsToRemove);
		Collections.sort(items, new Comparator<QItem>() {
			@Override
			public int compare(QItem o1, QItem o2) {
				// Sorting by descending item index means each block is deleted from the high end
				// down, so the indexes of items still waiting in the list are not shifted by
				// earlier deletions. Indexes are never negative here, so the subtraction cannot
				// overflow.
				return (o2.getItemIndex() - o1.getItemIndex());
			}
		});
		
		// The items are sorted by descending item index; runs of adjacent
		// siblings under the same parent are deleted as one block.
		QItem last = null;
		QItem current = null;
		int index = -1;
		Object o = category;
		for (QItem item : items) {
			if (last == null) {
				index = item.getItemIndex();
				last = item;
				current = item;
				o = item.getParent();
			} else if (((index - item.getItemIndex()) <= 1) && (item.getParent() == o)) {
				current = item;
				index = item.getItemIndex();
			} else {
				// A non-null result means the block would empty the whole category, which is
				// refused by throwing.
				QNode bogus = DataSinkUtilities.deleteSiblingsBetween(current, last);
				if (bogus != null) {
					// We are trying to delete all of the children in the
					// category. This case is not supported at this time!
					// TODO: A method should be added to the categories or to us 
					// to handle this case. The user should be informed in the log
					// or a dialog that the deletion of all the rows of a matrix via 
					// the import feature is not supported and that
					// if this is desired they should first set the model to manual calculation
					// mode and then either delete the matrix as a whole or delete the row
					// category or all of its items. Then, they can re-import to bring
					// the new data in.
					throw new TwoDimensionalDataSinkException(Messages.getString("DataTableDataSink_CantDeleteAllRowsWarning"));
				}

				last = item;
				current = item;
				o = last.getParent();
				index = last.getItemIndex();
			}
		}
		// Flush the final run, since the loop only deletes a run when the following item breaks
		// it.
		if (last != null) {
			QNode bogus = DataSinkUtilities.deleteSiblingsBetween(current, last);
			if (bogus != null) {
				// See warning above about attempting to delete the entire category.
				throw new TwoDimensionalDataSinkException(Messages.getString("DataTableDataSink_CantDeleteAllRowsWarning"));
			}
		}
	}
	
	private void createDataItemCategory() throws TwoDimensionalDataSinkException {
		// Add data items for each included column that is not part of
		// the primary key.
		List<QInternalItem> itemsToAdd = CollectionUtilities.createArrayList();
		for (ImportColumn col : columns) {
			if (col.isIncluded() && !primaryKey.usesColumn(col)) {
				skipList.remove(col.getColumnName());
				QInternalItem item = QInternalItem.cFactory
						.create();
				item.forceName(col.getColumnName());
				item.set(ImportPropertyKeys.cImportNameKey, col.getColumnName());
				dataItems.put(col, item);
				itemsToAdd.add(item);
			} else if (!col.isIncluded()) {
				skipList.add(col.getColumnName());
			}
		}

		// At least one included column must be outside the primary key, otherwise there is no data
		// to place.
		if (itemsToAdd.size() > 0) {
			dataItemCategory = QInternalCategory.cFactory.create(itemsToAdd);
			dataItemCategory.forceName(cDefaultDataItemCategoryName);
			dataItemCategory.setAsDataItemCategory(true);
			dataItemCategory.set(QInternalProjection.categoryAxisHint,"column");
		} else {
			// Error -- must at least have 1 column included!
			throw new TwoDimensionalDataSinkException(Messages
					.getString("DataTableDataSink_NoDataError"));
		}
		
	}
	
	private QInternalCategory createRowCategory() {
		QInternalCategory rowCategory = QInternalCategory.cFactory.create();
		rowCategory.set(QInternalProjection.categoryAxisHint, "row");
		rowCategory.forceName(Messages.getString("DataTableDataSink_DefaultRowCategoryName"));
		// The first item is named "1" and the remaining rows are created after it. For example, 10
		// records give 1 + 9 items.
		rowCategory.createChildItem("1");
		rowCategory.createChildItems(1, data.getRowCount() - 1);
		return rowCategory;
	}
	
	private void buildNewCategories() throws TwoDimensionalDataSinkException {
		TaskProgress.update(Messages.getString("DataTableDataSink_TaskMessage3"));

			// We don't have a configured matrix, so we're creating a new
			// one. Create the appropriate category structure.
			// This is a bit tricky as there are a number of types of
			// categories which could be created.

			// First step -- create a data item category, if needed.
			createDataItemCategory();

			// Now create the primary key category, or the row category we're
			// going to need. We're creating a new matrix, so there's no
			// previously
			// defined category to search for. Go straight to creation.
			if (primaryKey.isValid()) {
				primaryKey.createCategory(targetMatrix);
			} else {
				rowCategory = createRowCategory();
			}
			
			// Foreign keys on excluded columns get no rendezvous item.
			for (ForeignKeyDefinition fk : foreignKeys.values()) {
				if (fk.getColumn().isIncluded()) {
					fk.setRendezvousItem(dataItems.get(fk.getColumn()));
				}
			}

			// Now build all the items -- in order to support
			// key generation based on multiple column keys, we are first
			// going to create items as we traverse the data.
			// If rowCount was correctly specified, proceed normally with
			// updates throttled for periods of 100 rows.
			// If rowCount was unknown, then calculate that instead.
			if (rowCount < 0) {
				TaskProgress.update(-1.0);
			}
			int count = 0;
			// Key items are collected in data order and inserted at index 0 in a single call once
			// every key has been checked.
			List<QInternalItem> pkItems = CollectionUtilities.createArrayList();
			data.rewind();
			while (data.nextRecord()) {
				if (primaryKey.isValid()) {
					String key = primaryKey.getKeyString(data);
					if (key == null) {
						throw new TwoDimensionalDataSinkException(
								Messages.getString("DataTableDataSink_PrimaryKeyNullError"));
					}
					if (pkItemMap.containsKey(key)) {
						throw new TwoDimensionalDataSinkException(
								Messages.getString("DataTableDataSink_PrimaryKeyDuplicateMessage"));
					}
					QInternalItem item = QInternalItem.cFactory
							.create();
					item.forceName(primaryKey.getKeyLabel(data));
					item.set(DataTableKeys.cPrimaryKeyProperty, key);
					pkItemMap.put(key, item);
					pkItems.add(item);
				}
				count++;
				if (((count % 100) == 0) && (rowCount > 0)) {
					TaskProgress.update(count / rowCount);
				}
			}
			rowCount = count;

			if (dataItemCategory != null) {
				dataItemCategory.set(QInternalProjection.categoryAxisHint,"column");
				targetMatrix.addCategory(dataItemCategory);
			}

			if (primaryKey.isValid()) {
				primaryKey.getRendezvousCategory().addChildNodes(0,
						pkItems);
				primaryKey.getRendezvousCategory().set(QInternalProjection.categoryAxisHint, "row");
				targetMatrix.addCategory(primaryKey
						.getRendezvousCategory());
			} else {
				targetMatrix.addCategory(rowCategory);
			}
	}
	
	private void populateData() {
		Map<QInternalCategory,Map<String,QInternalItem>> foreignKeysMap = CollectionUtilities.createHashMap();
		
		// Populate data, using coordinates this time.
		final XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(targetMatrix.getArity());
		// Only the row axis and the data axis are set per cell. All other dimensions stay at index
		// 0.
		coord.setAllDimensions(0);
		TaskProgress.update(Messages.getString("DataTableDataSink_TaskMessage4"), 0.0);
		final int pkAxis;
		if (primaryKey.isValid()) {
			pkAxis = targetMatrix.getAxisOf(primaryKey
					.getRendezvousCategory());
		} else {
			pkAxis = targetMatrix.getAxisOf(rowCategory);
		}
		final int dataAxis = targetMatrix.getAxisOf(dataItemCategory);
		data.rewind();
		targetMatrix.setValues(new IValueSetter() {
			@Override
			public void setValues(IValueSetter.QContext context) {
				QInternalItem pkItem;
				int count = 0;
				while (data.nextRecord()) {
					if (primaryKey.isValid()) {
						String key = primaryKey.getKeyString(data);
						// Every key is present here, because the earlier pass over the same
						// rewound data put each one into pkItemMap.
						pkItem = pkItemMap.get(key);
						coord.setDimensionValue(pkAxis, pkItem.getItemIndex());
					} else if (rowCategory != null) {
						// Without a primary key, the record's position is its row index.
						coord.setDimensionValue(pkAxis, count);
					}
					for (int ct = 0; ct < data.getColumnCount(); ct++) {
						// columns holds one entry per source column, in the same order, so ct
						// indexes both.
						ImportColumn col = columns[ct];
						if (col.isIncluded()) {
							QInternalItem dataItem = dataItems
									.get(col);
							ForeignKeyDefinition fk = foreignKeys.get(col);
							if (dataItem != null) {
								coord.setDimensionValue(dataAxis, dataItem
										.getItemIndex());
								// Check for a foreign key, match and handle
								// appropriately.
								if ((fk != null)
										&& (fk.getAssociatedCategory() != null)) {
									QValue keyValue = ValueParser.getParser(
											data.getType(ct)).parseValue(
										data.getColumn(ct));
									// Set the empty value when the cell input
									// value is empty rather than keeping the
									// old value in the existing cell.
									if (keyValue.isEmpty()) {
										context.setValue(coord,keyValue);
									} else {

										// Get the associated foreign category.
										QInternalCategory foreignCategory = fk
												.getAssociatedCategory();

										String foreignKey = keyValue
												.getStringRepresentation();

										// Map items for this category (if not
										// already done)
										Map<String, QInternalItem> items = foreignKeysMap
												.get(foreignCategory);
										if (items == null) {
											// The foreign category's items are mapped by primary
											// key once per populateData call and reused for later
											// rows.
											items = mapItems(foreignCategory);
											foreignKeysMap.put(foreignCategory,
													items);
										}

										QInternalItem item = items
												.get(foreignKey);
										// Try to get a matching item.
										// Use the item's name when it differs
										// from the key.
										QNode nodeToGet = null;
										// When the matched item's name differs from its key, the
										// item name is written. Otherwise the parsed value is
										// written unchanged.
										if ((item != null)
												&& !item.getName().equals(
														foreignKey)) {
											nodeToGet = item;
										}
										if (nodeToGet != null) {
											context.setValue(coord, ((QInternalItem) nodeToGet).getName());
										} else {
											context.setValue(coord, keyValue);
										}
									}
								} else {
									// Just set the value as a QValue.
									QValue value = ValueParser.getParser(
											data.getType(ct)).parseValue(
											data.getColumn(ct));
									context.setValue(coord, value);
								}
							}
						}
					}
					count++;
					if ((count % 100) == 0) {
						TaskProgress.update(count / rowCount);
					}
				}
			}
		});
	}
	
	private Map<String, QInternalItem> mapItems(QInternalCategory foreignCategory) {
		Map<String,QInternalItem> items = CollectionUtilities.createHashMap();
		for (QInternalItem item : foreignCategory.getItems()) {
			String key = item.get(DataTableKeys.cPrimaryKeyProperty);
			if (key != null) {
				items.put(key, item);
			}
		}
		return items;
	}
	
	protected void completeImport() {
		TaskProgress.update(Messages.getString("DataTableDataSink_TaskMessage5"), -1.0);

		// Remove the data item category if desired; this is purely aesthetic.
		// It is only removed if it holds a single item and there are no
		// foreign keys present.
		if (!useDataItemCategory && (dataItemCategory.getItemCount() == 1)
			&& (foreignKeys.isEmpty())) {
			targetMatrix.removeCategory(dataItemCategory);
		}
		
		// Set the constraint on all cells associated with each foreign key.
		for (ForeignKeyDefinition def : foreignKeys.values()) {
			QInternalCategory constrainedCategory = def
					.getAssociatedCategory();
			if (constrainedCategory != null) {
				QInputCellConstraintList constraint = DataSinkUtilities
						.createForeignKeyConstraint(constrainedCategory);
				QInternalItem item = def.getRendezvousItem();
				if (item != null) {
					// The full range is narrowed to the single index of the foreign key item on
					// its own axis, so the constraint covers just that column.
					XRange.Mutable range = targetMatrix.getFullRange();
					int index = item.getItemIndex();
					range.setRange(targetMatrix.getAxisOf(item
							.getCategory()), index, index);
					targetMatrix.setCellValueConstraint(constraint, range);
				}
			}
		}

		// Set property indicating columns to be skipped.
		targetMatrix.set(DataTableKeys.cSkipListKey, StringUtilities.join(skipList, ","));
		
		// Tag each foreign key item with the UUID of its associated category.
		for (ForeignKeyDefinition fk : foreignKeys.values()) {
			QInternalCategory associatedCategory = fk.getAssociatedCategory();
			// The tag links the item to its foreign category by UUID. synchronizeWithMatrix reads
			// it back to restore the foreign key.
			String value = (associatedCategory != null) ? associatedCategory.getUUID() : "NONE";
			fk.getRendezvousItem().set(DataTableKeys.cForeignKeyProperty, value);
		}
		
		if (rowCategory != null) {
			// This tag lets synchronizeWithMatrix recognise the row category on the next import.
			rowCategory.set(DataTableKeys.cRowCategoryKey, true);
		}
		
		if (primaryKey.isValid()) {
			primaryKey.storePrimaryKeyProperties(targetMatrix);
		}
	}
	
	public QInternalModel getModel() {
		return model;
	}

}
