/*
 * Declares what a column of an OLAP data sink exposes. This includes its role, its skip flag and
 * sort order, its item types and number format, and links to the columns it is grouped by or that
 * describe its items.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.data.core.api.Sort;

import java.util.Collection;
import java.util.Set;

public interface QColumnDefinition {

	/**
	 * Each constant carries a display label fetched from Messages when the enum is first loaded.
	 */
	public enum Type
	{
		Category(Messages.getString("ColumnDefinition_CategoryColumn")),
		Group(Messages.getString("ColumnDefinition_GroupColumn")),
		Item(Messages.getString("ColumnDefinition_ItemColumn")),
		Descriptor(Messages.getString("ColumnDefinition_DescriptorColumn"));
		
		private String label;
		Type(String label)
		{
			this.label = label;
		}
		
		/**
		 * Returns the label looked up from Messages, not the constant's name, so shown text can
		 * differ from name().
		 */
		@Override
		public String toString()
		{
			return label;
		}
	}
	
	public boolean isSkipped();
	public Sort getSort();
	
	public void setType(Type type);
	public Type getType();
	public void setSkipped(boolean skipped);
	public void setSort(Sort sort);
	/**
	 * Clears the items gathered through addRendezvousItemDataType.
	 */
	public void clearItemRendezvous();
	/**
	 * Records an item with its ItemType for this column; treatNumbersAsText is passed along with
	 * each item.
	 */
	public void addRendezvousItemDataType(QInternalItem item, ItemType type,
			boolean treatNumbersAsText);
	public String getName();
	public INumberFormat.Single getCategoryNumberFormat();
	public void setCategoryNumberFormat(INumberFormat.Single categoryNumberFormat);
	public void setItemTypes(Collection<ItemType> itemTypes);
	public Set<ItemType> getItemTypes();
	public String getItemTypesList();
	public int getDataTypeCount();
	public boolean hasNumberFields();
	/**
	 * The getter returns the QColumnDefinition interface, while the setter takes the concrete
	 * ColumnDefinition class.
	 */
	public QColumnDefinition getGroupedByColumn();
	public void setGroupedByColumn(ColumnDefinition chosenProperty);
	public int getColumnIndex();
	/**
	 * Like the grouped-by pair, this getter and setter use the interface and the concrete class
	 * respectively.
	 */
	public QColumnDefinition getItemDescriptorCategoryColumn();
	public void setItemDescriptorCategoryColumn(ColumnDefinition chosenColumn);
	public String getDescriptorName();
	public void setDescriptorName(String descriptorName);

}
