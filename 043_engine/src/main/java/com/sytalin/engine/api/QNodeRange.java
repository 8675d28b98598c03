/*
 * Defines a range of cells in one matrix, which its Factory builds from two node coordinates, a
 * matrix with two grid coordinates, a range name, an XRange or two node lists. A range gives its
 * matrix, its range for each category and its grid extent, and iterates its cells. Listeners hear
 * when the range invalidates, when its size changes and when the minimal names it is written with
 * change.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalNodeRange;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

public interface QNodeRange extends ILifecycleObject, IXMLable, IHasName.Single {

	/**
	 * The shared factory is the one held by the internal QInternalNodeRange, so every creation
	 * goes through that implementation.
	 */
	final static Factory cFactory = QInternalNodeRange.cFactory;

	/**
	 *	Creates (and returns) new node ranges.
	 */

	public static interface Factory extends IFactory<QNodeRange> {
		
		public QNodeRange create(QNodeCoordinate topLeftCoordinate, QNodeCoordinate bottomRightCoordinate);

		public QNodeRange create(QMatrix matrix, XCoordinate topLeftCoordinate, XCoordinate bottomRightCoordinate);

		public QNodeRange create(QMatrix matrix, String rangeName);

		public QNodeRange create(QMatrix matrix, XRange xRange);
		
		public QNodeRange create(QMatrix matrix, List<? extends QNode> nodeList1, List<? extends QNode> nodeList2);
		
	}

	public QMatrix getMatrix();

	public QCategoryRange getRangeForCategory(QCategory category);

	public XRange getCoordinateRange();

	/**
	 * Each overload returns a SubxIterator over the range's cells; the second also takes a list of
	 * categories as an order.
	 */
	public SubxIterator<? extends QCell> getCellIterator();

	public SubxIterator<? extends QCell> getCellIterator(List<QCategory> categoryOrder);
	
	public String toString(boolean pathName);

	@Deprecated
	public boolean isSameAs(QNodeRange range);

	public static interface Listener extends IListener {

		public default void rangeWillInvalidate(QNodeRange range) {}

		public default void rangeDidInvalidate(QNodeRange range) {}

		public default void rangeSizeDidChange(QNodeRange range) {}

		/**
		 * The minimal names the range is written with changed.
		 */
		public default void rangeMinimalNameDidChange(QNodeRange range) {}

	}

	/**
	 * Three events get empty bodies here; rangeMinimalNameDidChange keeps the interface's empty
	 * default, so a subclass overrides only the events it needs.
	 */
	public static class ListenerAdapter implements Listener {

		public void rangeDidInvalidate(QNodeRange range) {}

		public void rangeWillInvalidate(QNodeRange range) {}

		public void rangeSizeDidChange(QNodeRange range) {}

	}

}
