/*
 * Pairs conditions with formats by index: the condition at index i of conditions selects the
 * format at index i of formats, and setConditionalFormat grows both lists together, padding with
 * nulls. The list and copy constructors keep only pairs whose condition and format are both
 * non-null, and re-parse conditions from another matrix against the target one; ensureMatrix
 * relies on this to move a format between tables. apply walks the slots in order and adds the
 * format of the first condition that holds at a coordinate. The XML tags read and replace the two
 * lists directly.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QBasicFormat;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.List;

public class ConditionalFormat implements QConditionalFormat, IPluginReferencable
{
	public static class Factory extends GenericFactory<QConditionalFormat> implements QConditionalFormat.Factory
	{
		public Factory()
		{
			super(ConditionalFormat.class);
		}
		
		public QConditionalFormat create(List<QExpression> conditions, List<QBasicFormat> formats,QMatrix table)
		{
			// Note the argument order: formats first, then conditions, the reverse of this
			// method's parameters.
			return new ConditionalFormat(formats,conditions,table);
		}
	}
	
	private List<QExpression> conditions;
	private List<QBasicFormat> formats;

	public ConditionalFormat()
	{
		// Resolves to the single-argument copy constructor with no source, which leaves both lists
		// empty.
		this(null);
	}
	
	public ConditionalFormat(ConditionalFormat source)
	{
		this(source,source == null ? null : source.getMatrix());
	}
		
	public ConditionalFormat(ConditionalFormat source,QMatrix table)
	{
		this(source == null ? null : source.formats,source == null ? null : source.conditions,table);
	}
	
	/**
	 * newConditions is read at every index of newFormats, so it must be non-null and at least as
	 * long whenever newFormats is non-null. Dropping pairs with a null half compacts the lists:
	 * conditions [c0, null, c2] with formats [f0, f1, f2] become [c0, c2] and [f0, f2], so later
	 * entries move to lower indices.
	 */
	public ConditionalFormat(List<QBasicFormat> newFormats,List<QExpression> newConditions,QMatrix table)
	{
		conditions = CollectionUtilities.createArrayList();
		formats = CollectionUtilities.createArrayList();
		
		if(newFormats != null)
		{
			for(int i=0;i<newFormats.size();i++)
			{
				QInternalExpression condition = (QInternalExpression)newConditions.get(i);
				if(condition != null)
				{
					BasicFormat format = (BasicFormat)newFormats.get(i);
					if(format != null)
					{
						// Conditions belonging to another matrix are re-parsed against the target one
						if(table != condition.getMatrix())
						{
							// The re-parsed condition keeps the slice range, expression text and
							// list flag of the original but is bound to table; in the other branch
							// the source's condition object itself is stored.
							QExpression expression = ((QInternalMatrix)table).parseExpression(condition.getSliceRangeString(),condition.getExpressionString(),condition.getListsAreAggressive(),false);
							conditions.add(expression);
						}
						else
							conditions.add(condition);
						
						formats.add(format);
					}
				}
			}
		}
	}
		
	/**
	 * Takes the matrix from the first non-null condition. With no conditions, or only null slots,
	 * it returns null, and setConditionalFormat then accepts a condition from any matrix.
	 */
	public QMatrix getMatrix()
	{
		for(int i=0;i<conditions.size();i++)
			if(conditions.get(i) != null)
				return conditions.get(i).getMatrix();
		return null;
	}
			
	/**
	 * Index must be 0 to 9. Both lists are padded with nulls up to index. An entry already at
	 * index is replaced; otherwise the pair is appended there.
	 */
	public void setConditionalFormat(QExpression newCondition,QBasicFormat formatIface,int index)
	{
		BasicFormat newFormat = (BasicFormat)formatIface;
		if(index < 0 || index >= 10)
			throw new IndexOutOfBoundsException("Array index out of bounds index: " + index + "; length " + 10);
		
		if(newCondition != null)
		{
			// A condition given without a format gets a fresh default BasicFormat, so this method
			// never stores a non-null condition with a null format.
			if(newFormat == null)
				newFormat = BasicFormat.cFactory.create();

			if(getMatrix() != null && getMatrix() != newCondition.getMatrix())
				throw new RuntimeException("Conditional format expression's table '" + newCondition.getMatrix().getName() + "' is not the same as '" + getMatrix().getName() + "'.");
		}

		// Example: with one entry and index 3, slots 1 and 2 are filled with null and the pair is
		// appended at 3. A null newCondition just clears its slot; neither list ever shrinks here.
		while(conditions.size() < index)
			conditions.add(null);
		
		if(index < conditions.size())
			conditions.set(index, newCondition);
		else
			conditions.add(newCondition);
		
		while(formats.size() < index)
			formats.add(null);

		if(index < formats.size())
			formats.set(index, newFormat);
		else
			formats.add(newFormat);
	}
	
	public QExpression getCondition(int index)
	{
		if(index < 0 || index > 10)
			throw new ArrayIndexOutOfBoundsException(index);
		if(index < conditions.size())
			return conditions.get(index);
		return null;
	}
	
	public QBasicFormat getFormat(int index)
	{
		if(index < 0 || index > 10)
			throw new ArrayIndexOutOfBoundsException(index);
		if (index < formats.size())
			return formats.get(index);
		return null;
	}
	
	/**
	 * Counts slots, including null ones left by padding or clearing.
	 */
	public int getConditionCount()
	{
		return conditions.size();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<conditions.size();i++)
		{
			if(conditions.get(i) != null)
			{
				if(buffer.length()>0)
					buffer.append(", ");
				buffer.append(conditions.get(i));
				buffer.append(" -> ");
				buffer.append(formats.get(i));
			}
		}
		return buffer.toString();
	}
	
	public void apply(SingleCellFormat.Builder finalFormat,XCoordinate coordinate)
	{
		for(int i=0;i<conditions.size();i++)
		{
			QExpression expression = conditions.get(i);
			// Conditions that report an error are skipped rather than evaluated. The first true
			// condition in index order wins, and any later matches are ignored.
			if(expression != null && expression.getError() == null)
			{
				if(expression.evaluate(coordinate).getBooleanValue())
				{
					QBasicFormat format = formats.get(i);
					finalFormat.addConditionalMember((BasicFormat)format);
					break;
				}
			}
		}
	}

	private static final XMLTag sConditionsTag = XMLObjectArrayTag.createObjectArrayTag("conditions", (IFactory)QInternalExpression.cFactory, "condition", false);
	private static final XMLTag sFormatTag = XMLObjectArrayTag.createObjectArrayTag("formats", QBasicFormat.cFactory, "format", false);
		
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTags()
	 */
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add(sConditionsTag);
		tags.add(sFormatTag);
		return tags;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
	 */
	public Object getXMLTagValue(XMLTag tag)
	{
		if(tag == sConditionsTag)
			return conditions;
		if(tag == sFormatTag)
			return formats;
		throw new InvalidTagException(this,tag);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.xml.IXMLable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
	 */
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		// Replaces the whole list object with the given value, without the null-pair filtering the
		// constructors apply.
		if(tag == sConditionsTag)
			conditions = (List<QExpression>)value;
		else if(tag == sFormatTag)
			formats = (List<QBasicFormat>)value;
		else
			throw new InvalidTagException(this,tag);
	}
	
	public void addExpressionListeners(QExpression.Listener listener)
	{
		// Removing first keeps a listener from being registered twice on the same condition when
		// this is called repeatedly.
		removeExpressionListeners(listener);
		for(int i=0;i<conditions.size();i++)
			if(conditions.get(i) != null)
				conditions.get(i).addListener(listener);
	}
	
	public void removeExpressionListeners(QExpression.Listener listener)
	{
		for(int i=0;i<conditions.size();i++)
			if(conditions.get(i) != null)
				conditions.get(i).removeListener(listener);
	}
	
	public ConditionalFormat ensureMatrix(QMatrix newMatrix)
	{
		// Returns this when the matrix already matches. Otherwise it returns a copy whose
		// conditions are re-parsed against newMatrix, with null pairs dropped.
		if (getMatrix() != newMatrix)
		{			
			return new ConditionalFormat(this,newMatrix);
		}	
		return this;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof ConditionalFormat)
		{
			ConditionalFormat other = (ConditionalFormat)obj;
			
			// Slots are compared pairwise by index, so the same pairs in a different order are not
			// equal.
			if(formats.size() != other.formats.size())
				return false;
			
			for(int i=0;i<formats.size();i++)
			{
				if(!ObjectUtilities.equals(formats.get(i),other.formats.get(i)) ||
						!ObjectUtilities.equals(conditions.get(i),other.conditions.get(i)))
					return false;
			}
			
			return true;
		}
		else
			return super.equals(obj);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// XOR of the class hash with the hash of every non-null format and condition. Equal
		// instances hold equal entries and so give the same code.
		int code = this.getClass().hashCode();
		for(QBasicFormat format : formats)
			if(format != null)
				code ^= format.hashCode();
		for(QExpression expression : conditions)
			if(expression != null)
				code ^= expression.hashCode();
		return code;
	}
}
