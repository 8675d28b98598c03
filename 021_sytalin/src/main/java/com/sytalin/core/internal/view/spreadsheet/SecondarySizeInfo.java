/*
 * Supplies sizing and format data for one category of an axis. Formats come from its
 * CategoryFormatNode at a display scale that defaults to the projection's scale, and each format
 * returned is given this object as its owner. Size changes are reported back to the home axis
 * through notifyLevelChanged.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;

import java.util.List;

public class SecondarySizeInfo implements
		QInternalHasSecondarySizeInfo {
	QInternalCategory category;
	ProjectionAxis homeAxis;
	CategoryFormatNode formatNode;
	
	private double scale = 1;

	public SecondarySizeInfo(QInternalCategory category,
			ProjectionAxis PViewAxis, CategoryFormatNode formatNode) {
		this(category, PViewAxis, formatNode, PViewAxis.getProjection()
				.getScale());
	}

	public SecondarySizeInfo(QInternalCategory category,
			ProjectionAxis PViewAxis, CategoryFormatNode formatNode,
			double scale) {
		super();
		this.category = category;
		this.homeAxis = PViewAxis;
		this.formatNode = formatNode;
		this.scale = scale;
	}
	
	public boolean canSetDescriptorFormat() {
		return homeAxis.getProjection().canSetFormat();
	}

	/**
	 * A node with children uses its own level, and a leaf sits one below the format node's depth.
	 * A descriptor adds its visible index plus one: a leaf at depth 3 gives 2, and the descriptor
	 * at index 1 raises that to 4. A descriptor not in the list has index -1 and adds nothing.
	 */
	public int findLevel(QNode child, String descriptor) {
		int actualLevel;
		QInternalNode planeNode = (QInternalNode)child;
		
		if(child.hasChildren()) {
			actualLevel = planeNode.getLevel();
		} else {
			actualLevel=formatNode.getDepth(false)-1;
		}

		if(descriptor!=null) {
			actualLevel += getVisibleDescriptors().indexOf(descriptor)+1;
		}
		
		return actualLevel;
	}

	public QItemDescriptorFormat getDescriptorFormat(
		String descriptorName) {
		QInternalItemDescriptorFormat format = 
			formatNode.getItemDescriptorFormat(descriptorName, scale);
		// we need to do this so we have a format "owned" by 
		// the category
		if(format!=null) format.setOwner(this);
		return format;
	}

	/**
	 * descriptorLevel indexes the format node's descriptor list, so it must lie within that list's
	 * bounds.
	 */
	public QLevelFormat getDesriptorLevelFormat(int descriptorLevel) {
		String descriptor = formatNode.getDescriptors().get(descriptorLevel);

		QInternalLevelFormat format = formatNode.getDescriptorLevelFormat(descriptor, scale);
		
		// we need to do this so the format is "owned" by the category
		// it is tied to
		format.setOwner(this);
		return format;
	}

	public List<String> getVisibleDescriptors () {
		return formatNode.getDescriptors();
	}

	public QLevelFormat getFormatForLevel(int level) {
		QInternalLevelFormat format = formatNode.getLevelFormat(level, scale);
		format.setOwner(this);
		return format;
	}

	/**
	 * Sums, over formatNode.itemDescriptors, each descriptor format's secondary height plus its
	 * secondary line thickness, giving 0 when there are no descriptors; getTotalDescriptorWidth
	 * does the same with widths.
	 */
	public int getTotalDescriptorHeight() {
		int h=0;
		for(String descName: formatNode.itemDescriptors) {
			QItemDescriptorFormat format = formatNode.getItemDescriptorFormat(descName, scale);
			h+= format.getSecondaryHeight();
			h+=FormatUtilities.getTotalSecondaryLineThickness(format);
		}
		
		return h;
	}

	public int getTotalDescriptorWidth() {
		int w=0;
		for(String descName: formatNode.itemDescriptors) {
			QItemDescriptorFormat format = formatNode.getItemDescriptorFormat(descName, scale);
			w+= format.getSecondaryWidth();
			w+=FormatUtilities.getTotalSecondaryLineThickness(format);
		}
		
		return w;
	}

	public void notifyLevelChanged() {
		homeAxis.categoryFormatSizeChanged(category);
	}
}
