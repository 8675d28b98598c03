/*
 * A user-defined push column whose value comes from a constant, a prompted value, the matrix name
 * or an expression, chosen by its Type. It belongs to a DataPushConfig, which it reads for the
 * matrix when validating expressions and for its sibling fields when checking names. Besides the
 * inherited tags, it persists name, type and value in XML. setup turns the field into a Runtime
 * that yields a value per coordinate, and that Runtime must be disposed afterward to release any
 * parsed expression.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

public class CustomField extends AbstractDataPushColumn implements QCustomField, IXMLable {
	
	/**
	 * Validation dereferences the owner, so a field built with the no-argument constructor needs a
	 * config before getValidityMessages is called.
	 */
	DataPushConfig config;
	Type type = Type.Constant;
	String name = ""; //$NON-NLS-1$
	String value;
	
	public CustomField() {
		this( null );
	}
	
	protected CustomField( DataPushConfig config ) {
		super( "", DataType.String ); //$NON-NLS-1$
		setConfig( config );
	}


	public DataPushConfig getConfig() { return config; }
	protected void setConfig( DataPushConfig config ) { this.config = config; }
	
	//
	// AbstractXMLable
	//
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = super.getXMLTags();
		list.add(cNameTag);
		list.add(cTypeTag);
		list.add(cValueTag);
		return list;
	}

	@Override
	public Object getXMLTagValue( XMLTag tag )
	{
		if( tag==cTypeTag )  return type.name();
		if( tag==cNameTag )  return name;
		if( tag==cValueTag ) return value;
		return super.getXMLTagValue( tag );
	}

	@Override
	public void setXMLTagValue( XMLTag tag, Object value )
	{
		if( tag==cTypeTag ) {
			String typeName = (String)value;
			// A stored type of PerMatrix is read as Constant; any other name must match a Type
			// constant, or valueOf throws IllegalArgumentException.
			if( typeName.equals( "PerMatrix" ) ) { //$NON-NLS-1$
				type = Type.Constant;
			} else {
				type = Type.valueOf( typeName );
			}
        } else if( tag==cNameTag ) {
            name = (String)value;
            // The name also fills in an empty column name, so a loaded field without a column-name
            // tag takes its name.
            if( (columnName==null) || columnName.equals( "" ) ) { //$NON-NLS-1$
            	columnName = name;
            }
		} else if( tag==cValueTag ) {
			this.value = (String)value;
		} else {
			super.setXMLTagValue( tag, value );
		}
	}

	@Override
	public CustomField clone() {
		return (CustomField)super.clone();
	}
	
	//
	// QCustomField
	//
	
	public Type getType() { return type; }
	
	public void setType( Type type ) {
		if( type==null ) {
			throw new NullPointerException( "Type cannot be null" ); //$NON-NLS-1$
		}
		this.type = type;
	}
	
	@Override
	public String getName() { return name; }
	
	/**
	 * Null becomes the empty string, and the column name follows only while it is still empty.
	 * E.g. setName("Region") on a new field sets both to Region, but a later setName("Area")
	 * changes only the name.
	 */
	public void setName( String name ) {
		if( name==null ) {
			this.name = ""; //$NON-NLS-1$
		} else {
			this.name = name;
		}
		if( (columnName==null) || columnName.equals( "" ) ) { //$NON-NLS-1$
			columnName = this.name;
		}
	}
	
	public String toString() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue( String value ) {
		this.value = value;
	}
	
	/**
	 * Adds to the inherited checks an expression parse check and a duplicate-name check against
	 * the config's other fields.
	 */
	@Override
	public List<String> getValidityMessages() {
		List<String> strings = super.getValidityMessages();

		// Check any expressions
		if( type==Type.Expression ) {
			if( (value==null) || (value.length()==0) ) {
				strings.add( Messages.getString("CustomField_EmptyExpressionValidationMessage") ); //$NON-NLS-1$
			} else {
				// The expression is parsed only to test whether it is active, then released.
				QExpression exp = config.getMatrix().parseExpression(value);
				if( !exp.isActive() ) {
					strings.add( exp.getError() );
				}
				exp.release();
			}
		}

		// Check name
		if( (getName()==null) || (getName().length()==0) ) {
			strings.add( Messages.getString("CustomField_EmptyNameValidationMessage") ); //$NON-NLS-1$
		} else {
			String lowername = getName().toLowerCase();
			// Case is ignored, so "Region" and "region" collide; only one duplicate message is
			// added however many fields match.
			for( CustomField field : config.customFields ) {
				if( (field!=this) && ObjectUtilities.equals( field.getName().toLowerCase(), lowername ) ) {
					strings.add( Messages.getString("CustomField_DuplicateNameValidationMessage") ); //$NON-NLS-1$
					break;
				}
			}
		}
		
		return strings;
	}
	
	/**
	 * True only for Constant and Prompt fields; MatrixName and Expression fields return false.
	 */
	public boolean canUseInWhereClause() {
		return (type==Type.Constant) || (type==Type.Prompt); 
	}
	
	/**
	 * The caller must dispose the returned Runtime when done.
	 */
	public Runtime setup( QMatrix matrix ) {
		switch( type ) {
			case Constant:
			case Prompt: 
				return new Runtime() {
					public void dispose() {}
					public String getValue(XCoordinate coordinate) {
						// Reads the field's value on each call, so a value set after setup, e.g.
						// by a prompt, is seen.
						return CustomField.this.value; 
					}
				};
			case MatrixName: {
				// The matrix name is captured once at setup, so a later rename is not reflected.
				final String value = matrix.getName();
				return new Runtime() {
					public void dispose() {}
					public String getValue( XCoordinate coordinate ) {
						return value; 
					}
				};
			} 
			case Expression: {
				// The cast requires a QInternalMatrix, and the parsed expression is held until
				// dispose is called.
				final QExpression expression = ((QInternalMatrix)matrix).parseExpression( ":", this.value, true, false ); //$NON-NLS-1$
				return new Runtime() {
					public void dispose() {
						expression.release();
					}
					public Object getValue( XCoordinate coordinate ) {
						return expression.evaluate( coordinate ); 
					}
				};
			} 
		}
		// Not reached for the four current Type values.
		return null;
	}
	
	/**
	 * Per-push evaluator made by setup: getValue returns the stored string for the fixed types and
	 * the expression result for Expression.
	 */
	static public interface Runtime {
		Object getValue( XCoordinate coordinate );
		void dispose();
	}
	
	private static final XMLTag cTypeTag  = new XMLStringTag( "type", true ); //$NON-NLS-1$
	private static final XMLTag cValueTag = new XMLStringTag( "value" ); //$NON-NLS-1$
	private static final XMLTag cNameTag  = new XMLStringTag( "name", true ); //$NON-NLS-1$
	
}
