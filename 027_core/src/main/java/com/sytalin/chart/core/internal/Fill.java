/*
 * Deprecated value object holding one integer fill pattern, compared and hashed by that integer
 * alone and saved or loaded through a single XML integer tag.
 */
package com.sytalin.chart.core.internal;

import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Fill implements IXMLable, Cloneable {

	protected int fillPattern;

	/**
	 * Default pattern is 1.
	 */
	public Fill() {
		this(1);
	}

	public Fill(int pattern) {
		fillPattern = pattern;
	}

	@Override
   public boolean equals(Object other) {
      if (other instanceof Fill) {
      	if(((Fill) other).fillPattern == fillPattern){
      		return true;
      	}
	  	return false;
      } 
      return false;
   }
	
	@Override
	public int hashCode() {
		// Depends only on fillPattern, like equals, so equal fills always hash alike.
		return 16 + fillPattern;
	}

	public int getPattern() {
		return fillPattern;
	}

	@Override
	public String toString() {
		// Uses the pattern as an index into FillPattern values, so a number outside that range
		// throws ArrayIndexOutOfBoundsException.
		return FillPattern.values()[fillPattern].toString();
	}

	public static final XMLTag cFillPatternTag = new XMLIntegerTag("fill-pattern");

	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(cFillPatternTag);
		return list;
	}

	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cFillPatternTag) {
			return IntegerCache.get(fillPattern);
		}
		// Any tag other than the fill-pattern tag is rejected with InvalidTagException, on both
		// read and write.
		throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cFillPatternTag) {
			// The value must be an Integer, or the cast throws ClassCastException.
			fillPattern = ((Integer) (value)).intValue();
			return;
		}
		throw new InvalidTagException(this, tag);
	}
}
