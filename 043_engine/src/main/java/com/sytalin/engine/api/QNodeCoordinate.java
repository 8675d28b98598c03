package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * An invalidating coordinate used to represent a cell reference in the matrix.
 */
public interface QNodeCoordinate extends ILifecycleObject, QHasValue.SingleMutable, IXMLable {

	/**
	 * This is the same factory object as QInternalNodeCoordinate.cFactory, exposed here under the
	 * public interface type.
	 */
	static final IFactory<? extends QNodeCoordinate> cFactory = QInternalNodeCoordinate.cFactory;

	/**
	 * Tracks the invalidate and revalidate cycle that is reported to Listener.
	 */
	public boolean isValid();

	public QMatrix getMatrix();

	public QItem getItemForCategory(QCategory category);

	public XCoordinate.Mutable getCoordinate(XCoordinate.Mutable coordinate);

	public QCell getCell(QCell cell);

	/**
	 * @param readOnly
	 * @return The cRef string of the object
	 */
	public String toString(boolean readOnly);

	/**
	 *	@return true iff the two coordinates are equal in the sense that if this coordinate points to a cell, the other coordinate points to that same cell, and vice versa.
	 */
	public boolean isSameAs(QNodeCoordinate coordinate);

	/**
	 * The callbacks come in will/did pairs. A will call arrives before the event and the matching
	 * did call arrives after it, so a listener can capture state first and react second.
	 */
	public static interface Listener extends IListener {

		public default void nodeCoordinateWillInvalidate(QNodeCoordinate coordinate) {}

		public default void nodeCoordinateDidInvalidate(QNodeCoordinate coordinate) {}

		public default void nodeCoordinateWillRevalidate(QNodeCoordinate coordinate) {}

		public default void nodeCoordinateDidRevalidate(QNodeCoordinate coordinate) {}

		public default void nodeCoordinateNameDidChange(QNodeCoordinate coordinate) {}

		/**
		 * The minimal names the coordinate is written with changed.
		 */
		public default void nodeCoordinateMinimalNameDidChange(QNodeCoordinate coordinate) {}

		// This is called when the value is about to change

		public default void nodeCoordinateWillChange(QNodeCoordinate coordinate) {}

		// This is called after the value's change is complete

		public default void nodeCoordinateDidChange(QNodeCoordinate coordinate) {}

	}

	/**
	 * All seven callbacks have empty bodies, so a subclass overrides only those it needs.
	 */
	public static class ListenerAdapter implements Listener {

		public void nodeCoordinateWillInvalidate(QNodeCoordinate coordinate) {}

		public void nodeCoordinateDidInvalidate(QNodeCoordinate coordinate) {}

		public void nodeCoordinateWillRevalidate(QNodeCoordinate coordinate) {}

		public void nodeCoordinateDidRevalidate(QNodeCoordinate coordinate) {}

		public void nodeCoordinateNameDidChange(QNodeCoordinate coordinate) {}

		public void nodeCoordinateWillChange(QNodeCoordinate coordinate) {}

		public void nodeCoordinateDidChange(QNodeCoordinate coordinate) {}

	}

}
