/*
 * Shared state and XML persistence for push columns: table column name, data type, included flag
 * and nullable flag. Columns start included and nullable, and the no-argument constructor gives an
 * empty name and String type. Only the name, data type and included flag are among the XML tags
 * here, so nullability is not persisted by this class. Subclasses add their own name and tags by
 * extending the tag list and passing unknown tags on to super.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

public abstract class AbstractDataPushColumn extends AbstractXMLable implements QDataPushColumn
{
	/**
	 * End user name for column.
	 */
	protected String columnName = ""; //$NON-NLS-1$
	protected DataType dataType;
	protected boolean included = true;
	protected boolean nullable = true;
	
	
	public AbstractDataPushColumn() {
		this( "", DataType.String ); //$NON-NLS-1$
	}
	
	public AbstractDataPushColumn( String columnName, DataType dataType ) {
		this.columnName = columnName;
		this.dataType   = dataType;
	}
	
	//
	// SubxPublicCloneable
	//
	
	public AbstractDataPushColumn clone() {
		try {
			// Shallow copy through Object.clone; a CloneNotSupportedException is rethrown as a
			// RuntimeException.
			return (AbstractDataPushColumn)super.clone();
		} catch( CloneNotSupportedException ex ) {
			throw new RuntimeException( ex );
		}
	}

	//
	// QDataPushColumn
	//
	
	public DataType getDataType() { return dataType; }
	
	public void setDataType( DataType dataType ) {
		this.dataType = dataType;
	}
		
	public boolean isIncluded() { return this.included; }
	public void setIncluded( boolean included ) { this.included = included; }
	
	public void setIsNullable(boolean nullable) { this.nullable = nullable; }
	public boolean isNullable() { return this.nullable; }

	public void setColumnName(String name) { 
		// Null becomes the empty string, but the constructor and XML loading assign without this
		// normalization.
		columnName = name==null ? "" : name; //$NON-NLS-1$
	}
	
	public String getColumnName() { return columnName; } 
		
	/**
	 * Returns a fresh list that is empty when the column is valid. It holds one message for a
	 * missing or empty name and one for a missing type, and subclasses append to it.
	 */
	public List<String> getValidityMessages() {
		List<String> list = CollectionUtilities.<String>createArrayList();
		if( (columnName==null) || (columnName.length()==0) ) {
			list.add(Messages.getString("ColumnConfiguration_NameNotSet")); //$NON-NLS-1$
		}
		if( dataType==null ) {
			list.add(Messages.getString("ColumnConfiguration_NoDataType")); //$NON-NLS-1$
		}
		return list;
	}


	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = super.getXMLTags();
		// Appends to the superclass list, so inherited tags come first, then name, type and
		// included.
		list.add( sColumnNameTag );
		list.add( sDataTypeTag );
		list.add( sIncludedTag );
		return list;
	}

	@Override
	public Object getXMLTagValue( XMLTag tag ) throws InvalidTagException
	{
		// Tags are compared by identity with the static instances, so only these exact objects
		// match.
		if( tag==sColumnNameTag ) return columnName;
		if( tag==sDataTypeTag   ) return dataType;
		if( tag==sIncludedTag   ) return included;
		return super.getXMLTagValue( tag );
	}

	
	@Override
	public void setXMLTagValue( XMLTag tag, Object value ) throws InvalidTagException
	{
		if( tag==sColumnNameTag ) {
			columnName = (String)value;
		} else if( tag==sDataTypeTag ) {
			dataType = (DataType)value;
		} else if( tag==sIncludedTag ) {
			// Expects a Boolean value, which is unboxed into the primitive field.
			included = ((Boolean)value).booleanValue();
		} else {
			super.setXMLTagValue( tag, value );
		}
	}
		
	/**
	 * Shared by all subclasses; these strings are the tag names in the XML form.
	 */
	static final XMLTag sColumnNameTag = new XMLStringTag("column-name"); //$NON-NLS-1$
	static final XMLTag sDataTypeTag   = XMLEnumTag.create( "data-type", DataType.class ); //$NON-NLS-1$
	static final XMLTag sIncludedTag   = new XMLBooleanTag( "included", true ); //$NON-NLS-1$
}
