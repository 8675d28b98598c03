package com.dornelix.canvas.core.api.snaps;

import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.general.core.api.factory.IFactory;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Type tells whether a marker is HORIZONTAL, VERTICAL or BOTH. Paint and stroke apply to every
 * line shape added to the marker.
 */
public interface XAlignmentMarker {

	/** Type of alignment marker. */
	public enum Type {

	    /** Horizontal alignment marker. */ HORIZONTAL,
	    /** Vertical alignment marker. */
	    VERTICAL,
	    /** Both horizontal and vertical alignment marker. */
	    BOTH };


	public interface Factory extends IFactory<XAlignmentMarker>
	{

		public XAlignmentMarker create(XCanvasParent parent, Type type);
		public XAlignmentMarker create(XCanvasParent parent, Shape line, Type type);
	}

	/**
	 * Shared factory, created once when this interface is initialized, so every caller gets the
	 * same AlignmentMarker.Factory.
	 */
	public static final Factory cFactory = new AlignmentMarker.Factory();
    /**
     * Set the paint for this AlignmentMarker.
     *
     * @param paint paint of this alignment marker.
     */
    public void setAlignmentMarkerPaint( Paint paint);

    /**
     * Set the stroke for this AlignmentMarker.
     *
     * @param stroke stroke of this alignment marker.
     */
    public void setAlignmentMarkerStroke( Stroke stroke);

    /**
     * Add a line to the AlignmentMarker.
     *
     * @param line line to be added
     */
    public void add(Shape line);

}
