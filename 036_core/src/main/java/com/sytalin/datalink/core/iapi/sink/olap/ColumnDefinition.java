/*
 * Holds the import settings for one source column of an OLAP2DDataSink: its index, name, data
 * type, skip flag, role, sort, number format and the summary item types chosen for it. Changing
 * the role, skip flag, rendezvous category or number format tells the owning sink through
 * columnSettingChanged. A category role also asks the sink to find the matching model category.
 * During an import, the column records which model item it matched for each summary type, and the
 * selected summaries reuse those matches. The settings are written to and read from XML tags, and
 * can be cloned.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ColumnDefinition extends AbstractXMLable
{
	/**
	 * The role a column plays in the import; toString gives the localized label.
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

		@Override
		public String toString()
		{
			return label;
		}
	}

	/**
	 * The OLAP2DDataSink to which this column definition belongs.
	 */
	protected OLAP2DDataSink settings;

	/**
	 * The index of this column.
	 */
	private int columnIndex;
	/**
	 * The name of this column.
	 */
	private String name;
	/**
	 * The data type of the column. The data type determines how data may be added to the column.
	 */
	protected DataType dataType;
	/**
	 * Is this column skipped?
	 */
	private boolean skipped;
	/**
	 * The type of this column. This type defines how that column will be represented in the database.
	 */
	protected Type type = Type.Item;

	/**
	 * The rendezvous category.
	 */
	private QInternalCategory rendezvousCategory;

	/**
	 * Defaults to no sorting; setSort changes it without notifying the sink.
	 */
	private Sort sort = Sort.None;

	/**
	 * The number format that will be used for this column if the column's type is category.
	 */
	protected INumberFormat.Single categoryNumberFormat;

	protected boolean hasNumberFields;

	protected CategoryNodeRendezvous categoryRendezvous;

	/**
	 * Kept only while the role is Category; setType clears it for every other role.
	 */
	protected ColumnDefinition groupedByColumn;

	/**
	 * The category column that this column describes; kept only while the role is Descriptor, and
	 * cleared by setType for the other roles.
	 */
	protected ColumnDefinition itemDescriptorCategoryColumn;

	String descriptorName;

	/**
	 * Maps item data types to a matching internal item, if one exists. The internal item may have previously existed on
	 * the rendezvous category or may have been created during the import.
	 */
	protected HashMap<ItemType, ItemRendezvous> itemDataTypeRendezvous;

	/**
	 * The chosen summary types, each mapped to its matched item or to a rendezvous with a null
	 * item; getSelectedItemDataTypes builds it lazily.
	 */
	protected HashMap<ItemType, ItemRendezvous> selectedItemDataTypes;

	protected QInternalItem lastRendezvousItem;

	protected int rendezvousCategoryAxis;

	protected HashMap<java.util.List<String>, CategoryNodeRendezvous> importMap;

	protected QInternalNode bogusFillerItem;

	protected int insertCount, totalCount;

	/**
	 * Whether or not item removal should be blocked in this column.
	 */
	protected boolean blockItemRemoval = false;

	/**
	 * Built on the first call to getItems and kept from then on; setDataTypes does not reset it.
	 */
	ItemRendezvous[] items = null;

	/**
	 * Picks a default category number format from the data type in the default locale: the default
	 * date format for Date and DateTime, the standard default for Double, and the pattern "0"
	 * (whole numbers) for Integer. Any other type leaves it null.
	 */
	public ColumnDefinition(OLAP2DDataSink s, int index, DataType type, boolean skipCol)
	{
		settings = s;
		dataType = type;
		skipped = skipCol;
		setColumnIndex(index);
		if (type == DataType.DateTime || type == DataType.Date)
		{
			categoryNumberFormat = NumberFormatManager.getInstance().getDefaultDateFormat(Locale.getDefault());
		}
		else if (type == DataType.Double)
		{
			categoryNumberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
		}
		else if (type == DataType.Integer)
		{
			categoryNumberFormat = XStandardNumberFormat.cFactory.getNumberFormat("0", Locale.getDefault());
		}
	}

	/**
	 * For reading from XML.
	 */
	private ColumnDefinition()
	{
	}

	/**
	 * Moves the definition to the sink it now belongs to.
	 */
	public void setDataSink(OLAP2DDataSink sink)
	{
		settings = sink;
	}

	public boolean isCategory()
	{
		if (type == Type.Category)
		{
			return true;
		}
		else
			return false;
	}

	public boolean isSkipped()
	{
		return skipped;
	}

	public Sort getSort()
	{
		return sort;
	}

	public void setType(Type type)
	{
		if (this.type != type)
		{
			this.type = type;
			// Each role keeps only the links that fit it: Category keeps groupedByColumn,
			// Descriptor keeps itemDescriptorCategoryColumn, and Item and Group keep neither.
			switch (type)
			{
				case Category:
					setRendezvousCategory(settings.findRendezvousCategory(this));
					itemDescriptorCategoryColumn = null;
					break;
				case Descriptor:
					setRendezvousCategory(null);
					groupedByColumn = null;
					break;
				default:
					setRendezvousCategory(null);
					groupedByColumn = null;
					itemDescriptorCategoryColumn = null;
					break;
			}
			// Runs whenever the role changed, even if setRendezvousCategory above has already
			// notified the sink.
			settings.columnSettingChanged();
		}
	}

	public Type getType()
	{
		return type;
	}

	@Deprecated
	public void setCategory(boolean isCategory)
	{
		// false always maps to Item, whatever the previous role was.
		setType(isCategory ? Type.Category : Type.Item);
	}

	public void setSkipped(boolean val)
	{
		if (skipped != val)
		{
			skipped = val;
			// Skipping drops the rendezvous category, and unskipping a category column looks it up
			// again from the sink; in both cases the sink is notified afterwards.
			if (skipped)
			{
				setRendezvousCategory(null);
			}
			else if (isCategory())
			{
				setRendezvousCategory(settings.findRendezvousCategory(this));
			}
			settings.columnSettingChanged();
		}
	}

	public void setSort(Sort i)
	{
		sort = i;
	}

	public void clearItemRendezvous()
	{
		itemDataTypeRendezvous = null;
		lastRendezvousItem = null;
	}

	/**
	 * Records internalItem as the last match and, when type is given, stores a new rendezvous
	 * under that summary type, replacing any earlier one. It also clears the skip flag directly,
	 * without notifying the sink.
	 */
	public void addRendezvousItemDataType(QInternalItem internalItem, ItemType type, boolean isItemCreated)
	{
		lastRendezvousItem = internalItem;

		if (type != null)
		{
			if (itemDataTypeRendezvous == null)
			{
				itemDataTypeRendezvous = new HashMap<ItemType, ItemRendezvous>();
			}
			itemDataTypeRendezvous.put(type, new ItemRendezvous(internalItem, type));
		}
		skipped = false;
	}

	public QInternalItem getLastRendezvousItem()
	{
		return lastRendezvousItem;
	}

	public String getName()
	{
		return name;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	public QInternalCategory getRendezvousCategory()
	{
		return rendezvousCategory;
	}

	public INumberFormat.Single getCategoryNumberFormat()
	{
		return categoryNumberFormat;
	}

	public void setRendezvousCategory(QInternalCategory category)
	{
		if (rendezvousCategory != category)
		{
			rendezvousCategory = category;
			if (rendezvousCategory != null)
			{
				// A fresh tree rooted at the category, named after it and not soft, replaces the
				// old one, so any import state held there is dropped.
				categoryRendezvous = new CategoryNodeRendezvous(rendezvousCategory, rendezvousCategory.getName(), false);
			}
			else
			{
				categoryRendezvous = null;
			}
			settings.columnSettingChanged();
		}
	}

	public void setCategoryNumberFormat(INumberFormat.Single format)
	{
		if (categoryNumberFormat != format)
		{
			categoryNumberFormat = format;
			settings.columnSettingChanged();
		}
	}

	/**
	 * Calling getSelectedItemDataTypes here may build the default selection as a side effect.
	 */
	boolean isLastRendezvousItemPresent()
	{
		if (lastRendezvousItem == null)
		{
			return false;
		}
		HashMap<ItemType, ItemRendezvous> map = getSelectedItemDataTypes();
		Iterator<ItemRendezvous> iter = map.values().iterator();
		while (iter.hasNext())
		{
			ItemRendezvous r = iter.next();
			if (r.item == lastRendezvousItem)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A null or empty input selects cNoSummary alone. With more than one type, cNoSummary is
	 * removed from a copy of the input, so [cNoSummary, cSum] becomes [cSum]. Each selected type
	 * reuses the item already matched for it during import, or gets a rendezvous with a null item.
	 * Duplicate types collapse into one map entry.
	 */
	public void setDataTypes(Collection<ItemType> types)
	{
		if (types == null || types.size() == 0)
		{
			types = Collections.singleton(ItemType.cNoSummary);
		}
		else
		{
			types = new ArrayList<ItemType>(types);
			if (types.size() > 1)
			{
				types.remove(ItemType.cNoSummary);
			}
		}
		if (selectedItemDataTypes == null)
		{
			selectedItemDataTypes = new HashMap<ItemType, ItemRendezvous>(types.size());
		}
		selectedItemDataTypes.clear();
		Iterator<ItemType> iter = types.iterator();
		while (iter.hasNext())
		{
			ItemType t = iter.next();
			ItemRendezvous existingRendezvous = null;
			if (itemDataTypeRendezvous != null)
			{
				existingRendezvous = itemDataTypeRendezvous.get(t);
			}
			if (existingRendezvous == null)
			{
				existingRendezvous = new ItemRendezvous(null, t);
			}
			selectedItemDataTypes.put(t, existingRendezvous);
		}
	}

	/**
	 * Lazy: it copies the import matches when there are any. Otherwise it defaults to cSum for
	 * Double and Integer columns and to cNoSummary for the rest, through setDataTypes.
	 */
	protected HashMap<ItemType, ItemRendezvous> getSelectedItemDataTypes()
	{
		if (selectedItemDataTypes == null)
		{
			if (itemDataTypeRendezvous != null)
			{
				selectedItemDataTypes = CollectionUtilities.cloneHashMap(itemDataTypeRendezvous);
			}
			else
			{
				if (dataType == DataType.Double || dataType == DataType.Integer)
				{
					setDataTypes(Collections.singleton(ItemType.cSum));
				}
				else
				{
					setDataTypes(new ArrayList<ItemType>());
				}
			}
		}
		return selectedItemDataTypes;
	}

	public Set<ItemType> getDataTypes()
	{
		return getSelectedItemDataTypes().keySet();
	}

	/**
	 * Appends the selected summary ids, separated by a comma and a space, to result and returns
	 * all of the buffer's text, including anything it held before. The order follows the HashMap,
	 * so it is not fixed.
	 */
	public String getDataTypesList(StringBuffer result)
	{
		boolean first = true;
		Iterator<ItemRendezvous> iter = getSelectedItemDataTypes().values().iterator();
		while (iter.hasNext())
		{
			if (!first)
			{
				result.append(", ");
			}
			result.append(iter.next().type.getId());
			first = false;
		}
		return result.toString();
	}

	/**
	 * Unlike getDataTypes, this does not build the default selection, so it stays 0 until a
	 * selection exists.
	 */
	public int getDataTypeCount()
	{
		return selectedItemDataTypes == null ? 0 : selectedItemDataTypes.size();
	}

	public ItemRendezvous[] getItems()
	{
		if (items == null)
		{
			// Reads the field directly, so a selection must already exist or this throws
			// NullPointerException.
			items = selectedItemDataTypes.values().toArray(new ItemRendezvous[selectedItemDataTypes.size()]);
		}
		return items;
	}

	public boolean hasNumberFields()
	{
		return hasNumberFields;
	}

	public ColumnDefinition getGroupedByColumn()
	{
		return groupedByColumn;
	}

	public void setGroupedByColumn(ColumnDefinition groupingCategoryColumn)
	{
		this.groupedByColumn = groupingCategoryColumn;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	protected void setColumnIndex(int newIndex)
	{
		columnIndex = newIndex;
	}

	public ColumnDefinition getItemDescriptorCategoryColumn()
	{
		return itemDescriptorCategoryColumn;
	}

	public void setItemDescriptorCategoryColumn(ColumnDefinition itemDescriptorCategoryColumn)
	{
		this.itemDescriptorCategoryColumn = itemDescriptorCategoryColumn;
	}

	/**
	 * Falls back to the column name when no descriptor name has been set.
	 */
	public String getDescriptorName()
	{
		if (descriptorName == null)
		{
			return getName();
		}
		return descriptorName;
	}

	public void setDescriptorName(String descriptorName)
	{
		this.descriptorName = descriptorName;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	private static final XMLTag sIndexTag = XMLTagFactory.createIntegerTag("index");
	private static final XMLTag sNameTag = XMLTagFactory.createStringTag("name");
	private static final XMLTag sDataTypeTag = XMLTagFactory.createEnumTag("data-type", DataType.class);
	private static final XMLTag sSkippedTag = XMLTagFactory.createBooleanTag("skipped");
	private static final XMLTag sTypeTag = XMLTagFactory.createEnumTag("type", Type.class);
	private static final XMLTag sSortTag = XMLTagFactory.createEnumTag("sort", Sort.class);
	private static final XMLTag sSummariesTag = XMLTagFactory.createStringTag("summaries");
	private static final XMLTag sDescriptorNameTag = XMLTagFactory.createStringTag("descriptor-name");
	/**
	 * The two object tags save references to other column definitions, not copies of their
	 * settings.
	 */
	private static final XMLTag sGroupedByTag = XMLTagFactory.createObjectTag("grouped-by", ColumnDefinition.class, true);
	private static final XMLTag sDescribedTag = XMLTagFactory.createObjectTag("describes", ColumnDefinition.class, true);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sIndexTag);
		tags.add(sNameTag);
		tags.add(sDataTypeTag);
		tags.add(sSkippedTag);
		tags.add(sTypeTag);
		tags.add(sSortTag);
		tags.add(sSummariesTag);
		tags.add(sDescriptorNameTag);
		tags.add(sGroupedByTag);
		tags.add(sDescribedTag);
		return tags;
	}

	/**
	 * The summaries are written as their ids, separated by commas.
	 */
	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		if (tag == sIndexTag)
			return columnIndex;
		if (tag == sNameTag)
			return name;
		if (tag == sDataTypeTag)
			return dataType;
		if (tag == sSkippedTag)
			return skipped;
		if (tag == sTypeTag)
			return type;
		if (tag == sSortTag)
			return sort;
		if (tag == sSummariesTag)
		{
			// Goes through getDataTypes, so a column that never chose summaries still writes its
			// default selection, such as the cSum id for a number column.
			List<String> ids = new ArrayList<String>();
			for (ItemType itemType : getDataTypes())
				ids.add(itemType.getId());
			return String.join(",", ids);
		}
		if (tag == sDescriptorNameTag)
			return descriptorName;
		if (tag == sGroupedByTag)
			return groupedByColumn;
		if (tag == sDescribedTag)
			return itemDescriptorCategoryColumn;
		return super.getXMLTagValue(tag);
	}

	/**
	 * Sets the fields only, without telling a sink: the sink applies saved definitions itself.
	 */
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		if (tag == sIndexTag)
			columnIndex = (Integer) value;
		else if (tag == sNameTag)
			name = (String) value;
		else if (tag == sDataTypeTag)
			dataType = (DataType) value;
		else if (tag == sSkippedTag)
			skipped = (Boolean) value;
		else if (tag == sTypeTag)
			type = (Type) value;
		else if (tag == sSortTag)
			sort = (Sort) value;
		else if (tag == sSummariesTag)
		{
			List<ItemType> types = new ArrayList<ItemType>();
			// Blank pieces between commas are dropped; when no id remains, setDataTypes selects
			// cNoSummary.
			for (String id : ((String) value).split(","))
				if (id.length() > 0)
					types.add(ItemType.typeFromName(id));
			setDataTypes(types);
		}
		else if (tag == sDescriptorNameTag)
			descriptorName = (String) value;
		else if (tag == sGroupedByTag)
			groupedByColumn = (ColumnDefinition) value;
		else if (tag == sDescribedTag)
			itemDescriptorCategoryColumn = (ColumnDefinition) value;
		else
			super.setXMLTagValue(tag, value);
	}

	/**
	 * A copy of the settings, for the same sink.
	 */
	@Override
	public ColumnDefinition clone()
	{
		// The constructor sets a default number format, which is then overwritten with this
		// column's own. The rendezvous category, import matches and items cache are not carried
		// over. Linked columns are resolved through XCloneContext and are not assigned directly.
		ColumnDefinition copy = new ColumnDefinition(settings, columnIndex, dataType, skipped);
		copy.name = name;
		copy.type = type;
		copy.sort = sort;
		copy.descriptorName = descriptorName;
		copy.categoryNumberFormat = categoryNumberFormat;
		copy.setDataTypes(new ArrayList<ItemType>(getDataTypes()));
		copy.groupedByColumn = XCloneContext.cInstance.getCloned(groupedByColumn, true);
		copy.itemDescriptorCategoryColumn = XCloneContext.cInstance.getCloned(itemDescriptorCategoryColumn, true);
		return copy;
	}
}
