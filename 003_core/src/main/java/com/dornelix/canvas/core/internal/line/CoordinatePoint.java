package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.iapi.AbstractCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

/**
 * A line point as part of a {@link Line} object which is located at a fixed
 * coordinate without attached to any object.
 */
public class CoordinatePoint extends AbstractLinePoint {
  
  /**
	 * Default value that defines the distance a point on the canvas and a snap
	 * point of a CoordinatePoint must be away from each other to
	 * {@link #canvasContains(SubxPoint)} returns <code>true</code>
	 */
  public static final double DEFAULT_EPSILON = 5.0;

	/**
	 * The position of the Point in Object Spaces coordinates.
	 */
	protected SubxPoint location;

	/**
	 * Constructs a new instance of this class with coordinates at 0/0.
	 */
	public CoordinatePoint() {
		this(null);
	}

	/**
	 * Constructs a new instance of this class with given coordinates
	 * in Object Space.
	 * @param p new location in Object Space
	 */
	public CoordinatePoint(SubxPoint p) {
		// A null point stands for the origin, which the no-argument constructor relies on. p is
		// kept as given, whereas setLocation stores new SubxPoint(p).
		if (p != null) {
			location = p;
		} else {
			location = new SubxPoint(0, 0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public SubxPoint getLocation() {
		return location;
	}

	/**
	 * Set the location of this CoordinatePoint with given canvas coordinates.
	 */
	public void setCanvasLocation(SubxPoint p) {
		// Converts canvas coordinates into the line's object space before storing them, so line
		// must be set.
		setLocation(line.getFromCanvasTransform().transform(p, new SubxPoint()));
	}

	/**
	 * Set the location of this CoordinatePoint with given Object Space coordinates.
	 */
	public void setLocation(SubxPoint p) {
		((AbstractCanvasObject) line).assertCanLayout();
		boundsWillChange();
		new ValueChange<SubxPoint>(location, new SubxPoint(p)) {
			@Override
			protected void set(SubxPoint value) {
				CoordinatePoint.this.location = value;
			}
		}.post();
		boundsDidChange();
	}

	/**
	 * Returns <code>true</code> if the canvas Anchor Point of this CoordinatePoint
	 * and the given <code>p</code> are closer than 5 pixels to each other on the canvas.
	 */
	@Override
  public boolean canvasContains(SubxPoint p) {
    // A bare point has no area, so containment is a proximity test within DEFAULT_EPSILON.
    return getCanvasAnchorPoint().isCloseTo(p, DEFAULT_EPSILON);
  }
	
	/**
	 * Apply an affine transformation to this CoordinatePoint.
	 */
	public void applyTransform(SubxAffineTransform at) {
		// Goes through setLocation, so the layout check and notifications apply here too.
		setLocation(at.transform(getLocation(), new SubxPoint()));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.dornelix.canvas.core.internal.line.CoordinatePoint class description.
	 */
	@Override
	public SubxPoint getObjectAnchorPoint() {
		return getLocation();
	}

	/**
	 * Returns a canvas shape that represents this line point.  This method is useful
	 * for doing hit detection.
	 * 
	 * @return a shape that follows the outline of the point
	 */
	@Override
	public ISubxShape getCanvasOutline() {
		return GeometryUtilities.createPointShape(getCanvasAnchorPoint());
	}

	/**
	 * A CoordinatePoint never ends a line.
	 * 
	 * @return <code>false</code>.
	 */
	@Override
	public boolean mustEndLine() {
		return false;
	}

	/**
	 * {@link XMLTag} which is used to store the location of the CoordinatePoint.
	 */
	public static XMLTag cPointTag = XMLObjectTag.createObjectTag("point", SubxPoint.class);

	@Override
	public List<XMLTag> getXMLTags() {
		// Extends the list returned by super with the point tag.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cPointTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cPointTag) {
			return location;
		}
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cPointTag) {
			// Assigns directly, without the layout check or notifications of setLocation.
			location = (SubxPoint) value;
		} else {
			super.setXMLTagValue(tag, value);
		}
	}
}
