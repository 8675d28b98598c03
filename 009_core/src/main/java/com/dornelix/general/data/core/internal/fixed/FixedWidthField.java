/*
 * Describes one field of a fixed-width text record: its name, data type, start offset and width,
 * plus a mapper applied to each parsed value. The parser comes from the data type and is refreshed
 * whenever the type changes. parse cuts the field's slice out of a record array, hands it to a
 * parser and passes the result through the mapper. The XML methods save and restore the name, the
 * type and a two-element range.
 */
package com.dornelix.general.data.core.internal.fixed;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;
import com.dornelix.general.data.core.iapi.fixed.IMapper;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthField;

import java.util.List;

public class FixedWidthField
	implements IXMLable, XFixedWidthField, IPluginReferencable {
	private String name;
	private DataType type;
	private int start;
	private int width;
	private DataTypeParser parser;
	/**
	 * The default mapper stays in place when the constructor is given a null mapper.
	 */
	private IMapper mapper = new IMapper.IdentityMapper();
	
	/**
	 * The no-argument form leaves type and parser null until setXMLTagValue sets the type tag, so
	 * parse needs that done first.
	 */
	public FixedWidthField() {
	}
	public FixedWidthField(String name, DataType type, int start, int width) {
		this(name, type, start, width, null);
	}
	public FixedWidthField(String name, DataType type, int start, int width, IMapper mapper) {
		this.name = name;
		this.type = type;
		this.start = start;
		this.width = width;
		// The parser is fixed here from the type; callers wanting a different one use the
		// two-argument parse.
		this.parser = type.getParser();
		if (mapper != null)
			this.mapper = mapper;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public DataType getType() {
		return type;
	}
	public int getStart() {
		return start;
	}
	public int getWidth() {
		return width;
	}
	public DataTypeParser getParser() {
		return parser;
	}
	public IMapper getMapper() {
		return mapper;
	}
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("FixedWidthField:["). //$NON-NLS-1$
		append(name).
		append(", "). //$NON-NLS-1$
		append(type).
		append(", "). //$NON-NLS-1$
		append(start).
		append(", "). //$NON-NLS-1$
		append(width).
		append("]"); //$NON-NLS-1$
		return b.toString();
	}
	public Object parse(char[] record) {
		return parse(record, parser);
	}
	public Object parse(char[] record, DataTypeParser altParser) {
		// The slice is clamped to the record, and the width passed on never goes below zero. For
		// start 5, width 10 and an 8-char record, s is 5 and the width becomes 3; with start 12, s
		// is 8 and the width becomes 0.
		int s = Math.min(start, record.length);
		int end = Math.max(0, Math.min(width, record.length - s));
		return mapper.map(altParser.parse(record, s, end));
	}
	/**
	 * XML properties
	 */
	private final static XMLTag sNameTag = new XMLStringTag("name"); //$NON-NLS-1$
	private final static XMLTag sTypeTag = new XMLEnumTag("type", DataType.class); //$NON-NLS-1$
	private final static XMLTag sRangeTag = new XMLIntegerArrayTag("range"); //$NON-NLS-1$
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(sNameTag);
		tags.add(sTypeTag);
		tags.add(sRangeTag);
		return tags;
	}
	public Object getXMLTagValue(XMLTag tag) {
		// Tags are matched by identity against the static tag instances.
		if (tag == sNameTag)
			return name;
		else if (tag == sTypeTag)
			return type;
		else if (tag == sRangeTag)
			return new int[]{start, width};
		else
			throw new InvalidTagException(this, tag);
	}
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sNameTag)
			name = (String)value;
		else if (tag == sTypeTag) {
			type = (DataType)value;
			// Resetting the parser keeps it in step with the new type.
			parser = type.getParser();
		} else if (tag == sRangeTag) {
			// The array holds start then width, the order getXMLTagValue writes.
			int[] values = (int[])value;
			start = values[0];
			width = values[1];
		} else
			throw new InvalidTagException(this, tag);
	}
}
