/*
 * Combines constraints with AND: a value passes only if every member passes, and the first
 * member's non-null message is returned. Its name and description both join the members'
 * descriptions with " AND ", falling back to "AND Constraint" when there are no members. It can be
 * read from XML, where adapter entries are turned into their resolved objects, but writing any tag
 * throws.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.SubxArrayList;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.List;

public class CompoundConstraint implements QInputCellConstraint {
	private static final String cDefaultName = "AND Constraint";
	private static final String AND = " AND ";
	public static final String cType = "AndConstraint";
	
	/**
	 * Member constraints in checking order.
	 */
	SubxArrayList<QInputCellConstraint> list = new SubxArrayList<QInputCellConstraint>(); 

	public CompoundConstraint(List<QInputCellConstraint> asList) {
		this.list = new SubxArrayList<QInputCellConstraint>(asList);
	}
	
	public CompoundConstraint() {
	}

	// QInputCellConstraint impl
	public String getDescription() {
		// Members described "A" and "B" give "A AND B".
		StringBuffer buff = new StringBuffer();
		for(QInputCellConstraint constraint : list) {
			if(buff.length() > 0) { buff.append(AND); }
			buff.append(constraint.getDescription());
		}
		if(buff.length() == 0) { buff.append(cDefaultName); }
		return buff.toString();
	}
	
	public String getName() {
		// Joins the members' descriptions, not their names, so it matches getDescription.
		StringBuffer buff = new StringBuffer();
		for(QInputCellConstraint constraint : list) {
			if(buff.length() > 0) { buff.append(AND); }
			buff.append(constraint.getDescription());
		}
		if(buff.length() == 0) { buff.append(cDefaultName); }
		return buff.toString();
	}
	
	public String getType() {
		return cType;
	}
	
	@Override
	public CompoundConstraint clone() {
		try {
			// The clone gets its own list holding the same member constraints.
			CompoundConstraint clone = (CompoundConstraint)super.clone();
			clone.list = new SubxArrayList<QInputCellConstraint>(list);
			return clone;
		}catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String validate(QValue value) {
		// Checks members in list order and stops at the first failure; an empty list passes
		// everything.
		for(int ct = 0; ct < list.size(); ct++) {
			QInputCellConstraint constraint = list.get(ct);
			String result = constraint.validate(value);
			if(result != null) {
				return result;
			}
		}
		return null;
	}
	
	public String validate(String inputString) {
		// Same order and early stop as the QValue overload, applied to raw text.
		for(int ct = 0; ct < list.size(); ct++) {
			QInputCellConstraint constraint = list.get(ct);
			String result = constraint.validate(inputString);
			if(result != null) {
				return result;
			}
		}
		return null;
	}
	
	// XML support
	private static XMLTag sListTag = XMLObjectArrayTag.createOpaqueObjectArrayTag("constraints", "constraint", true);
	
	public List<XMLTag> getXMLTags() { 
		List<XMLTag> tags = new ArrayList<>();
		tags.add(sListTag);
		return tags; 
	}
	
	// convert this to a list constraint if you want a representation...
	public Object getXMLTagValue(XMLTag tag) { 
		// Every tag read throws, so writing this constraint always fails.
		throw new XMLException("Compound Constraints are deprecated and cannot be written out.");
	}
	
	@SuppressWarnings("unchecked")
	public void setXMLTagValue(XMLTag tag, Object value) { 
		// Replaces the whole list; adapter entries are swapped for the object from resolveObject.
		// Any other tag throws InvalidTagException.
		if(tag == sListTag) {
			List<QInputCellConstraint> aList = (List<QInputCellConstraint>)value;
			this.list = new SubxArrayList<QInputCellConstraint>();
			for (QInputCellConstraint constraint : aList) {
				if (constraint instanceof IXMLableAdapter) {
					this.list.add((QInputCellConstraint)((IXMLableAdapter)constraint).resolveObject());
				}else {
					this.list.add(constraint);
				}
			}
		}else {
			throw new InvalidTagException(this, tag);
		}
	}
	
	
	public List<QInputCellConstraint> getConstraints() {
		// Returns the live list, so changes made by the caller alter this constraint.
		return list;
	}


}
