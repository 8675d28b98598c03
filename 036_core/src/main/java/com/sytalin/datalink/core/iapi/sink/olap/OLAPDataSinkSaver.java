/*
 * Stores the settings of an OLAP data sink so they can be saved as XML and rebuilt under the
 * "olap-data-sink" factory name. It holds four category flags and the array of column definitions.
 * configureFrom takes these from a live OLAP2DDataSink, and applyTo pushes them back. The XML tag
 * methods expose the flags as booleans and the columns as a list of "col" objects. clone makes a
 * deep copy of the columns inside an XCloneContext session.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.sink.AbstractXMLableSink;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.XCloneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OLAPDataSinkSaver extends AbstractXMLableSink 
{
	boolean blankCategoryCellsAssumePrevious;
	boolean suppressItemCategory;
	boolean synchronizeCategories;
	boolean createNewCategory;
	/**
	 * Must be non-null before applyTo or clone, since both loop over it without checking.
	 */
	ColumnDefinition[] columns;
	
	@Override
	public void configureFrom(ITwoDimensionalDataSink dataSink) 
	{
		OLAP2DDataSink sink = (OLAP2DDataSink)dataSink;
		
		blankCategoryCellsAssumePrevious = sink.getBlankCategoryCellsAssumePrevious();
		suppressItemCategory = sink.isSuppressItemCategory();
		synchronizeCategories = sink.getSynchronizeCategories();
		createNewCategory = sink.getCreateNewCategory();
		// The sink's array is stored as returned, so both may refer to the same column objects.
		columns = sink.getColumns();		
	}

	@Override
	public String getFactoryName()
	{
		return "olap-data-sink";
	}

	@Override
	public void applyTo(ITwoDimensionalDataSink dataSink) 
	{
		OLAP2DDataSink sink = (OLAP2DDataSink)dataSink;
		
		sink.setBlankCategoryCellsAssumePrevious(blankCategoryCellsAssumePrevious);
		sink.setSuppressItemCategory(suppressItemCategory);
		sink.setCreateNewCategory(createNewCategory);
		sink.setSynchronizeCategories(synchronizeCategories);
		// Each column is pointed back at the target sink before the array is installed on it, so
		// columns taken from another sink end up bound to this one.
		for (ColumnDefinition col : columns)
			col.setDataSink(sink);
		sink.setColumnDefinitions(columns);
	}

	private static final XMLTag sBlankCategoriesTag = XMLTagFactory.createBooleanTag("blank-categories");
	private static final XMLTag sSuppressItemCategoryTag = XMLTagFactory.createBooleanTag("suppressItemCategory");
	private static final XMLTag sSyncCategoriesTag = XMLTagFactory.createBooleanTag("sync-categories");
	private static final XMLTag sCreateCategoryTag = XMLTagFactory.createBooleanTag("create-category");
	/**
	 * A list of "col" elements, each read as a ColumnDefinition object; ArrayList is given as the
	 * list class.
	 */
	private static final XMLTag sColumnsTag = XMLTagFactory.createListTag("columns", XMLTagFactory.createObjectTag("col", ColumnDefinition.class, true), ArrayList.class);

	@Override
	public List<XMLTag> getXMLTags() 
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sBlankCategoriesTag);
		tags.add(sSuppressItemCategoryTag);
		tags.add(sSyncCategoriesTag);
		tags.add(sCreateCategoryTag);
		tags.add(sColumnsTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException 
	{
		if (tag == sBlankCategoriesTag)
			return  blankCategoryCellsAssumePrevious;
		if (tag == sSuppressItemCategoryTag)
			return suppressItemCategory;
		if (tag == sSyncCategoriesTag)
			return synchronizeCategories;
		if (tag == sCreateCategoryTag)
			return createNewCategory;
		if (tag == sColumnsTag)
			return Arrays.asList(columns);
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException 
	{
		if (tag == sBlankCategoriesTag)
			blankCategoryCellsAssumePrevious = (Boolean)value;
		else if (tag == sSuppressItemCategoryTag)
			suppressItemCategory = (Boolean)value;
		else if (tag == sSyncCategoriesTag)
			synchronizeCategories = (Boolean)value;
		else if (tag == sCreateCategoryTag)
			createNewCategory = (Boolean)value;
		else if (tag == sColumnsTag)
			columns = ((List<ColumnDefinition>) value).toArray(new ColumnDefinition[0]);
		else
			super.setXMLTagValue(tag, value);
	}
	
	@Override
	public OLAPDataSinkSaver clone()
	{
		// begin and end bracket the clone so that objects cloned in the same session through
		// XCloneContext can be shared; end runs in finally even if cloning throws.
		XCloneContext.cInstance.begin();
		try
		{
			// The superclass clone is registered as the copy of this object before the columns are
			// copied.
			OLAPDataSinkSaver clone = (OLAPDataSinkSaver)XCloneContext.cInstance.clone(this, super.clone());
			// A new array is built so that the clone does not share column objects with the
			// original.
			clone.columns = new ColumnDefinition[columns.length];
			for (int i = 0; i < columns.length; i++)
				clone.columns[i] = (ColumnDefinition)XCloneContext.cInstance.clone(columns[i]);
			return clone;
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}
}
