/*
 * Describes one output column as a slash path into the XML plus a DataType, with a parser fetched
 * lazily from that type. Identity is the path alone: equals and hashCode ignore the type, so a
 * list treats two definitions with the same path as duplicates. toString and newFromStringValue
 * produce and read the "path:TYPE" form used in saved configuration.
 */
package com.dornelix.general.data.core.iapi.xml;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;

public class XMLColumnDefinition {
	protected String path;
	protected DataType dataType = DataType.String;
	protected DataTypeParser parser;

	public XMLColumnDefinition(String inPath) {
		this(inPath, DataType.String);
	}

	public XMLColumnDefinition(String inPath, DataType inDataType) {
		if(inPath == null)
			throw new NullPointerException();
		path = inPath;
		dataType = inDataType;
	}

	public XMLColumnDefinition(MetaDataElement ofNode) {
		if(ofNode == null)
			throw new NullPointerException();
		path = ofNode.getPath();
		dataType = ofNode.getValueType();
	}
	public DataType getDataType() {
		return dataType;
	}
	public DataTypeParser getParser() {
		// The parser is cached until setDataType clears it, so changing the type always yields a
		// matching parser.
		if(parser == null) {
			parser = dataType.getParser();
		}
		return parser;
	}
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
		parser = null;
	}
	public String getPath() {
		return path;
	}
	public String getLeafName() {
		// if('/' is not present) || ('/is the initial character), use the 0 position.
		int idx = path.lastIndexOf('/');
		String ret = path.substring(idx + 1);
		if (ret.startsWith("@")) { //$NON-NLS-1$
			int previdx = path.lastIndexOf('/', idx - 1);
			if (previdx >= 0) {
				ret = path.substring(previdx + 1);
			}
		}
		return ret;
	}		
	public boolean equals(Object other) {
		if(other instanceof XMLColumnDefinition) {
			return ((XMLColumnDefinition)other).path.equals(this.path);
		}
		return false;
	}
	public int hashCode() {
		return path.hashCode();
	}
	public static XMLColumnDefinition newFromStringValue(String inValue) {
		// The split happens at the first colon, so paths must not contain ':'. For example,
		// "a:b:String" would give path "a" and type text "b:String".
		int colIdx = inValue.indexOf(":"); //$NON-NLS-1$
		if(colIdx < 0) {
			throw new RuntimeException("Bad Column Definition String: " + inValue); //$NON-NLS-1$
		}
		String path = inValue.substring(0, colIdx);
		String typePart = inValue.substring(colIdx + 1);
		DataType dataType = DataType.getDataType(typePart);
		return new XMLColumnDefinition(path, dataType);
	}
	/**
	 * toString() of this class is used for persistence and field intercommunication, so don't change.
	 */
	public String toString() {
		return getPath()+":"+dataType.name(); //$NON-NLS-1$
	}
}
