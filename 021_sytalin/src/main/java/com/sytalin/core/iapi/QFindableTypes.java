package com.sytalin.core.iapi;

import com.dornelix.general.core.iapi.find.XFindOptions;

/**
 * @cmember The types of content a find can search.
 */


public interface QFindableTypes {

	/**
	 * Find type for view names. Each label is looked up from Messages once, when the interface is
	 * initialised, so the labels follow the locale active at that time.
	 */
	public static final XFindOptions.Type VIEW_NAMES_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_ViewNameType"));

	/** @cmember Cell values find type */
	public static final XFindOptions.Type CELL_VALUES_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_CellValueType"));

	/** @cmember Data block names find type */
	public static final XFindOptions.Type ITEM_GROUP_NAMES_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_ItemNameType"));

	/** @cmember Data block descriptions (see QMetaData) find type */
	public static final XFindOptions.Type ITEM_DESCRIPTORS_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_ItemDescriptorType"));

	/** @cmember Cell formulas find type */
	public static final XFindOptions.Type FORMULAS_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_FormulaType"));

	/** @cmember Category names find type */
	public static final XFindOptions.Type CATEGORY_NAMES_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_CategoryType"));

	/** @cmember Comments find type */
	public static final XFindOptions.Type COMMENTS_TYPE
	= new XFindOptions.Type(Messages.getString("QFindableTypes_NoteType"));
}
