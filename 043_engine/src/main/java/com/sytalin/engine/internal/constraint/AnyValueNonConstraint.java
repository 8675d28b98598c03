/*
 * Accepts every input: both validate overloads return null, which the constraint lists treat as a
 * pass. It has no XML tags, so reading or writing any tag throws an XMLException. Its name,
 * description and type are fixed values.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.xml.XMLException;

import java.util.Collections;
import java.util.List;

/**
 * 
 * The default implementation of an unconstrained QInputCellConstraint
 */
public class AnyValueNonConstraint implements QNoConstraint {

	/**
	 * Always returns success
	 */
	public String validate(String inputString) {
		return null;
	}

	/**
	 * Always returns success
	 */
	public String validate(QValue value) {
		return null;
	}

	public List<XMLTag> getXMLTags() {
		return Collections.emptyList();
	}

	public Object getXMLTagValue(XMLTag tag) {
		throw new XMLException("No tag: " + tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		throw new XMLException("No tag: " + tag);
	}


	public String getDescription() {
		return Messages.getString("AnyValueNonConstraint0");
	}

	public String getName() {
		return QNoConstraint.cAnyValueName;
	}

	public String getType() {
		return "Any";
	}
	
	/**
	 * All AnyValueNonConstraint instances are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Any two instances are equal whatever their state, so hashCode below hashes the fixed
		// type string "Any" and every instance gets the same hash.
		if (obj instanceof AnyValueNonConstraint) {
			return true;
		}
		else {
			return super.equals(obj);
		}
	}
	
	/**
	 * Used in tandem with equals override
	 */
	@Override
	public int hashCode() {
		return getType().hashCode();
	}
	
	@Override
	public String toString() {
	    // Prints as "name : description", for example the any-value name, a colon, then the
	    // localized description.
	    return Printf.format("{0} : {1}", new Object[]{getName(), getDescription()});
	}
}
