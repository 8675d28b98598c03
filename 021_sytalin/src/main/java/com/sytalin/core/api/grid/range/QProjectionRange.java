package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionSelection;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

public interface QProjectionRange extends
	IAdaptable,
	IXMLable,
	SubxPublicCloneable
{
	/**
	 * Interface constant, so initializing this interface also initializes ProjectionSelection to
	 * read its registry.
	 */
	IFactoryRegistry<? extends QProjectionRange> cRegistry = ProjectionSelection.cRegistry;

	QProjection getProjection();

	boolean canDelete();
	/**
	 * Returns a range rather than void, as cut and paste do.
	 */
	QProjectionRange delete();

	boolean canCopy();
	boolean canCut();

	void copy();
	QProjectionRange cut();

	boolean canPaste();
	QProjectionRange paste(QModelDocument document);

	String 	getStringRepresentation();
	/**
	 * SytalinHTMLUtilities passes true when the range's projection has no document view.
	 */
	String getStringRepresentation(boolean forScripting);
	
	QProjectionRange clone();
	
	/**
	 * Checked apart from the can-queries above.
	 */
	boolean getIsValid();
	
	boolean overlapsRow(int row);
	boolean overlapsColumn(int col);

	/**
		Get the contiguous ranges of the item descriptors 
		in this range.
		
		For instance, given five item descriptor
		
			A,B,C,D,E
			
		such that A, B, and D are in a range, and C and E
		remain unselected, this call will return two XRange's:
		
			1. an XRange with a starting coordinate at A's position
			and an ending coordinate at B's position
			
			2. an XRange with a starting coordinate at D's position 
			and an ending coordinate at D's position
	 */
	List<XRange> getContiguousCoordinateRanges();
}
