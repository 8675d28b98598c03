/*
 * Pairs a cell format with the range it covers and, when the format carries a conditional format,
 * a listener that calls the owning projection's conditionalFormatChanged for the whole range
 * whenever a condition expression invalidates, revalidates or changes value. activate and
 * deactivate attach and detach that listener and are driven by the list holding the range. Clones
 * get a deep copy of the format and a new listener of their own.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.iapi.AbstractHasRange;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class CellFormatRange extends AbstractHasRange<CellFormatRange> implements QCellFormatList.QCellFormatRange, IXMLable, SubxPublicCloneable, IXMLReadNotify {

	protected boolean valid;
	
	FullProjectionState projection;
	
	CellFormat format;
	
	QExpression.Listener listener;
	
	/**
	 * Used for XML 
	 */
	public CellFormatRange() {
		this(null, null, null);
	}
	
	public CellFormatRange(FullProjectionState projection, CellFormat format, XRange range) {
		createListeners();
		this.valid = true;
		this.format = format;
		this.range = range == null ? null : range.immutableCopy();
		setProjection(projection);
	}
	
	public boolean hasEqualRange (CellFormatRange newFormatRange) {
		return super.equals(newFormatRange);
	}
	
	public boolean isValid() {
		// The flag alone is not enough: a range whose max coordinate is below its min reads as
		// invalid even with the flag on.
		if(valid && range.getMaxCoordinate().greaterThanOrEqualTo(range.getMinCoordinate())) {
			return true;
		}
		return false;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	protected void setProjection(FullProjectionState projection) {
		this.projection = projection;
	}

	protected void createListeners() {
		// The anonymous listener reads this object's range and projection fields, which is why
		// clone builds a new one.
		listener = new QExpression.ListenerAdapter() {
			@Override
			public void expressionDidInvalidate(QExpression sender) {
				if (projection != null) {
			    	projection.conditionalFormatChanged(range);
				}
			}

			@Override
			public void expressionDidRevalidate(QExpression sender) {
				if (projection != null) {
			    	projection.conditionalFormatChanged(range);
				}
			}

			@Override
			public void expressionValueChanged(QExpression sender, XRange xrange) {
				// The changed sub-range is ignored; the whole range is reported.
				if (projection != null && range != null) {
			    	projection.conditionalFormatChanged(range);
				}
			}
		};
	}
	
	protected void deactivate() {
		if (format != null) {
			QConditionalFormat conditionalFormat = format.get(QHasConditionalFormat.conditionalFormat, null);
			if (conditionalFormat != null) {
				ConditionalFormat cFormat = (ConditionalFormat) conditionalFormat;
				cFormat.removeExpressionListeners(WeakReferenceListener.create(listener));
			}
		}
	}
	
	protected void activate() {
		if (format != null) {
			QConditionalFormat conditionalFormat = format.get(QHasConditionalFormat.conditionalFormat, null);
			if (conditionalFormat != null) {
				ConditionalFormat cFormat = (ConditionalFormat) conditionalFormat;
				cFormat.addExpressionListeners(WeakReferenceListener.create(listener));
			}
		}
	}

	public CellFormat getCellFormat() {
		return format;
	}
	
	@Override
	public boolean canMerge(CellFormatRange other) {
		// Needs equal formats in addition to the superclass's own test.
		if (format.equals(other.format) && super.canMerge(other)) {
			return true;
		}
		return false;
	}
	
	@Override
	public CellFormatRange createRange(XRange range) {
		// The new range shares this entry's format object rather than a copy.
		return new CellFormatRange(projection, format, range);
	}
	
	@Override
	public CellFormatRange clone() {
		// A shared listener would report the original's range, so the clone gets a fresh one along
		// with its own format copy.
		CellFormatRange clone = (CellFormatRange) super.clone();
		clone.format = format.cloneCellFormat();
		clone.createListeners();
		return clone;
	}
	
	@Override
	protected CellFormatRange self() {
		return this;
	}
	
	/**
	 * XML Stuff
	 */
	
	protected static final XMLTag sFormatTag = XMLObjectTag.createGlobalObjectTag("cell-format", CellFormat.cFactory);
	
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = super.getXMLTags();
		list.add(sFormatTag);
		return list;
	}
	
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sFormatTag) {
			return format;
		}
		return super.getXMLTagValue(tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sFormatTag) {
			// No listener is attached on read; the owning list activates entries in setOwner.
			format = (CellFormat) value;
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

}
