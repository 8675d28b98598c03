/*
 * Describes a canvas line as an ordered list of line points. Points can be inserted or removed by
 * index. A line has one of three types, and the factory builds lines of a given type, optionally
 * from given start and end points.
 */
package com.dornelix.canvas.core.api.line;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XHasCanvasLine;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IHasLine;

import java.util.List;

public interface XLine extends XCanvasObject, IHasLine.SingleMutable, XHasCanvasLine.Single {

	public enum Type {
		/**
		 * Labels are fetched from Messages when the enum loads; toString returns the label, not
		 * the constant name.
		 */
		STANDARD(Messages.getString("XLine_TypeStandardLabel")), SQUARE(Messages.getString("XLine_TypeSquareLabel")), BEZIER(Messages.getString("XLine_TypeBezierLabel")); //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		public String toString() {
			return label;
		}

		private Type(String label) {
			this.label = label;
		}

		private String label;
	}

	List<? extends XLinePoint> getLinePoints();

	public interface XLineFactory extends IFactory<XLine> {
		XLine create(Type type);

		XLine create(Type type, XLinePoint startPoint, XLinePoint endPoint);
	}

	public XLinePoint addCoordinatePoint(SubxPoint location, int index);

	public XLinePoint removePoint(int index);

    /**
     * Shared factory, taken from XInternalLine when the interface is initialized.
     */
    public static XLine.XLineFactory cFactory = XInternalLine.cFactory;
}
