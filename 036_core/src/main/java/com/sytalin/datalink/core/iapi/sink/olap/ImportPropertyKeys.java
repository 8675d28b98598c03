/*
 * Gathers the shared keys under which an import stores its bookkeeping as anonymous properties,
 * each key typed to the value it holds, together with marker strings and a list separator. Each
 * key is obtained from XAnonymousProperty.cFactory by name and value class, always with the same
 * two flags, true and false. Other code reads and writes values through these keys;
 * CategoryNodeRendezvous, for example, reads cItemNumberValueKey from a node to get its sort key.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.Map;

public class ImportPropertyKeys
{
	public static final XAnonymousProperty<String> cImportNameKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.ImportName", String.class, true, false);

	/**
	 * The value class comes from getClassForList, so the property is typed as a list of String.
	 */
	public static final XAnonymousProperty<List<String>> cImportParentNamesKey = XAnonymousProperty.cFactory.get(
	    "com.sytalin.dataimport.ImportParentNames", CollectionUtilities.getClassForList(String.class), true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<String> cImportCategoryOrderKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.ImportCategoryOrder", String.class, true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<String> cImportItemTypeKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.ItemType", String.class, true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<Number> cDefaultUnmappedIndexKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.DefaultIndex", Number.class, true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<String> cSkipListKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.SkipList", String.class, true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<INumberFormat.Single> cCategoryNumberFormatKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.CategoryNumberFormat", INumberFormat.Single.class,
	    true, false);

	/**
	 * When this Double is present on a node, CategoryNodeRendezvous uses it as the sort key in
	 * place of the name.
	 */
	public static final XAnonymousProperty<Double> cItemNumberValueKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.ItemNumberValueKey", Double.class, true, false); //$NON-NLS-1$

	/**
	 * Unlike the keys above, these two have no "com.sytalin.dataimport." prefix.
	 */
	public static final XAnonymousProperty<Boolean> cBlockItemRemovalKey = XAnonymousProperty.cFactory.get("block-item-removal", Boolean.class, true, false); //$NON-NLS-1$

	public static final XAnonymousProperty<Boolean> cSynchronizeCategoriesKey = XAnonymousProperty.cFactory.get("synchronize-categories", Boolean.class, true, false); //$NON-NLS-1$

	/**
	 * Each group is a DataSinkGroupData, which can be saved as XML, held in a list typed through
	 * getClassForList.
	 */
	public static final XAnonymousProperty<List<DataSinkGroupData>> cGroupByCategoryKey = XAnonymousProperty.cFactory.get(
	    "com.sytalin.dataimport.Groups", CollectionUtilities.getClassForList(DataSinkGroupData.class), true, false); //$NON-NLS-1$

	/**
	 * Typed as a String-to-String map through getClassForMap.
	 */
	public static final XAnonymousProperty<Map<String, String>> cDescriptorNameMapKey = XAnonymousProperty.cFactory.get("com.sytalin.dataimport.Descriptors",
	    CollectionUtilities.getClassForMap(String.class, String.class), true, false);

	/**
	 * Fixed string values, unlike the property keys above; both begin with two underscores.
	 */
	public static final String cItemCategoryValue = "__ItemCategory"; 

	public static final String cUnmappedCategoryValue = "__UnmappedCategory"; //$NON-NLS-1$

	/**
	 * A single vertical bar, used to join several values into one string.
	 */
	public static final String cListSeparator = "|"; //$NON-NLS-1$
}
