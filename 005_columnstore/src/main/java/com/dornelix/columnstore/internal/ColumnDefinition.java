/*
 * Holds one table column's name, type and file name, and opens the column data from disk on first
 * request. The name, type and file name are read and written as XML through three tags. The loaded
 * data is transient and has no tag, so a definition restored from XML loads its data again on the
 * first getData. setTable must be called before getData on a definition without data, because the
 * file is resolved against the table's directory.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.columnstore.api.column.XDateColumn;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.column.XStringColumn;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The class to hold table column data/state.
 * 
 */
public class ColumnDefinition implements XColumnDefinition, IXMLable
{
	Table table;
	String name;
	ColumnType type;
	String filename;
	transient XColumn data;

	/**
	 * Leaves every field null; the XML setters and setTable fill them in.
	 */
	public ColumnDefinition()
	{
	}

	ColumnDefinition(String name, ColumnType type, String filename)
	{
		this.name = name;
		this.type = type;
		this.filename = filename;
	}

	/**
	 * Called only by split. The piece already holds its data, so it has no table or file name, and
	 * getData never loads it from disk.
	 */
	private ColumnDefinition(String name, ColumnType type, XColumn data)
	{
		this.name = name;
		this.type = type;
		this.data = data;
	}

	void setTable(Table table)
	{
		this.table = table;
	}

	public Table getTable()
	{
		return table;
	}

	public String getName()
	{
		return name;
	}

	public ColumnType getType()
	{
		return type;
	}

	public XColumn getData()
	{
		try
		{
			// The data is loaded lazily on first access
			if (data == null)
			{
				// The factory is chosen by column type; a type without a case throws
				// IllegalArgumentException.
				switch (type)
				{
					case Date:
						data = XDateColumn.cFactory.create(new File(table.getDirectory(), filename));
						break;
					case Integer:
						data = XIntColumn.cFactory.create(new File(table.getDirectory(), filename));
						break;
					case Double:
						data = XDoubleColumn.cFactory.create(new File(table.getDirectory(), filename));
						break;
					case String:
						data = XStringColumn.cFactory.create(new File(table.getDirectory(), filename));
						break;
					default:
						throw new IllegalArgumentException("Type not handled in Column implementation: " + type);
				}
			}
		}
		catch (IOException ex)
		{
			// A failed load is rethrown unchecked and data stays null, so the next call tries
			// again.
			throw new RuntimeException(ex);
		}
		return data;
	}

	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cNameTag);
		tags.add(cTypeTag);
		tags.add(cFilenameTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == cNameTag)
			return name;
		else if (tag == cTypeTag)
			return type;
		else if (tag == cFilenameTag)
			return filename;
		// Tags are matched by identity against the three static tags, so any other tag object
		// throws.
		throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cNameTag)
			name = (String)value;
		else if (tag == cTypeTag)
			type = (ColumnType)value;
		else if (tag == cFilenameTag)
			filename = (String)value;
		else
			throw new InvalidTagException(this, tag);
	}

	public ColumnDefinition[] split(int pieces)
	{
		// Each piece of the loaded data becomes its own definition with the same name and type.
		// The result length is taken from what the data's split returns, not from pieces.
		XColumn[] splitDatas = getData().split(pieces);
		ColumnDefinition[] splits = new ColumnDefinition[splitDatas.length];
		for (int ct = 0; ct < splits.length; ct++)
			splits[ct] = new ColumnDefinition(name, type, splitDatas[ct]);
		return splits;
	}

	private static final XMLTag cNameTag = new XMLStringTag("name");
	private static final XMLTag cTypeTag = new XMLEnumTag("type", ColumnType.class);
	private static final XMLTag cFilenameTag = new XMLStringTag("file");
}
