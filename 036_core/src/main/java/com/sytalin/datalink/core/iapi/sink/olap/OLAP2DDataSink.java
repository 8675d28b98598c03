/*
 * Imports the rows of a two-dimensional data source into a matrix of the model, either a newly
 * created matrix or an existing target. Each data column gets a ColumnDefinition that marks it as
 * a category, group, item, descriptor or skipped column. synchronizeColumnsToData builds these
 * definitions from the data and from import properties left on the target's categories and items,
 * so a repeated import matches the nodes an earlier import created. process runs doImportOLAP,
 * which matches columns to categories and data items, creates one node per distinct row value, can
 * remove nodes the data no longer references, inserts new nodes in sorted batches, then
 * accumulates each row's item values per cell and writes the final values. Fields such as columns,
 * columnMap, data and previousItemNameInColumn are shared by these steps and are cleared when an
 * import ends.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.ValueParser;
import com.sytalin.datalink.core.internal.DirtyEdit;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.Searchable;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.Sort;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds the settings of one import: the data, the target, the column definitions and several
 * caches that must be invalidated whenever the data, the target or a column setting changes.
 */
public class OLAP2DDataSink implements ITwoDimensionalDataSink
   {
      /**
       * Reads the import name stored on a node; the same key is used by the rendezvous code to
       * match categories, items and groups to column names or row values.
       */
      public static String getDataLinkHint(QInternalNode node)
      {
         return node.get(ImportPropertyKeys.cImportNameKey);
      }

      public static void setDataLinkHint(QInternalNode node, String hint)
      {
         node.set(ImportPropertyKeys.cImportNameKey, hint);
      }

      /**
       * The stored flag is read back into ColumnDefinition.blockItemRemoval when columns are
       * synchronized, and synchronizeCategoriesIfNeeded then skips node removal for that column.
       */
      public static void setBlockItemRemoval(QInternalCategory category,
         boolean block)
      {
         category.set(ImportPropertyKeys.cBlockItemRemovalKey, block);
      }

      /**
       * Import name given to a node that deleteSiblingsBetween keeps as a placeholder instead of
       * emptying a category; the node's visible name becomes cBogusNodeLabel, which doImportOLAP
       * checks to detect an item category holding only that placeholder.
       */
      private static final String cBogusNodeName =
         "___FILLER_NODE___"; //$NON-NLS-1$
      private static final String cBogusNodeLabel =
         Messages.getString("OLAP2DDataSink_NoDataItemName"); //$NON-NLS-1$
      /**
       * As a long this value has its upper 33 bits set, so ANDing a non-negative count with it is
       * non-zero exactly when the count is 2^31 or more; for example 2147483648 gives a non-zero
       * result while 2147483647 gives zero.
       */
      private static final long sIntOverFlow = -2147483648L;

      protected OLAP2DDataSinkFactory factory;
      public static final String cNewCategoryName =
         "New Category"; //$NON-NLS-1$
      /**
       * synchronizeWith compares an unmapped category's chosen item name with this text; a match
       * leaves the index at -1, which fillCellData turns into a newly created item.
       */
      public static final String cNewItemName =
         "New Item"; //$NON-NLS-1$

      protected ITwoDimensionalData data;
      protected QInternalModel model;

      protected QInternalMatrix table;
      protected boolean existingMatrix = false;
      /**
       * True when the per-column item rendezvous must be rebuilt by synchronizeColumnItems; it is
       * set whenever columns or the item category name change.
       */
      protected boolean itemsAreStale = true;
      /**
       * When true, an empty category cell takes the text of the previous row in the same column;
       * row 0 or a false flag gives the text "!Blank" instead.
       */
      protected boolean blankCategoryCellsAssumePrevious = true;
      /**
       * When true and the item category ends up with a single item, doImportOLAP removes that
       * category and records the item in dataItemDefinition.
       */
      protected boolean suppressItemCategory = true;
      /**
       * Text of the form importName:typeId, split at its last colon by synchronizeColumnsToData to
       * restore the single item column of an import whose item category was removed.
       */
      protected String dataItemDefinition = null;

      /**
       * Maps column name to definition; names are made distinct when columns are built, so import
       * names stored on nodes resolve to one column.
       */
      protected HashMap<String, ColumnDefinition> columnMap;
      /**
       * Indexed by column index; holds the last category or descriptor text seen in each column so
       * blank cells can repeat it. It is allocated at the start of each import and dropped at the
       * end.
       */
      protected String[] previousItemNameInColumn;
      protected ColumnDefinition[] columns;
      protected String itemCategoryName;
      /**
       * Result of getPossibleRendezvousCategories, kept until the columns, the target or the item
       * category name change.
       */
      protected String[] cachedCategoryNames;
      /**
       * Existing categories that no column maps to, each with the item index that receives the
       * imported cells; an index of -1 asks fillCellData to create a new item.
       */
      protected HashMap<QInternalCategory, Number> unmappedCategories;
      /**
       * Maps a category column to the descriptor columns whose values become descriptors of that
       * category's items; filled by rendezvousColumns and read row by row in fillCellData.
       */
      protected HashMap<ColumnDefinition, List<ColumnDefinition>> descriptorMap =
         CollectionUtilities.createHashMap();
      /**
       * When set, fillCellData adds one more category on the column axis and writes all imported
       * cells at a single item of it.
       */
      protected boolean createNewCategory;
      /**
       * When set, nodes, items and descriptors that no longer appear in the data are removed from
       * an existing matrix.
       */
      protected boolean synchronizeCategories;
      public boolean dontShowWarning = false;

      public OLAP2DDataSink(QModel model, OLAP2DDataSinkFactory factory)
      {
         this.factory = factory;
         this.model = (QInternalModel) model;
      }

      public boolean isComplete()
      {
         // An existing-matrix import also needs a resolved target; table stays null if no target
         // was set or found by name.
         if (data == null || (existingMatrix && table == null))
            return false;

         return true;
      }

      public boolean hasData()
      {
         // Requires data to be set; an empty sheet has no data, and so does a sheet whose every
         // column is skipped.
         boolean hasData = data.getColumnCount() > 0 && data.getRowCount() > 0;
         if (hasData)
         {
            // See if any columns are not skipped.
            ColumnDefinition[] settings = getColumns();
            for (int i=0 ; i < settings.length ; i++)
            {
               if (!settings[i].isSkipped())
                  return true;
            }

            return false;
         }
         return hasData;
      }

      /**
       * @return true when importing into an existing Matrix.
       */
      public boolean isExistingMatrix()
      {
         return existingMatrix;
      }

      /**
       * Sets whether the import goes to a new Matrix or an existing Matrix.
       * 
       * @param existingMatrix
       *           true for to existing Matrix; false for to new Matrix.
       */
      public void setExistingMatrix(boolean existingMatrix)
      {
         // Only a real change resets state; clearing columns forces the next getColumns to rebuild
         // them with or without target rendezvous, and choosing a new matrix also drops the
         // target.
         if (this.existingMatrix != existingMatrix)
         {
            this.existingMatrix = existingMatrix;
            itemCategoryName = null;
            columns = null;
            cachedCategoryNames = null;

            if (!this.existingMatrix)
               setTarget(null);
         }
      }

      // Target matrix.
      /**
       * @return the target Matrix name.
       */
      public String getTargetMatrixName()
      {
         return (table != null ? table.getName() : null);
      }

      /**
       * @param name
       *           the target Matrix name.
       */
      public void setTargetMatrixName(String name)
      {
         // Caches depend on the target, so they are cleared; the next getColumns rebuilds columns
         // from the data and the new target's stored import properties.
         this.table = model.getMatrixNamed(name);
         itemCategoryName = null;
         columns = null;
         cachedCategoryNames = null;
      }

      public QInternalMatrix getTargetMatrix()
      {
         return table;
      }

      public boolean canResetInput()
      {
         return false;
      }

      public boolean getBlankCategoryCellsAssumePrevious()
      {
         return blankCategoryCellsAssumePrevious;
      }

      public void setBlankCategoryCellsAssumePrevious(
         boolean assumePrevious)
      {
         blankCategoryCellsAssumePrevious = assumePrevious;
      }

      public boolean isSuppressItemCategory()
      {
         return suppressItemCategory;
      }

      public void setSuppressItemCategory(boolean suppressItemCategory)
      {
         this.suppressItemCategory = suppressItemCategory;
      }

      /**
       * Make sure we match all settings to the Data.
       */
      public void synchronizeColumnsToData()
      {
         // Columns are rebuilt only after a cache clear; synchronizeColumnItems runs on every call
         // but does nothing unless itemsAreStale is set.
         if (columns == null)
         {
            QInternalMatrix target = getTargetMatrix();
            int count = data.getColumnCount();
            HashMap<String, Integer> nameRoots = new HashMap<String, Integer>();
            HashSet<String> uniqueColumnNames = new HashSet<String>();
            columnMap =
               new HashMap<String, ColumnDefinition>(count);
            itemsAreStale = true;
            columns = new ColumnDefinition[count];
            for (int ct = 0; ct < count; ct++)
            {
               // The last argument tells the definition whether a target matrix exists, so it can
               // pick defaults for an existing matrix.
               columns[ct] =
                  new ColumnDefinition(this, ct, data.getType(ct),
                     target != null);
               String columnName = data.getColumnName(ct);
               // A repeated name gets the lowest free numeric suffix. For columns A, A, A the
               // names are A, A 1, A 2; if a column literally named A 1 came before the second A,
               // the while loop moves on and the second A becomes A 2.
               if (uniqueColumnNames.contains(columnName))
               {
                  Integer suffix = nameRoots.get(columnName);
                  if (suffix == null)
                     suffix = 1;

                  String suggestedName =
                     Printf.format("{0} {1}", new Object[]{columnName, suffix}); //$NON-NLS-1$
                  while (uniqueColumnNames.contains(suggestedName))
                  {
                     suffix++;
                     suggestedName =
                        Printf.format("{0} {1}", new Object[]{columnName, suffix}); //$NON-NLS-1$
                  }

                  uniqueColumnNames.add(suggestedName);
                  // Remembers the next suffix to try for this root, so a later duplicate starts
                  // its search there instead of at 1.
                  nameRoots.put(columnName, suffix + 1);
                  columns[ct].setName(suggestedName);
               }
               else
               {
                  uniqueColumnNames.add(columnName);
                  nameRoots.put(columnName, 1);
                  columns[ct].setName(columnName);
               }

               // Any non-string data type counts as numeric here.
               columns[ct].hasNumberFields =
                  checkColumnForNumberValues(ct);
               // The renaming above keeps names distinct, so a collision here means that invariant
               // was broken.
               if (columnMap.put(columns[ct].getName(), columns[ct]) != null)
               {
                  throw new RuntimeException(
                     "Two Columns named " + columns[ct].getName()); //$NON-NLS-1$
               }
            }

            // With a target, the import properties written by an earlier import are read back from
            // each category to restore the column roles.
            if (target != null)
            {
               // Load up rendezvous.
               QInternalCategory itemCategory = null;
               itemCategoryName = null;

               for (QInternalCategory category : target.getCategories())
               {
                  String importName =
                     DataLink.getProperty(category,
                        ImportPropertyKeys.cImportNameKey);
                  if (importName != null)
                  {
                     // This marker identifies the category that held the data items; it is
                     // remembered and not matched to a column.
                     if ("__ItemCategory".equals(importName)) //$NON-NLS-1$
                     {
                        itemCategory = category;
                        continue;
                     }
                     else
                     {
                        // A category whose import name equals a column name binds that column as a
                        // category column and restores its block flag, number format, sort order,
                        // group chain and descriptor columns.
                        if (columnMap.containsKey(importName))
                        {
                           ColumnDefinition column =
                              columnMap.get(importName);
                           column.setType(ColumnDefinition.Type.Category);
                           column.setSkipped(false);
                           column.setRendezvousCategory(category);
                           column.blockItemRemoval = Boolean.TRUE.equals(DataLink.getProperty(category,
                              ImportPropertyKeys.cBlockItemRemovalKey));
                           Object format =
                              DataLink.getProperty(category,
                                 ImportPropertyKeys.cCategoryNumberFormatKey);
                           if (format instanceof INumberFormat.Single)
                              column.categoryNumberFormat = (INumberFormat.Single) format;
                           String order =
                              DataLink.getProperty(category,
                                 ImportPropertyKeys.cImportCategoryOrderKey);
                           if (order != null)
                           {
                              column.setSort(Sort.valueOf(order));
                           }
                           // The stored list runs from the immediate group outward. Each found
                           // group column becomes the groupedBy of the previous one, giving a
                           // chain category, group1, group2; a group whose column is gone is
                           // skipped and the next one links to the last found.
                           @SuppressWarnings(value = "unchecked") List<DataSinkGroupData> groups = DataLink.getProperty(category,
                              ImportPropertyKeys.cGroupByCategoryKey);
                           if (groups != null)
                           {
                              ColumnDefinition group = column;
                              for (DataSinkGroupData g : groups)
                              {
                                 ColumnDefinition groupBy =
                                    columnMap.get(g.name);
                                 if (groupBy != null)
                                 {
                                    group.setGroupedByColumn(groupBy);
                                    groupBy.setType(ColumnDefinition.Type.Group);
                                    groupBy.setSkipped(false);
                                    groupBy.categoryNumberFormat =
                                       g.format;
                                    groupBy.setSort(Sort.valueOf(g.order));
                                    group = groupBy;
                                 }
                              }
                           }

                           // This local map shadows the descriptorMap field; it maps descriptor
                           // column names to descriptor names stored on the category.
                           @SuppressWarnings(value = "unchecked") Map<String, String> descriptorMap =
                              DataLink.getProperty(category,
                                 ImportPropertyKeys.cDescriptorNameMapKey);
                           if (descriptorMap != null)
                           {
                              for (String key : descriptorMap.keySet())
                              {
                                 ColumnDefinition def = columnMap.get(key);
                                 if (def != null)
                                 {
                                    def.setSkipped(false);
                                    def
                                       .setType(ColumnDefinition.Type.Descriptor);
                                    def
                                       .setItemDescriptorCategoryColumn(column);
                                    def.setDescriptorName(descriptorMap
                                       .get(key));
                                 }
                              }
                           }
                        }
                     }

                  }
                  else
                  {
                     // A category with no import name has no column; if its stored default index
                     // is below its item count it is registered as unmapped with that index, so -1
                     // is registered too.
                     Number index =
                        DataLink.getProperty(category,
                           ImportPropertyKeys.cDefaultUnmappedIndexKey);
                     if (index != null && index.intValue() < category.getItemCount())
                        setUnmapped(category, index);
                  }
               }

               // An item category found by marker restores itemCategoryName; otherwise a recorded
               // dataItemDefinition restores its single item column with its type.
               if (itemCategory != null)
               {
                  setItemCategoryName(itemCategory.getName());
               }
               else if (dataItemDefinition != null)
               {
                  // The split uses the last colon, so an import name may contain colons: a:b:T
                  // gives import name a:b and type name T.
                  String importName =
                     dataItemDefinition.substring(0, dataItemDefinition
                        .lastIndexOf(':'));
                  String typeName =
                     dataItemDefinition.substring(dataItemDefinition
                        .lastIndexOf(':') + 1);
                  ItemType type = ItemType.typeFromName(typeName);

                  ColumnDefinition def =
                     columnMap.get(importName);
                  if (def != null)
                  {
                     def.setType(ColumnDefinition.Type.Item);
                     def.setSkipped(false);
                     def.setDataTypes(Collections.singleton(type));
                  }
               }

               // A missing property counts as false.
               synchronizeCategories =
                  ObjectUtilities
                     .getBooleanValue(DataLink.getProperty(target,
                        ImportPropertyKeys.cSynchronizeCategoriesKey),
                        Boolean.FALSE);

               // The skip list is the column names skipped last time, joined with "|", and those
               // columns are skipped again.
               String skipString =
                  DataLink.getProperty(target,
                     ImportPropertyKeys.cSkipListKey);
               if (skipString != null)
               {
                  Iterator<String> nameIterator =
                     StringUtilities.parse(skipString, "|").iterator(); //$NON-NLS-1$
                  while (nameIterator.hasNext())
                  {
                     String name = nameIterator.next();
                     ColumnDefinition def = columnMap.get(name);
                     if (def != null)
                        def.setSkipped(true);
                  }
               }

            }
            // Saved definitions are applied last, so they override the roles restored from the
            // target above.
            applySavedColumns();
         }

         synchronizeColumnItems();
      }

      /**
       * The column definitions of a saved link, applied by column name whenever the columns are
       * built from new data.
       */
      protected ColumnDefinition[] savedColumns;

      /**
       * Takes the column definitions of a saved link. They stand as this sink's columns until data
       * arrives; the columns of the data then take the role, skip flag, sort, summaries and
       * descriptor settings of the saved column of the same name.
       */
      public void setColumnDefinitions(ColumnDefinition[] definitions)
      {
         savedColumns = definitions;
         columns = definitions;
         columnMap = new HashMap<String, ColumnDefinition>();
         for (ColumnDefinition definition : definitions)
            columnMap.put(definition.getName(), definition);
         cachedItemColumns = null;
         cachedCategoryNames = null;
         // Marking items stale makes the next synchronizeColumnItems rebuild item rendezvous
         // against these definitions.
         itemsAreStale = true;
      }

      /**
       * Matches saved definitions to the new columns by name; saved columns with no same-named
       * data column are ignored, and group or descriptor links are resolved again by name among
       * the new columns.
       */
      private void applySavedColumns()
      {
         if (savedColumns == null)
            return;
         for (ColumnDefinition saved : savedColumns)
         {
            ColumnDefinition column = columnMap.get(saved.getName());
            if (column == null)
               continue;
            column.setType(saved.getType());
            column.setSkipped(saved.isSkipped());
            column.setSort(saved.getSort());
            column.setDataTypes(saved.getDataTypes());
            if (saved.descriptorName != null)
               column.setDescriptorName(saved.descriptorName);
            if (saved.getGroupedByColumn() != null)
               column.setGroupedByColumn(columnMap.get(saved.getGroupedByColumn().getName()));
            if (saved.getItemDescriptorCategoryColumn() != null)
               column.setItemDescriptorCategoryColumn(columnMap.get(saved.getItemDescriptorCategoryColumn().getName()));
         }
      }

      private boolean checkColumnForNumberValues(int col)
      {
         return data.getType(col) != DataType.String;
      }

      /**
       * Clears the item rendezvous of every column, then walks the items of the target's item
       * category and attaches each to the column named by its import name. An item without an
       * import name is matched by its plain name and flagged weak; its stored type, if any, is
       * attached too.
       */
      protected void synchronizeColumnItems()
      {
         QInternalMatrix target = getTargetMatrix();
         if (itemsAreStale)
         {
            for (int ct = 0; ct < columns.length; ct++)
               columns[ct].clearItemRendezvous();

            if (target != null && itemCategoryName != null)
            {
               QInternalCategory itemCategory =
                  target.getCategoryNamed(itemCategoryName);
               if (itemCategory != null)
               {
                  // Load up rendezvous.
                  Iterator<? extends QInternalItem> iterator =
                     itemCategory.getItemIterator();
                  while (iterator.hasNext())
                  {
                     boolean weak = false;
                     QInternalItem item = iterator.next();
                     String importName =
                        DataLink.getProperty(item,
                           ImportPropertyKeys.cImportNameKey);
                     if (importName == null)
                     {
                        importName = item.getName();
                        weak = true;
                     }

                     ColumnDefinition def =
                        columnMap.get(importName);
                     if (def != null)
                     {
                        String importType =
                           DataLink.getProperty(item,
                              ImportPropertyKeys.cImportItemTypeKey);
                        ItemType type = null;
                        if (importType != null)
                           type = ItemType.typeFromName(importType);
                        def.addRendezvousItemDataType(item, type, weak);
                     }
                  }
               }
            }

            itemsAreStale = false;
         }
      }

      /**
       * The map is created on first use; a second call for the same category replaces its index.
       */
      public void setUnmapped(QInternalCategory category, Number index)
      {
         if (unmappedCategories == null)
            unmappedCategories = new HashMap<QInternalCategory, Number>();
         unmappedCategories.put(category, index);
      }

      /**
       * Callers always get definitions synchronized with the current data and target, rebuilt if a
       * cache was cleared.
       */
      public ColumnDefinition[] getColumns()
      {
         synchronizeColumnsToData();
         return columns;
      }

      /**
       * Calculates the number of categories the import will produce for the
       * selected columns. This includes one for a requested new category and
       * one for the data item category when none is defined.
       * 
       * @return the number number of defined categories.
       */
      public int getCategoryCount()
      {
         int ct = 0;
         synchronizeColumnsToData();
         // For example, an existing matrix with 3 categories, 2 category columns with no bound
         // category, a requested new category and no item category gives 3 + 2 + 1 + 1 = 7.
         ColumnDefinition[] localColumns = getColumns();

         if (isExistingMatrix())
         {
            // Every existing category counts, including ones already bound to a column, because
            // they stay axes of the matrix.
            ct = getTargetMatrix().getCategories().size();
            for (int i = 0; i < localColumns.length; i++)
            {
               if (!localColumns[i].isSkipped()
                  && localColumns[i].isCategory()
                  && localColumns[i].getRendezvousCategory() == null)
                  ct++;
            }
         }
         else
         {
            for (int i = 0; i < localColumns.length; i++)
            {
               if (!localColumns[i].isSkipped()
                  && localColumns[i].isCategory())
                  ct++;
            }
         }
         if (getCreateNewCategory())
            ct++;

         if (getItemCategory() == null)
            ct++;

         return ct;
      }

      /**
       * Without a target the list holds only the message text OLAP2DDataSink0; with a target that
       * text comes first, followed by the target's categories, in matrix order, that are not
       * already bound to a column or used as the item category.
       */
      public String[] getPossibleRendezvousCategories()
      {
         synchronizeColumnsToData();

         if (getTargetMatrix() == null)
            return new String[] { Messages
               .getString("OLAP2DDataSink0") }; //$NON-NLS-1$
         else if (cachedCategoryNames == null)
         {
            List<? extends QInternalCategory> categories =
               getTargetMatrix().getCategories();
            ColumnDefinition[] localColumns = getColumns();

            HashSet<String> usedSet = new HashSet<String>();
            for (int ct = 0; ct < localColumns.length; ct++)
            {
               if (localColumns[ct].isCategory()
                  && localColumns[ct].getRendezvousCategory() != null)
                  usedSet.add(localColumns[ct].getRendezvousCategory()
                     .getName());
            }

            if (itemCategoryName != null)
               usedSet.add(itemCategoryName);

            ArrayList<String> names =
               new ArrayList<String>(categories.size() + 1);

            names.add(Messages.getString("OLAP2DDataSink0")); //$NON-NLS-1$
            Iterator<? extends QInternalCategory> iterator = categories.iterator();
            while (iterator.hasNext())
            {
               QInternalCategory category = iterator.next();
               if (!usedSet.contains(category.getName()))
                  names.add(category.getName());
            }

            cachedCategoryNames = new String[names.size()];
            names.toArray(cachedCategoryNames);
         }

         return cachedCategoryNames;
      }

      /**
       * Both caches depend on column roles, so any role change must call this before the next
       * lookup.
       */
      public void columnSettingChanged()
      {
         cachedCategoryNames = null;
         cachedItemColumns = null;
      }

      public void setItemCategoryName(String categoryName)
      {
         itemCategoryName = categoryName;
         itemsAreStale = true;
         cachedCategoryNames = null;
      }

      public String getItemCategoryName()
      {
         return itemCategoryName;
      }

      /**
       * A target must be set when itemCategoryName is not null.
       */
      public QInternalCategory getItemCategory()
      {
         if (itemCategoryName == null)
            return null;
         return getTargetMatrix().getCategoryNamed(itemCategoryName);
      }

      ColumnDefinition[] cachedItemColumns = null;

      /**
       * Lists the non-skipped Item columns, built once and reused until a cache clear.
       */
      public ColumnDefinition[] getItemColumns()
      {
         if (cachedItemColumns == null)
         {
            ColumnDefinition[] localColumns = getColumns();
            ArrayList<ColumnDefinition> list =
               new ArrayList<ColumnDefinition>();
            for (int ct = 0; ct < localColumns.length; ct++)
            {
               if (localColumns[ct].getType() == ColumnDefinition.Type.Item
                  && !localColumns[ct].isSkipped())
                  list.add(localColumns[ct]);
            }
            cachedItemColumns = new ColumnDefinition[list.size()];
            cachedItemColumns = list.toArray(cachedItemColumns);
         }

         return cachedItemColumns;
      }

      public void clearItemColumnCache()
      {
         cachedItemColumns = null;
      }

      /**
       * The next getColumns rebuilds all definitions from the data.
       */
      public void clearColumnCache()
      {
         columns = null;
         cachedItemColumns = null;
      }

      public void setSynchronizeCategories(boolean synchronize)
      {
         synchronizeCategories = synchronize;
      }

      public boolean getSynchronizeCategories()
      {
         return synchronizeCategories;
      }

      public void setCreateNewCategory(boolean create)
      {
         createNewCategory = create;
      }

      public boolean getCreateNewCategory()
      {
         return createNewCategory;
      }

      /**
       * Applies a settings map in a fixed order: target and blank-cell flag first, since building
       * columns depends on them, then a column sync, then per-column settings applied by position.
       * Column-settings must be present and no longer than the data's column count, otherwise a
       * RuntimeException is thrown at the end.
       */
      @SuppressWarnings(value = "unchecked") public void synchronizeWith(
         Map<String, Object> settings)
         throws TwoDimensionalDataSourceException
      {
         String useExistingMatrixObj =
            (String) settings.get("target-matrix"); //$NON-NLS-1$
         if (useExistingMatrixObj != null)
         {
            // existingMatrix is set directly, so cache clearing comes only from
            // setTargetMatrixName.
            existingMatrix = true;
            setTargetMatrixName(useExistingMatrixObj);
         }
         else
         {
            existingMatrix = false;
         }

         Boolean blankCatCellsAssumePrev =
            (Boolean) settings.get("blank-items-assume-name"); //$NON-NLS-1$
         if (blankCatCellsAssumePrev != null)
            setBlankCategoryCellsAssumePrevious(blankCatCellsAssumePrev
               .booleanValue());

         // This will force a sync of the column info to the data.
         synchronizeColumnsToData();

         if (existingMatrix)
         {
            Boolean createNewCategoryObj = (Boolean) settings.get("create-new-category"); //$NON-NLS-1$
            if (createNewCategoryObj != null)
            {
               createNewCategory = createNewCategoryObj
                  .booleanValue();
            }

            String itemCategoryNameObj =
               (String) settings.get("item-category-name"); //$NON-NLS-1$
            if (itemCategoryNameObj != null)
            {
               itemCategoryName = itemCategoryNameObj;
               // This literal selects a new item category, so no existing category is used.
               if (itemCategoryName.equals("New Category")) //$NON-NLS-1$
                  itemCategoryName = null;
            }
         }

         Map[] columnSettings =
            (Map[]) settings.get("column-settings"); //$NON-NLS-1$

         if (columnSettings != null && columnSettings.length <= data.getColumnCount())
         {

            for (int i = 0; i < columnSettings.length; i++)
            {
               Boolean isSkippedObj =
                  (Boolean) columnSettings[i].get("skipped"); //$NON-NLS-1$

               // Columns were already built above, so this returns the same array on every pass.
               ColumnDefinition[] localColumns = getColumns();

               if (isSkippedObj != null)
                  localColumns[i].setSkipped(isSkippedObj);

               // Category and item settings are read only for columns that are not skipped.
               if (!localColumns[i].isSkipped())
               {
                  Boolean isCategoryObj =
                     (Boolean) columnSettings[i].get("is-category"); //$NON-NLS-1$
                  if (isCategoryObj != null)
                     localColumns[i]
                        .setType(isCategoryObj ? ColumnDefinition.Type.Category
                           : ColumnDefinition.Type.Item);

                  if (localColumns[i].getType() == ColumnDefinition.Type.Category)
                  {
                     Integer sortObj =
                        (Integer) columnSettings[i].get("sort"); //$NON-NLS-1$
                     if (sortObj != null)
                        localColumns[i].setSort(Sort.values()[sortObj
                           .intValue()]);

                     if (getTargetMatrix() != null)
                     {
                        String rendezvousCat =
                           (String) columnSettings[i]
                              .get("rendezvous-category"); //$NON-NLS-1$
                        if (rendezvousCat != null)
                           localColumns[i]
                              .setRendezvousCategory(getTargetMatrix()
                                 .getCategoryNamed(rendezvousCat));
                     }
                  }
                  else if (localColumns[i].getType() == ColumnDefinition.Type.Item)
                  {
                     String itemDataTypes =
                        (String) columnSettings[i]
                           .get("item-data-types"); //$NON-NLS-1$
                     if (itemDataTypes != null)
                     {
                        // The type names are whitespace-separated; unknown names yield null and
                        // are dropped.
                        StringTokenizer tok =
                           new StringTokenizer(itemDataTypes);
                        ArrayList<ItemType> types =
                           new ArrayList<ItemType>();
                        while (tok.hasMoreTokens())
                        {
                           ItemType type =
                              ItemType.typeFromName(tok.nextToken());
                           if (type != null)
                              types.add(type);
                        }

                        localColumns[i].setDataTypes(types);
                     }
                  }
               }
            }

            // Only categories already registered as unmapped during column sync are updated; other
            // names are ignored.
            Map<String, Object> unmappedHash =
               (Map) settings
                  .get("unmapped-categories"); //$NON-NLS-1$
            if (unmappedHash != null)
            {

               Iterator<String> keys = unmappedHash.keySet().iterator();

               while (keys.hasNext())
               {
                  String key = keys.next();

                  QInternalCategory cat =
                     getTargetMatrix().getCategoryNamed(key);

                  if (cat != null && unmappedCategories != null
                     && unmappedCategories.get(cat) != null)
                  {

                     String itemName = (String) unmappedHash.get(key);
                     // The index stays -1 for the new-item text and also when no item has the
                     // given name.
                     int index = -1;
                     // An existing item is looked up by name; a new item keeps -1.
                     if (!itemName.equals(cNewItemName))
                     {
                        Iterator<? extends QInternalItem> items = cat.getItemIterator();
                        QInternalItem item = null;

                        while (items.hasNext())
                        {
                           item = (QInternalItem) items.next();
                           if (item.getName().equals(itemName))
                              break;
                           // Reset after each miss so that, once the loop ends, item is non-null
                           // only when a name matched.
                           item = null;
                        }

                        if (item != null)
                           index = cat.indexOf(item);
                     }

                     setUnmapped(cat, IntegerCache.get(index));
                  }
               }
            }

            // Completion is checked only after all settings are applied, so a target name that was
            // not found surfaces here.
            if (!isComplete())
            {
               throw new TwoDimensionalDataSourceException(
                  Messages.getString("OLAP2DDataSink17")); //$NON-NLS-1$
            }
         }
         else
         {
            throw new RuntimeException(
               "column-settings must be specified for all columns"); //$NON-NLS-1$
         }
      }

      public boolean hasUnmappedCategories()
      {
         if (unmappedCategories == null || unmappedCategories.size() <= 0)
            return false;
         return true;
      }

      public Collection<QInternalCategory> getUnmappedCategories()
      {
         if (unmappedCategories == null)
            return Collections.emptySet();
         return unmappedCategories.keySet();
      }

      /**
       * Returns -1 for a category that is not registered, the same value that asks for a new item.
       */
      public int getUnmappedCategoryIndex(QInternalCategory cat)
      {
         Number number = null;
         if (unmappedCategories != null)
            number = unmappedCategories.get(cat);

         if (number == null)
            return -1;

         return number.intValue();
      }

      /**
       * Returns false whenever cells land on new coordinates: a new matrix, a disabled warning,
       * the item category name equal to message OLAP2DDataSink18, or a requested new category. It
       * returns true when no category is unmapped, and false as soon as one unmapped category has
       * index -1, because fillCellData then writes into a freshly created item.
       */
      public boolean willOverWriteData()
      {
         if (!existingMatrix
            || dontShowWarning
            || (itemCategoryName != null && itemCategoryName
               .equals(Messages.getString("OLAP2DDataSink18"))) || createNewCategory) //$NON-NLS-1$
            return false;

         if (unmappedCategories == null || unmappedCategories.size() <= 0)
            return true;

         Iterator<QInternalCategory> iterator =
            getUnmappedCategories().iterator();
         while (iterator.hasNext())
         {
            Number mapped = unmappedCategories.get(iterator.next());
            if (mapped.intValue() == -1)
               return false;
         }

         return true;
      }

      /**
       * Searches only categories not yet bound to a column and returns the first whose stored
       * import name equals the column's name.
       */
      public QInternalCategory findRendezvousCategory(
         ColumnDefinition column)
      {
         if (getTargetMatrix() != null)
         {
            String[] names = getPossibleRendezvousCategories();
            for (int ct = 0; ct < names.length; ct++)
            {
               QInternalCategory category =
                  getTargetMatrix().getCategoryNamed(names[ct]);
               if (category != null)
               {
                  String importName =
                     DataLink.getProperty(category,
                        ImportPropertyKeys.cImportNameKey);
                  if (importName != null && importName.equals(column.getName()))
                     return category;
               }
            }
            return null;
         }

         return null;
      }

      ///////////////////////////////////////////////////////////////////////
      // ITwoDimensionalDataSink implementation
      public boolean canProcess()
      {
         // Imports that would produce more than 16 categories are refused.
         if (!isComplete())
            return false;
         else if (getCategoryCount() > 16)
            return false;

         return true;
      }

      public void process() throws TwoDimensionalDataSinkException
      {
         doImportOLAP();
      }

      public boolean isCancelable()
      {
         return true;
      }

      /**
       * Runs the import as one audit record with calculation stopped and the matrix in batch
       * update. Its steps are: match columns, store skip and sync settings, create row nodes,
       * check the cell count, remove stale nodes, insert new nodes, then fill cells. The finally
       * block always restores calculation, ends the batch and clears per-import state.
       */
      private void doImportOLAP() throws TwoDimensionalDataSinkException
      {
         String description = Messages.getString("OLAP2DDataSink_AuditEntry0"); //$NON-NLS-1$
         if (isExistingMatrix())
            description =
               Printf.format(Messages.getString("OLAP2DDataSink_AuditEntry1"), //$NON-NLS-1$
                  new Object[]
                     {getTargetMatrix().getName()});

         CompoundAuditRecord record =
            CompoundAuditRecord.beginCompoundRecord(description);
         try
         {
            // Calculation stays stopped until the finally block restarts it, so partial edits are
            // not recalculated.
            model.stopCalculation();

            // Five progress units, advanced by the increments between the phases below.
            TaskProgress.beginTask(5);

            ThreadProgressManager
               .getCurrent()
               .update(
                  Messages.getString("OLAP2DDataSink21")); //$NON-NLS-1$

            ArrayList<String> skipList = new ArrayList<String>();
            long cellCount = 1;

            if (isExistingMatrix())
            {
               table = getTargetMatrix();
               // A dirty edit is posted here before changes, and fillCellData posts another one
               // after unmapped items are set up.
               new DirtyEdit(table, false).post();
            }
            else
            {
               table = QInternalMatrix.cFactory.create();
               table.createFormula();
               table.forceName(Messages.getString("OLAP2DDataSink22"), false); //$NON-NLS-1$
            }

            // The batch ends in the finally block, which runs only when table is not null.
            table.beginBatchUpdate(false);

            ColumnDefinition[] columns = getColumns();

            boolean hasExistingItemCategory = false;
            QInternalCategory itemCategory = null;
            if (isExistingMatrix())
            {
               itemCategory = getItemCategory();

               if (itemCategory != null)
               {
                  hasExistingItemCategory = true;

                  // The marker lets the next column sync recognise this category as the item
                  // category.
                  itemCategory.set(ImportPropertyKeys.cImportNameKey,
                     "__ItemCategory"); //$NON-NLS-1$
                  itemCategory.setAsDataItemCategory(true);
               }
            }

            // With no existing item category, every item column creates fresh items instead of
            // reusing earlier ones.
            itemCategory =
               rendezvousColumns(skipList, columns, itemCategory,
                  itemCategory == null);

            // The code treats an axis of -1 as a category that is not yet part of the matrix.
            if (itemCategory != null
               && table.getAxisOf(itemCategory) == -1)
            {
               table.addCategory(itemCategory);
            }

            if (skipList.size() > 0)
            {
               table.set(ImportPropertyKeys.cSkipListKey, StringUtilities
                  .join(skipList, "|")); //$NON-NLS-1$
            }
            else
            {
               table.set(ImportPropertyKeys.cSkipListKey, null);
            }
            table.set(ImportPropertyKeys.cSynchronizeCategoriesKey,
               synchronizeCategories);

            if (skipList.size() == columns.length)
            {
               // Every column is skipped, so there is nothing to import.
               throw new TwoDimensionalDataSinkException(
                  Messages.getString("OLAP2DDataSink2")); //$NON-NLS-1$
            }

            TaskProgress.increment();
            TaskProgress.update(Messages
               .getString("OLAP2DDataSink27")); //$NON-NLS-1$
            int rowCount = data.getRowCount();
            int columnCount = data.getColumnCount();

            // Cache the axes of the rendezvous categories.
            for (int column = 0; column < columnCount; column++)
            {
               // rendezvousColumns reset every axis to -1; bound categories already in the table
               // get their axis here, while new ones stay -1 until buildRowCategories adds them.
               ColumnDefinition definition = columns[column];
               if (definition.rendezvousCategoryAxis == -1
                  && !definition.isSkipped() && definition.isCategory())
               {
                  definition.rendezvousCategoryAxis =
                     table.getAxisOf(definition.getRendezvousCategory());
               }
            }

            previousItemNameInColumn = new String[columnCount];
            // The first pass over the rows creates one rendezvous node per distinct category
            // value, with the row count as the progress total.
            populateRowCategoryItems(ThreadProgressManager.getCurrent(),
               columns, rowCount, columnCount, rowCount);

            // Starting at 1 and adding one per item column, then multiplying by every category's
            // distinct-value count: two categories with 10 and 20 values and 3 item columns give
            // 10 × 20 = 200 and then 200 × 4 = 800.
            int itemCategoryCount = 1;
            for (int column = 0; column < columnCount; column++)
            {
               ColumnDefinition definition = columns[column];

               if (!definition.isSkipped())
               {
                  if (definition.isCategory())
                  {
                     // totalCount is the number of distinct nodes the data referenced in this
                     // column.
                     cellCount *= definition.totalCount;
                  }
                  else if (definition.getType() == ColumnDefinition.Type.Item)
                     itemCategoryCount++;

                  // Cell count must fit in an int.
                  if ((cellCount & sIntOverFlow) != 0)
                     throw new TwoDimensionalDataSinkException(
                        Messages.getString("OLAP2DDataSink8")); //$NON-NLS-1$
               }
            }

            if (itemCategoryCount > 1)
            {
               cellCount *= itemCategoryCount;

               if ((cellCount & sIntOverFlow) != 0)
                  throw new TwoDimensionalDataSinkException(
                     Messages.getString("OLAP2DDataSink8")); //$NON-NLS-1$
            }

            TaskProgress.increment();
            synchronizeCategoriesIfNeeded(columns, columnCount, itemCategory);

            TaskProgress.increment();
            buildRowCategories(columns, columnCount);

            TaskProgress.increment();
            dataItemDefinition = null;
            // Input cells are cleared when there is no item category or it holds only the
            // placeholder item.
            if (itemCategory == null
               || (itemCategory.getItemCount() == 1 && itemCategory
                  .getItemAt(0).getName().equals(cBogusNodeLabel)))
            {
               table.clearAllInputCells();
            }

            fillCellData(columns, itemCategory, rowCount, columnCount);

            // Suppression needs a single data item, the flag, and either an item category created
            // by this import or synchronization on. For a column Price with one type T,
            // dataItemDefinition becomes Price:T; with no type it becomes Price:null.
            if (itemCategory != null
               && itemCategory.getItemCount() == 1
               && suppressItemCategory == true
               && (hasExistingItemCategory == false || synchronizeCategories == true))
            {
               String importName =
                  DataLink.getProperty(itemCategory.getItemAt(0),
                     ImportPropertyKeys.cImportNameKey);
               String type = null;
               ColumnDefinition def = columnMap.get(importName);
               if (def != null && def.getDataTypeCount() > 0)
               {
                  type = def.getDataTypes().iterator().next().getId();
               }
               dataItemDefinition = importName + ":" + type;
               // The single data item is remembered in dataItemDefinition.
               table.removeCategory(itemCategory);
            }

         }
         catch (IProgressManager.CanceledException e)
         {
            // Cancellation is rethrown unchanged; the finally block still undoes the shared state.
            throw e;
         }
         finally
         {
            // Clearing data makes isComplete false, so setData must be called again before another
            // import.
            TaskProgress.endTask();

            data = null;
            cachedItemColumns = null;
            columnMap = null;
            columns = null;
            unmappedCategories = null;
            previousItemNameInColumn = null;
            if (table != null)
               table.endBatchUpdate(false);
            model.startCalculation();
            record.endRecord();
         }
      }

      /**
       * Works in two passes. The row loop writes descriptor values and feeds each item value into
       * calculationState, keyed by cell. completeCalculation then visits every coordinate and
       * writes the final values through the matrix value setter. The coordinate carries the fixed
       * positions on unmapped and new-category axes for both passes.
       */
      private void fillCellData(ColumnDefinition[] columns,
         QInternalCategory itemCategory, int rowCount, int columnCount)
      {
         IProgressManager consumer = ThreadProgressManager.getCurrent();
         final IntegerHashtable<ItemType.AbstractState> calculationState =
            new IntegerHashtable<ItemType.AbstractState>();
         XCoordinate.Mutable coordinate =
            XCoordinate.cFactory.createMutable(table.getArity());
         // Cell undo is kept only for an existing matrix, and is turned off as soon as a new item
         // receives the imported cells.
         boolean needCellUndos = isExistingMatrix();

         // In a new matrix the extra category has one item at index 0; in an existing matrix it
         // gets two items and the imported cells go to index 1, so earlier cells keep index 0.
         if (getCreateNewCategory())
         {
            QInternalCategory newCategory = QInternalCategory.cFactory.create();
            newCategory.setName(Messages.getString("OLAP2DDataSink31")); //$NON-NLS-1$
            newCategory.createChildItem();
            int index = 0;
            newCategory.set(QInternalFullProjection.categoryAxisHint, "column"); //$NON-NLS-1$
            if (isExistingMatrix())
            {
               needCellUndos = false;
               newCategory.createChildItem();
               index = 1;
            }

            table.addCategory(newCategory);
            coordinate =
               coordinate.createByAddingDimension(table.getAxisOf(newCategory),
                  index);
            // -1 is stored as the default index, so the next column sync registers this category
            // as unmapped with a new-item request.
            newCategory.set(ImportPropertyKeys.cDefaultUnmappedIndexKey,
               IntegerCache.get(-1));
         }

         QInternalCell scratch =
            QInternalCell.cFactory.create();
         XRange.Mutable range = table.getFullRange();

         // Set our coordinates at the correct level.
         if (hasUnmappedCategories())
         {
            // Each unmapped category pins its axis to one index. An index of -1 first appends an
            // item, so with 3 items the cells go to the new item at index 3; the stored property
            // keeps the chosen value, -1 included, for the next import.
            Iterator<QInternalCategory> iterator =
               getUnmappedCategories().iterator();
            while (iterator.hasNext())
            {
               QInternalCategory cat = iterator.next();
               int value = getUnmappedCategoryIndex(cat);

               cat.set(ImportPropertyKeys.cDefaultUnmappedIndexKey, IntegerCache
                  .get(value));

               if (value == -1)
               {
                  value = cat.getItemCount();
                  cat.createChildItem();
                  needCellUndos = false;
               }

               int axis = table.getAxisOf(cat);
               if (axis >= 0)
               {
                  coordinate.setDimensionValue(axis, value);
                  range.setRange(axis, value, value);
               }
            }
         }

         if (isExistingMatrix())
         {
            // dirty this now to do undo
            new DirtyEdit(table, true).post();
         }

         consumer.update(Messages.getString("OLAP2DDataSink34")); //$NON-NLS-1$
         consumer.update(0);
         double done = 0;
         double total = rowCount;
         int itemCategoryAxis = table.getAxisOf(itemCategory);
         // The data is read again from the start; findNode must see rows in the same order as the
         // first pass so blank cells repeat the same previous text.
         data.rewind();
         for (int row = 0; data.nextRecord(); row++)
         {
            for (int column = 0; column < columnCount; column++)
            {
               ColumnDefinition definition = columns[column];

               if (definition.isSkipped() || !definition.isCategory())
                  continue;

               // findNode repeats the first pass's text rules to look up the node, without
               // creating one; a null result leaves this axis at its previous value.
               CategoryNodeRendezvous node = findNode(row, definition);
               if (node == null)
                  continue;

               // For a group node this gives its first item, so a grouped value still maps to one
               // coordinate.
               QInternalItem item = node.getNode().getFirstItem();
               coordinate.setDimensionValue(
                  definition.rendezvousCategoryAxis, item.getItemIndex());

               List<ColumnDefinition> descriptorCols =
                  descriptorMap.get(definition);
               if (descriptorCols != null)
               {
                  for (ColumnDefinition descriptorDef : descriptorCols)
                  {
                     String text = null;
                     QValue value =
                        ValueParser.getParser(data.getType(descriptorDef
                           .getColumnIndex()))
                           .parseValue(data.getColumn(descriptorDef
                              .getColumnIndex()));

                     if (descriptorDef.categoryNumberFormat != null
                        && value.isNumber())
                     {
                        text =
                           descriptorDef.categoryNumberFormat
                              .format(value.getNumberValue());
                     }
                     else
                     {
                        // At row 0, or before any text in that column, the previous text is null,
                        // so no descriptor is written.
                        if (!value.isEmpty())
                           text = value.getStringRepresentation().trim();
                        else if (blankCategoryCellsAssumePrevious)
                           text =
                              previousItemNameInColumn[descriptorDef
                                 .getColumnIndex()];
                     }

                     if (text != null)
                     {
                        item.setDescriptorValue(
                           descriptorDef.getDescriptorName(), text);
                        previousItemNameInColumn[descriptorDef
                           .getColumnIndex()] = text;
                     }
                     else if (synchronizeCategories)
                     {
                        item.setDescriptorValue(descriptorDef
                           .getDescriptorName(), text);
                     }
                  }
               }
            }

            // Each item column feeds its parsed value into the cell of every item it owns, one
            // item per selected data type.
            if (itemCategoryAxis >= 0)
               for (int column = 0; column < columnCount; column++)
               {
                  ColumnDefinition definition = columns[column];
                  if (definition.isSkipped()
                     || definition.getType() != ColumnDefinition.Type.Item)
                     continue;

                  ItemRendezvous[] items = definition.getItems();
                  QValue value =
                     ValueParser.getParser(data.getType(column)).parseValue(
                        data.getColumn(column));

                  for (int itemIdx = 0; itemIdx < items.length; itemIdx++)
                  {
                     coordinate.setDimensionValue(itemCategoryAxis,
                        items[itemIdx].getItemIndex());
                     QInternalCell cell = table.getCell(coordinate, scratch);
                     items[itemIdx].type.incrementalCalculate(
                        cell, value, calculationState);
                  }
               }

            done++;
            consumer.update(done / total);
         }

         // completed counts finished cells for the progress ratio inside completeCalculation.
         completed = 0;
         consumer.update(Messages.getString("OLAP2DDataSink36")); //$NON-NLS-1$
         if (itemCategoryAxis >= 0)
         {
            consumer.update(0);
            // Copies into final locals so the anonymous setter can use them.
            final boolean needCellUndos2 = needCellUndos;
            final XCoordinate.Mutable coord = coordinate;
            table.setValues(new IValueSetter()
            {
               public void setValues(IValueSetter.QContext context)
               {
                  completeCalculation(columns, 0, coord, itemCategoryAxis,
                     table, context, calculationState, needCellUndos2,
                     consumer);
               }
            });
         }
      }

      /**
       * For each non-skipped column, creates or reuses its category, data items or descriptor
       * registration and writes the import properties the next column sync reads back; skipped
       * column names go to skipList. A second loop reconciles the descriptor lists of each
       * category. Returns the item category, created here when absent and an item column exists.
       */
      private QInternalCategory rendezvousColumns(
         ArrayList<String> skipList, ColumnDefinition[] columns,
         QInternalCategory itemCategory, boolean noRendezvous)
         throws TwoDimensionalDataSinkException
      {
         for (int ct = 0; ct < columns.length; ct++)
         {
            ColumnDefinition columnDef = columns[ct];
            if (!columnDef.isSkipped())
            {
               if (columnDef.isCategory())
               {

                  // A new category is named after the column and placed on the row axis; empty
                  // import maps for it and its whole group chain make the first row pass create
                  // every node.
                  if (columnDef.getRendezvousCategory() == null)
                  {
                     QInternalCategory category =
                        QInternalCategory.cFactory.create();
                     category.setName(columnDef.getName());
                     category.set(QInternalFullProjection.categoryAxisHint,
                        "row"); //$NON-NLS-1$

                     columnDef.setRendezvousCategory(category);

                     // Need to map out the hierarchy and duplicates.
                     columnDef.importMap =
                        CollectionUtilities.createHashMap();
                     ColumnDefinition def = columnDef.groupedByColumn;
                     while (def != null)
                     {
                        def.importMap = CollectionUtilities.createHashMap();
                        def = def.groupedByColumn;
                     }
                  }
                  else
                     rendezvousGroups(columnDef, columnDef.categoryRendezvous);

                  // Reset so doImportOLAP looks up the axis again after categories are added.
                  columnDef.rendezvousCategoryAxis = -1;
                  QInternalCategory store =
                     columnDef.getRendezvousCategory();
                  store.set(ImportPropertyKeys.cImportNameKey,
                     columnDef.getName());

                  if (columnDef.categoryNumberFormat != null)
                  {
                     store
                        .set(ImportPropertyKeys.cCategoryNumberFormatKey,
                           columnDef.categoryNumberFormat);
                  }

                  // The group list is written from the immediate group outward, the order
                  // synchronizeColumnsToData reads back.
                  if (columnDef.groupedByColumn != null)
                  {
                     ArrayList<DataSinkGroupData> groups =
                        new ArrayList<DataSinkGroupData>();
                     ColumnDefinition group = columnDef.groupedByColumn;
                     while (group != null)
                     {
                        String order = group.getSort().name();
                        groups.add(new DataSinkGroupData(group.getName(), order, group.categoryNumberFormat));
                        group = group.groupedByColumn;
                     }
                     store.set(ImportPropertyKeys.cGroupByCategoryKey, groups);
                  }
                  else
                     store.set(ImportPropertyKeys.cGroupByCategoryKey, null);
                  store.set(ImportPropertyKeys.cImportCategoryOrderKey,
                     columnDef.getSort().name());
               }

               if (columnDef.getType() == ColumnDefinition.Type.Item)
               {

                  if (itemCategory == null)
                  {
                     itemCategory = QInternalCategory.cFactory.create();
                     itemCategory.forceName(Messages
                        .getString("OLAP2DDataSink24"), false); //$NON-NLS-1$
                     itemCategory.set(
                        QInternalFullProjection.categoryAxisHint, "column"); //$NON-NLS-1$
                     itemCategory.set(ImportPropertyKeys.cImportNameKey,
                        "__ItemCategory"); //$NON-NLS-1$
                     itemCategory.setAsDataItemCategory(true);
                  }

                  Collection<ItemRendezvous> dataTypes =
                     columnDef.getSelectedItemDataTypes().values();

                  Iterator<ItemRendezvous> iterator = dataTypes.iterator();

                  String name = columnDef.getName();
                  Object parentNode = itemCategory;

                  QInternalItem lastRendezvousItem =
                     columnDef.getLastRendezvousItem();

                  // When reuse is allowed, new items go under the parent of the last matched item,
                  // next to it.
                  if (lastRendezvousItem != null && !noRendezvous)
                  {
                     parentNode = lastRendezvousItem.getParent();
                  }

                  int min = Integer.MAX_VALUE;
                  int max = Integer.MIN_VALUE;
                  while (iterator.hasNext())
                  {
                     ItemRendezvous rendezvous = iterator.next();
                     // Handles types with no matching item, or every type when reuse is off.
                     if (rendezvous.item == null || noRendezvous)
                     {
                        /*
                         * Join them! The item exists but was not set to
                         * rendezvous.
                         */
                        if (!noRendezvous && lastRendezvousItem != null
                           && !columnDef.isLastRendezvousItemPresent()
                           && (lastRendezvousItem
                              .get(ImportPropertyKeys.cImportNameKey) == null || synchronizeCategories))
                       {
                          rendezvous.item = lastRendezvousItem;
                       }
                       else
                        {
                           // A new item is placed just after the last matched item when both share
                           // the parent; otherwise it is appended.
                           if (lastRendezvousItem != null
                              && lastRendezvousItem.getParent() == parentNode)
                           {

                              rendezvous.item =
                                 (QInternalItem) ((QInternalParentNode) parentNode)
                                    .createChildItems(lastRendezvousItem
                                       .getChildIndex()
                                       + 1, 1).get(0);
                           }
                           else
                           {
                              rendezvous.item =
                                 ((QInternalParentNode) parentNode)
                                    .createChildItem();
                           }
                        }

                        // With several types, each item is named by its type id; a single type
                        // uses the column name.
                        if (dataTypes.size() > 1)
                        {
                           rendezvous.item.forceName(rendezvous.type.getId(),
                              false);
                        }
                        else
                        {
                           rendezvous.item.forceName(name, false);
                        }

                        QInternalItem store = rendezvous.item;
                        store.set(ImportPropertyKeys.cImportNameKey, name);
                        store.set(ImportPropertyKeys.cImportItemTypeKey,
                           rendezvous.type.getId());
                     }

                     min =
                        Math.min(rendezvous.item.getChildIndex(), min);
                     max =
                        Math.max(rendezvous.item.getChildIndex(), max);
                  }

                  // Items of one column under the item category are grouped by child index;
                  // indices 2 to 4 give groupChildNodes(2, 3) named after the column.
                  if (min != max && parentNode == itemCategory)
                  {
                     QInternalGroup group =
                        ((QInternalParentNode) parentNode)
                           .groupChildNodes(min, max - min + 1);
                     group.forceName(name, false);
                  }
               }

               // A descriptor column is listed under its category column so fillCellData writes
               // its values as item descriptors.
               if (columnDef.getType() == ColumnDefinition.Type.Descriptor)
               {
                  ColumnDefinition categoryDef =
                     columnDef.getItemDescriptorCategoryColumn();
                  List<ColumnDefinition> descriptors =
                     descriptorMap.get(categoryDef);
                  if (descriptors == null)
                  {
                     descriptors =
                        CollectionUtilities
                           .createArrayList();
                     descriptorMap.put(categoryDef, descriptors);
                  }
                  descriptors.add(columnDef);
               }
            }
            else
               skipList.add(columnDef.getName());
         }

         // The stored descriptor map runs from column name to descriptor name. Used descriptors
         // are added to the category if missing; with synchronization on, descriptors of columns
         // no longer used are removed, and a category with no descriptor columns loses all stored
         // descriptors and the property.
         for (ColumnDefinition def : columns)
         {
            if (!def.isSkipped() && def.isCategory())
            {
               List<ColumnDefinition> descriptors = descriptorMap.get(def);
               QInternalCategory category = def.getRendezvousCategory();
               Map<String, String> idToNameMap =
                  DataLink.getProperty(category,
                     ImportPropertyKeys.cDescriptorNameMapKey);

               if (descriptors != null)
               {
                  if (idToNameMap == null)
                     idToNameMap = CollectionUtilities.createHashMap();

                  Set<String> descriptorsToRemove =
                     new HashSet<String>(idToNameMap
                        .keySet());
                  for (ColumnDefinition desc : descriptors)
                  {
                     idToNameMap.put(desc.getName(), desc
                        .getDescriptorName());
                     if (!category.getDescriptors().contains(
                        desc.getDescriptorName()))
                        category.addDescriptor(desc.getDescriptorName());
                     descriptorsToRemove.remove(desc.getName());
                  }

                  if (getSynchronizeCategories())
                  {
                     for (String name : descriptorsToRemove)
                     {
                        category.removeDescriptor(idToNameMap.get(name));
                        idToNameMap.remove(name);
                     }
                  }
                  category.set(ImportPropertyKeys.cDescriptorNameMapKey,
                     idToNameMap);
               }
               else if (idToNameMap != null && getSynchronizeCategories())
               {
                  for (String name : idToNameMap.values())
                     category.removeDescriptor(name);
                  category.set(ImportPropertyKeys.cDescriptorNameMapKey,
                     null);
               }
            }
         }

         return itemCategory;
      }

      /**
       * Returns the group chain outermost first: a category C grouped by G1, itself grouped by G2,
       * gives [G2, G1, C], or [G2, G1] when the category is excluded.
       */
      private List<ColumnDefinition> getGroups(
         ColumnDefinition categoryDefinition,
         boolean includeCategoryDefinition)
      {
         List<ColumnDefinition> definitions =
            CollectionUtilities.createArrayList();
         ColumnDefinition group = categoryDefinition;
         if (!includeCategoryDefinition)
            group = group.groupedByColumn;

         while (group != null)
         {
            definitions.add(0, group);
            group = group.groupedByColumn;
         }
         return definitions;
      }

      /**
       * Builds import maps for a bound category and its groups from the existing nodes. Each
       * level's map is keyed by the path of names from the outermost group, so row values can find
       * them. Nodes that do not fit the current grouping are put in the category-level map as not
       * present, so synchronization can remove them.
       */
      private void rendezvousGroups(ColumnDefinition categoryDefinition,
         CategoryNodeRendezvous parent)
         throws TwoDimensionalDataSinkException
      {
         QInternalCategory category =
            categoryDefinition.getRendezvousCategory();
         if (category == null)
            return;

         final List<ColumnDefinition> definitions =
            getGroups(categoryDefinition, true);
         final List<DataSinkGroupData> groups =
            DataLink.getProperty(category,
               ImportPropertyKeys.cGroupByCategoryKey);

         // See if the hierarchy has changed.
         boolean groupingChanged = false;
         if (groups != null)
         {
            // end is the number of group levels; the stored list runs inward from the category
            // while definitions run outward, so they are compared reversed. For [G2, G1, C] with
            // stored [G1, G2], position 0 compares G1 with G1 and position 1 compares G2 with G2.
            final int end = definitions.size() - 1;

            if (end != groups.size())
               groupingChanged = true;

            if (!groupingChanged)
            {
               for (int ct = 0; ct < end; ct++)
               {
                  if (!definitions.get(end - ct
                     - 1).getName()
                     .equals(groups.get(ct).name))
                  {
                     groupingChanged = true;
                  }
               }
            }
         }
         final boolean finalGroupingChanged = groupingChanged;
         final List<HashMap<List<String>, CategoryNodeRendezvous>> maps =
            CollectionUtilities.createArrayList();
         for (int ct = 0; ct < definitions.size(); ct++)
            maps.add(new HashMap<List<String>, CategoryNodeRendezvous>(
               category.getItemCount()));
         // beforeChildren visits a parent before its children, so a child's parent path is already
         // in the map one level up.
         category.visit(new AbstractNodeVisitor()
         {
            public void beforeChildren(QNode qNode)
            {
               QInternalNode node = (QInternalNode) qNode;
               if (node != category)
               {
                  int level = 0;
                  CategoryNodeRendezvous parent = null;
                  String nodeName =
                     DataLink.getProperty(node,
                        ImportPropertyKeys.cImportNameKey);
                  if (nodeName != null)
                  {
                     List<String> names =
                        DataLink.getProperty(node,
                           ImportPropertyKeys.cImportParentNamesKey);
                     if (names == null)
                        names =
                           CollectionUtilities.createArrayList();
                     else
                        names = CollectionUtilities.createArrayList(names);

                     // The stored parent names give the depth: none means a direct child of the
                     // category.
                     level = names.size(); // Category is done.
                     if (level == 0)
                        parent = categoryDefinition.categoryRendezvous;
                     else if (level - 1 < maps.size())
                        parent = maps.get(level - 1).get(names);

                     names.add(nodeName);

                     CategoryNodeRendezvous child =
                        new CategoryNodeRendezvous(node, nodeName, false);
                     if (parent != null && !finalGroupingChanged)
                     {
                        // Only the first node with a given path at a level is kept; later
                        // duplicates are not added.
                        if (level < maps.size()
                           && !maps.get(level).containsKey(names))
                        {
                           parent.addChild(child, definitions.get(level)
                              .getSort(), child.getExistingSortKey());
                           maps.get(level).put(names, child);
                        }
                     }
                     else
                     {
                        child.isPresent = false;
                        maps.get(maps.size() - 1).put(names, child);
                     }
                  }
                  else if (node instanceof QInternalItem)
                  {
                     // A node with no import name builds its path from its ancestors' import
                     // names, or their names when absent, and is marked soft so the row pass can
                     // adopt it.
                     List<String> names = new ArrayList<String>();

                     nodeName = node.getName(); // Make this a default name.
                     QNode parentNode = node.getParent();
                     while (parentNode != null
                        && parentNode != parentNode.getCategory())
                     {
                        String hint =
                           DataLink.getProperty(parentNode,
                              ImportPropertyKeys.cImportNameKey);
                        if (hint != null)
                        {
                           names.add(0, hint);
                        }
                        else
                        {
                           names.add(0, parentNode.getName());
                        }
                        parentNode = parentNode.getParent();
                     }

                     level = names.size();
                     if (level == 0)
                        parent = categoryDefinition.categoryRendezvous;
                     else if (level - 1 < maps.size())
                        parent = maps.get(level - 1).get(names);

                     CategoryNodeRendezvous child =
                        new CategoryNodeRendezvous(node, node.getName(),
                           true);
                     names.add(nodeName);

                     if (parent != null && !finalGroupingChanged)
                     {
                        if (level < maps.size()
                           && !maps.get(level).containsKey(names))
                        {
                           parent.addChild(child, definitions.get(level)
                              .getSort(), child.getExistingSortKey());
                           maps.get(level).put(names, child);
                        }
                     }
                     else
                     {
                        child.isPresent = false;
                        maps.get(maps.size() - 1).put(names, child);
                     }
                  }
               }
            }
         });

         // Each definition takes the map of its own level, the category's being the last.
         for (int ct = 0; ct < definitions.size(); ct++)
         {
            ColumnDefinition definition = definitions.get(ct);
            definition.importMap = maps.get(ct);
         }
      }

      /**
       * Runs only when synchronization is on. The progress total is the number of mapped nodes the
       * data did not reference. Stale nodes are removed per category column, then items of the
       * item category are deleted when their column is gone or skipped, is no longer an item
       * column, or no longer selects their stored type.
       */
      private void synchronizeCategoriesIfNeeded(
         ColumnDefinition[] columns, int columnCount,
         QInternalCategory itemCategory)
      {
         IProgressManager consumer = ThreadProgressManager.getCurrent();
         if (synchronizeCategories)
         {
            // Remove any delta.
            consumer.update(Messages
               .getString("OLAP2DDataSink29")); //$NON-NLS-1$
            consumer.update(0);
            double done = 0;
            double total = 0;
            for (int column = 0; column < columnCount; column++)
            {
               ColumnDefinition definition = columns[column];
               if (definition.importMap != null
                  && definition.importMap.size() > 0
                  && !definition.blockItemRemoval)
                  total +=
                     definition.importMap.size() - definition.totalCount;
            }

            for (int column = 0; column < columnCount; column++)
            {
               ColumnDefinition definition = columns[column];

               if (definition.isSkipped() || !definition.isCategory())
                  continue;

               if (definition.importMap == null
                  || definition.blockItemRemoval)
                  continue;

               removeUnreferencedNodes(consumer, definition, total, done);
            }

            if (itemCategory != null)
            {
               List<? extends QInternalItem> childItems =
                  CollectionUtilities.createArrayList(itemCategory
                     .getItems());

               for (QInternalItem childItem : childItems)
               {
                  String importName =
                     DataLink.getProperty(childItem,
                        ImportPropertyKeys.cImportNameKey);
                  // Items without an import name were not created by an import and are kept.
                  if (importName == null)
                     continue;

                  ColumnDefinition definition =
                     columnMap.get(importName);
                  if (definition == null || definition.isSkipped())
                  {
                     // There is a chance this is a child of a category.
                     deleteSiblingsBetween(childItem, childItem, definition);
                  }
                  else if (definition.type != ColumnDefinition.Type.Item
                     && definition.lastRendezvousItem == childItem)
                  {
                     // Detect deleted Data Items.
                     // There is a chance this is a child of a category.
                     deleteSiblingsBetween(childItem, childItem, definition);
                  }
                  else
                  {
                     // Just because we rendezvous, this does not mean the
                     // type has not changed. This is done to make sure that
                     // items that are linked are removed.
                     Set<ItemType> types = definition.getDataTypes();
                     String typeName =
                        DataLink.getProperty(childItem,
                           ImportPropertyKeys.cImportItemTypeKey);
                     if (typeName != null)
                     {
                        ItemType type = ItemType.typeFromName(typeName);
                        if (!types.contains(type))
                        {
                           deleteSiblingsBetween(childItem, childItem,
                              definition);
                        }
                     }
                  }
               }
            }
         }
      }

      /**
       * Sorts the column's nodes, then collects runs of consecutive siblings that are neither
       * present nor soft and deletes each run in one deleteSiblingsBetween call. For absent nodes
       * at child indexes 3, 4 and 5 followed by a present one, a single call removes 3 to 5. The
       * group column is then handled the same way.
       */
      private void removeUnreferencedNodes(IProgressManager consumer,
         ColumnDefinition definition, double total, double done)
      {
         List<CategoryNodeRendezvous> list =
            new ArrayList<CategoryNodeRendezvous>(definition.importMap
               .values());
         QuickSort.sort(list); // Get into order for quick removal.
         Iterator<CategoryNodeRendezvous> iterator = list.iterator();
         QInternalNode latest = null;
         QInternalNode first = null;
         int batch = 0;
         while (iterator.hasNext())
         {
            CategoryNodeRendezvous remove = iterator.next();
            if (!remove.isPresent && !remove.soft)
            {
               if (first != null
                  && latest != null
                  && (latest.getChildIndex() != remove.getNode()
                     .getChildIndex() - 1 || latest.getParent() != remove
                     .getNode().getParent()))
               {
                  deleteSiblingsBetween(
                     first, latest, definition);
                  first = null;
                  done += batch;
                  consumer.update(done / total);
                  batch = 0;
               }

               // Remove any nodes otherwise.
               QInternalNode node = remove.getNode();

               // Could be a group. If so must have at least one real
               // child. We may have removed the group, so skip.
               if (node.getParent() != null)
               {
                  if (first == null)
                     first = node;
                  latest = node;
                  batch++;
               }

               if (remove.getParent() != null)
               {
                  remove.getParent().remove(remove);
               }
               iterator.remove();
            }
            else
            {
               if (first != null)
               {
                  deleteSiblingsBetween(
                     first, latest, definition);
                  first = null;
                  done += batch;
                  batch = 0;
                  consumer.update(done / total);
               }
            }
         }

         // Clean up after ourselves.
         if (first != null)
         {
            deleteSiblingsBetween(first, latest, definition);
            done += batch;
            consumer.update(done / total);
         }

         if (definition.groupedByColumn != null)
         {
            removeUnreferencedNodes(consumer, definition.groupedByColumn,
               total, done);
         }
      }

      /**
       * Returns the number of rows processed; each non-skipped category column gets its node, and
       * its groups' nodes, for every row.
       */
      private double populateRowCategoryItems(
         IProgressManager consumer, ColumnDefinition[] columns,
         int rowCount, int columnCount, double total)
         throws TwoDimensionalDataSinkException
      {
         double done = 0;
         data.rewind();
         for (int row = 0; data.nextRecord(); row++)
         {
            for (int column = 0; column < columnCount; column++)
            {
               ColumnDefinition definition = columns[column];

               if (definition.isSkipped() || !definition.isCategory())
                  continue;
               populateRowCategoryItemsInColumn(row, column, definition,
                  definition);
            }

            done++;
            consumer.update(done / total);
         }
         return done;
      }

      /**
       * Derives the cell text as the first pass did and looks it up by path; a grouped column
       * prepends the group's path, and falls back to the single-name key when the group node is
       * not found.
       */
      private CategoryNodeRendezvous findNode(int row, ColumnDefinition definition)
      {
         int column = definition.getColumnIndex();
         INumberFormat.Single categoryNumberFormat =
            definition.categoryNumberFormat;

         QValue value =
            ValueParser.getParser(data.getType(column)).parseValue(
               data.getColumn(column));

         String text = null;
         if (categoryNumberFormat != null && value.isNumber())
         {
            text = categoryNumberFormat.format(value.getNumberValue());
         }
         else if (!value.isEmpty())
         {
            text = value.getStringRepresentation().trim();
         }
         else
         {
            // A blank at row 0, or with the flag off, becomes the text !Blank so it still maps to
            // a node.
            if (!blankCategoryCellsAssumePrevious || row == 0)
            {
               text = "!Blank"; //$NON-NLS-1$
            }
            else if (blankCategoryCellsAssumePrevious)
               text = previousItemNameInColumn[definition.getColumnIndex()];
         }

         if (text != null)
         {
            previousItemNameInColumn[definition.getColumnIndex()] = text;
            if (definition.groupedByColumn != null)
            {
               CategoryNodeRendezvous parentNode =
                  findNode(row, definition.groupedByColumn);
               if (parentNode != null)
               {
                  List<String> names = parentNode.getNames();
                  names.add(text);
                  return definition.importMap.get(names);
               }
            }
            return definition.importMap.get(Arrays.asList(text));
         }
         return null;
      }

      /**
       * Finds or creates the node for one cell, recursing into the group column first so the id is
       * the full path; a row with group East and value Boston gives the id [East, Boston]. New
       * nodes are inserted under their parent rendezvous in sort order and counted in insertCount;
       * the first sighting of a node marks it present and counts it in totalCount.
       * categoryDefinition supplies the parent for top-level nodes.
       */
      private CategoryNodeRendezvous populateRowCategoryItemsInColumn(
         int row, int column, ColumnDefinition definition,
         ColumnDefinition categoryDefinition)
      {
         QValue value =
            ValueParser.getParser(data.getType(column)).parseValue(
               data.getColumn(column));

         String text = null;
         boolean useNumber = false;

         if (definition.categoryNumberFormat != null && value.isNumber())
         {
            text =
               definition.categoryNumberFormat.format(value.getNumberValue());
            useNumber = true;
         }
         else
         {
            if (!value.isEmpty())
               text = value.getStringRepresentation().trim();
            else if (!blankCategoryCellsAssumePrevious || row == 0)
            {
               text = "!Blank"; //$NON-NLS-1$
            }
            else if (blankCategoryCellsAssumePrevious)
               text = previousItemNameInColumn[definition.getColumnIndex()];
         }

         if (text != null)
         {
            previousItemNameInColumn[definition.getColumnIndex()] = text;

            List<String> id = new ArrayList<String>();
            CategoryNodeRendezvous parent = null;
            if (definition.groupedByColumn != null)
            {
               parent =
                  populateRowCategoryItemsInColumn(row,
                     definition.groupedByColumn.getColumnIndex(),
                     definition.groupedByColumn, categoryDefinition);
               id.addAll(parent.getNames());
            }

            id.add(text);

            CategoryNodeRendezvous item =
               definition.importMap.get(id);
            if (item == null)
            {
               // Need to add new node.
               QInternalNode newNode;
               // A group column produces group nodes and other columns produce items.
               if (definition.getType() == ColumnDefinition.Type.Group)
                  newNode = QInternalGroup.cFactory.create();
               else
                  newNode = QInternalItem.cFactory.create();

               item = new CategoryNodeRendezvous(newNode, text, false);

               definition.insertCount++;
               definition.importMap.put(id, item);

               item.getNode().forceName(text, false);
               item.getNode().set(ImportPropertyKeys.cImportNameKey, text);

               if (parent == null)
                  parent = categoryDefinition.categoryRendezvous;

               // A formatted number sorts by its numeric value, stored on the node for later
               // comparisons; other text sorts by name.
               if (useNumber)
               {
                  parent.addChild(item, definition.getSort(),
                     value.getNumberValue());
               }
               else
               {
                  parent.addChild(item, definition.getSort(), text);
               }

               // The parent path is stored so rendezvousGroups can rebuild this node's key next
               // time.
               if (id.size() > 1)
               {
                  item.getNode().set(ImportPropertyKeys.cImportParentNamesKey,
                     id.subList(0, id.size() - 1));
               }

               if (useNumber)
               {
                  item.getNode().set(ImportPropertyKeys.cItemNumberValueKey,
                     new Double(value.getNumberValue()));
               }

            }
            else
            {
               // An existing node without an import name hint takes the
               // values from the import.
               if (item.soft)
               {
                  item.getNode().set(ImportPropertyKeys.cImportNameKey, text);
                  if (id.size() > 1)
                     item.getNode().set(ImportPropertyKeys.cImportParentNamesKey,
                        id.subList(0, id.size() - 1));
               }
            }

            if (item.isPresent == false)
            {
               item.isPresent = true;
               definition.totalCount++;
            }

            return item;
         }
         return null;
      }

      /**
       * Inserts all new nodes per category column, then removes a placeholder item from each
       * category in the chain once it holds more than one item. Categories not yet in the matrix
       * are added afterwards, each given one item if empty, and their axes are recorded.
       */
      private void buildRowCategories(ColumnDefinition[] columns,
         int columnCount)
      {
         IProgressManager consumer = ThreadProgressManager.getCurrent();
         consumer.update(Messages
            .getString("OLAP2DDataSink30")); //$NON-NLS-1$
         consumer.update(0);
         double total = 0;
         for (int column = 0; column < columnCount; column++)
         {
            ColumnDefinition definition = columns[column];
            if (definition.importMap != null)
               total += definition.insertCount;
         }

         for (int column = 0; column < columnCount; column++)
         {
            ColumnDefinition definition = columns[column];

            if (definition.isSkipped() || !definition.isCategory())
               continue;

            insertNodes(consumer, definition, total, 0);

            while (definition != null)
            {
               if (definition.bogusFillerItem != null
                  && definition.bogusFillerItem.getCategory() != null
                  && definition.bogusFillerItem.getCategory()
                     .getItemCount() > 1)
               {
                  definition.bogusFillerItem.getParent().removeChildNode(
                     definition.bogusFillerItem);
               }
               definition = definition.groupedByColumn;
            }
         }

         // Add back categories to table.
         for (int column = 0; column < columnCount; column++)
         {
            ColumnDefinition definition = columns[column];

            if (definition.isSkipped() || !definition.isCategory())
               continue;

            if (table.getAxisOf(definition.getRendezvousCategory()) < 0)
            {
               if (definition.getRendezvousCategory().getItemCount() == 0)
                  definition.getRendezvousCategory().createChildItem();
               table.addCategory(definition.getRendezvousCategory());
               definition.rendezvousCategoryAxis =
                  table.getAxisOf(definition.getRendezvousCategory());
            }
         }
      }

      private void insertNodes(IProgressManager consumer,
         ColumnDefinition categoryDef, double progressTotal,
         double progressCompleted)
      {
         CategoryNodeRendezvous categoryNode = categoryDef.categoryRendezvous;
         insertChildNodes(consumer, categoryNode, progressTotal,
            progressCompleted);
      }

      /**
       * Recurses into children first, then inserts each run of consecutive children whose
       * shouldInsert is true. For children a, b, c, d, e where b, c and e are new, b and c go in
       * after a and e after d. Returns the updated progress count.
       */
      private double insertChildNodes(IProgressManager consumer,
         CategoryNodeRendezvous parentNode, double progressTotal,
         double progressCompleted)
      {
         for (CategoryNodeRendezvous node : parentNode.getChildren())
         {
            progressCompleted =
               insertChildNodes(consumer, node, progressTotal,
                  progressCompleted);
         }

         if (parentNode.getNode() instanceof QInternalParentNode)
         {
            QInternalNode predecessor = null;
            CategoryNodeRendezvous latest = null;
            CategoryNodeRendezvous first = null;
            ArrayList<QNode> batch = new ArrayList<QNode>();
            QInternalParentNode parent =
               (QInternalParentNode) parentNode.getNode();
            for (CategoryNodeRendezvous insert : parentNode.getChildren())
            {
               if (first != null && !insert.shouldInsert())
               {
                  insertBatch(parent, predecessor, batch);
                  progressCompleted += batch.size();
                  consumer.update(progressCompleted
                     / progressTotal);
                  batch.clear();
                  first = null;
               }

               if (insert.shouldInsert())
               {
                  if (first == null)
                  {
                     first = insert;
                     if (latest != null)
                        predecessor = latest.getNode();
                  }
                  batch.add(insert.getNode());
               }
               latest = insert; // Move up.
            }
            if (first != null)
            {
               insertBatch(parent, predecessor, batch);
               progressCompleted += batch.size();
               consumer.update(progressCompleted
                  / progressTotal);
            }

         }

         return progressCompleted;
      }

      /**
       * Deletes the contiguous siblings first to latest. When the run covers every child of its
       * parent, one node is kept and renamed as the placeholder so the parent is not left empty:
       * directly under the category it becomes the column's filler item; under a group the call
       * repeats on the group itself so the group can be removed or become a placeholder too.
       */
      private void deleteSiblingsBetween(QInternalNode first,
         QInternalNode latest, ColumnDefinition definition)
      {
         if (first.getCategory() != null)
         {
            int count = latest.getChildIndex() - first.getChildIndex() + 1;
            // For example, deleting all 3 items of a category keeps the first as the placeholder
            // and removes the other two.
            if (count == first.getParent().getChildCount())
            {
               // Need to flush them all!
               if (first.getParent() == first.getCategory())
               {
                  // An only child in the category becomes the filler node.
                  if (definition != null)
                     definition.bogusFillerItem = first;
                  first.setName(cBogusNodeLabel);
                  first.set(ImportPropertyKeys.cImportNameKey,
                     cBogusNodeName);
                  if (count > 1)
                     first.getParent().removeChildNodes(
                        first.getNextSibling(), latest);
               }
               else
               {
                  if (count == first.getCategory().getItemCount()
                     && count > 1)
                  {
                     first.getParent().removeChildNodes(
                        first.getNextSibling(), latest);
                  }

                  // If only child make Group disappear
                  first.setName(cBogusNodeLabel);
                  first.set(ImportPropertyKeys.cImportNameKey,
                     cBogusNodeName);

                  deleteSiblingsBetween(
                     first.getParent(), first.getParent(), definition);
               }
            }
            else
            {
               // Easy part.
               first.getParent().removeChildNodes(first, latest);
            }
         }
      }

      /**
       * A batch goes just after its predecessor in that node's current parent, or at index 0 of
       * the rendezvous parent when there is none.
       */
      private void insertBatch(QInternalParentNode rendezvousParent,
         QInternalNode predecessor, ArrayList<QNode> batch)
      {
         if (predecessor != null && predecessor.getParent() != null)
         {
            QInternalParentNode parent = predecessor.getParent();
            int childIndex = predecessor.getChildIndex() + 1;
            parent.addChildNodes(childIndex, batch);
         }
         else
            rendezvousParent.addChildNodes(0, batch);
      }

      /**
       * Reused cell object passed to every getCell lookup during completion.
       */
      QInternalCell scratch =
         QInternalCell.cFactory.create();

      double completed = 0;

      /**
       * Recurses over the columns; each category column iterates all of its items and sets that
       * axis, and other columns pass straight through. At the end of the list every item entry of
       * every item column is completed at the current coordinate. Two category columns with 3 and
       * 4 items and one item column with 2 types give 12 leaf visits and 24 completed cells.
       */
      private void completeCalculation(final ColumnDefinition[] columns,
         int ct, final XCoordinate.Mutable coordinate,
         final int itemCategoryAxis, final QInternalMatrix table,
         IValueSetter.QContext context,
         final IntegerHashtable<ItemType.AbstractState> stateHash,
         boolean needCellUndos, IProgressManager consumer)
      {
         if (ct >= columns.length)
         {
            for (int ct1 = 0; ct1 < columns.length; ct1++)
            {
               if (columns[ct1].isSkipped()
                  || columns[ct1].getType() != ColumnDefinition.Type.Item)
                  continue;

               ItemRendezvous[] items = columns[ct1].getItems();
               for (int itemIdx = 0; itemIdx < items.length; itemIdx++)
               {
                  coordinate.setDimensionValue(itemCategoryAxis, items[itemIdx]
                     .getItemIndex());
                  QInternalCell cell = table.getCell(coordinate, scratch);
                  items[itemIdx].type.completeCalculate(context, cell,
                     coordinate, stateHash, needCellUndos,
                     synchronizeCategories);
                  // Only cells that received row values have state, so progress is completed cells
                  // over cells with state.
                  if (stateHash.contains(cell.getOffset()))
                  {
                     completed++;
                     consumer.update(completed / stateHash.size());
                  }
               }
            }

            return;
         }

         ColumnDefinition column = columns[ct];
         if (!column.isSkipped() && column.isCategory())
         {
            int axis = column.rendezvousCategoryAxis;
            Iterator<? extends QInternalItem> iterator =
               column.getRendezvousCategory().getItemIterator();

            while (iterator.hasNext())
            {
               QInternalItem rendezvous = iterator.next();

               coordinate.setDimensionValue(axis, rendezvous
                  .getItemIndex());

               completeCalculation(columns, ct + 1, coordinate, itemCategoryAxis,
                  table, context, stateHash, needCellUndos, consumer);
            }
         }
         else
            completeCalculation(columns, ct + 1, coordinate, itemCategoryAxis,
               table, context, stateHash, needCellUndos, consumer);
      }

      ///////////////////////////////////////////////////////////////////////
      // ITwoDimensionalDataSink implementation
      public void setData(ITwoDimensionalData newData)
      {
         // A new data object clears the column cache; setting the same object again keeps existing
         // definitions.
         if (newData != data)
         {
            this.data = newData;
            clearColumnCache();
         }
      }

      public ITwoDimensionalData getData()
      {
         return data;
      }

      /**
       * A null matrix means an import into a new matrix, and all target-dependent caches are
       * reset.
       */
      public void setTarget(QMatrix matrix)
      {
         this.table = (QInternalMatrix) matrix;
         this.existingMatrix = (matrix != null);
         this.itemCategoryName = null;
         this.columns = null;
         this.cachedCategoryNames = null;
         this.itemsAreStale = true;
      }

      public QMatrix getTarget()
      {
         return table;
      }

      public QInternalModel getModel()
      {
         return model;
      }

      public TwoDimensionalDataSinkFactory getFactory()
      {
         return factory;
      }

      private static final String cBlanksAssumePreviousTag =
         "BlanksAssumePrevious"; //$NON-NLS-1$
      private static final String cSuppressItemCategoryTag =
         "SuppressItemCategory"; //$NON-NLS-1$
      private static final String cDataItemDefinitionTag =
         "DataItemDefinition"; //$NON-NLS-1$

      /**
       * Persists only the blank-cell flag, the item-category suppression flag and the recorded
       * single data item.
       */
      public Map<String, Object> getStateMap(QModel model)
      {
         HashMap<String, Object> map = new HashMap<String, Object>();
         map.put(cBlanksAssumePreviousTag,
            blankCategoryCellsAssumePrevious);
         map.put(cSuppressItemCategoryTag, suppressItemCategory);
         map.put(cDataItemDefinitionTag, dataItemDefinition);

         return map;
      }

      public void setStateMap(Map<String, Object> map, QModel model)
      {
         if (map.containsKey(cBlanksAssumePreviousTag))
            blankCategoryCellsAssumePrevious =
               ((Boolean) map.get(cBlanksAssumePreviousTag)).booleanValue();

         // A missing key sets suppression to false, not the field's initial true; a missing
         // blank-cell key leaves the current value.
         if (map.containsKey(cSuppressItemCategoryTag))
            suppressItemCategory =
               ((Boolean) map.get(cSuppressItemCategoryTag)).booleanValue();
         else
            suppressItemCategory = false;

         dataItemDefinition = (String) map.get(cDataItemDefinitionTag);
      }

      /**
       * Compares list entries with a sort key by ascending or descending order, using stored
       * number values when present and rendezvous names otherwise.
       */
      public static class NameSearchable implements Searchable<Object>
      {
         List<CategoryNodeRendezvous> items;
         private boolean ascending;

         NameSearchable(List<CategoryNodeRendezvous> items,
            boolean ascending)
         {
            this.items = items;
            this.ascending = ascending;
         }

         public Comparison compareAt(int index, Object value)
         {
            int comp;

            CategoryNodeRendezvous rendezvous = items.get(index);
            QInternalNode item = rendezvous.getNode();
            Double itemValue = DataLink.getProperty(item, ImportPropertyKeys.cItemNumberValueKey);
            // A numeric key sorts before items with no number value, and numbered items sort
            // before a text key; two texts compare by name. Ascending, an item valued 5.0 against
            // key 3.0 gives GreaterThan, and descending turns it into LessThan.
            if (value instanceof Double)
            {
               if (itemValue != null)
                  comp = itemValue.compareTo((Double) value);
               else
                  comp = 1; // This item is first.
            }
            else if (itemValue != null)
               comp = -1;
            else
               comp = rendezvous.rendezvousName.compareTo(value.toString());

            if (comp < 0)
               return ascending ? Comparison.LessThan
                  : Comparison.GreaterThan;
            else if (comp > 0)
               return ascending ? Comparison.GreaterThan
                  : Comparison.LessThan;
            else
               return Comparison.EqualTo;
         }

         public int size()
         {
            return items.size();
         }
      }

      /**
       * Reads the columns field directly, so columns must already be built when this is called.
       */
      public boolean hasDataItems()
      {
         for (ColumnDefinition column : columns)
         {
            if (column.getType() == ColumnDefinition.Type.Item &&
               !column.isSkipped())
               return true;
         }
         return false;
      }
   }
