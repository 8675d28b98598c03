/*
 * Base for a decoration drawn at a line point, such as an end marker. It keeps the tip location
 * and a rotation angle, and it rebuilds an affine transform whenever either one changes. That
 * transform maps the decoration's local frame, whose origin is the tip, onto the canvas.
 * Subclasses supply updateDimensions, which runs before width, height or the base point is read. A
 * clone starts detached, with no line, its tip at the origin and no rotation. At this level no
 * persistence tags are exposed, and any tag lookup throws.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

public abstract class AbstractLinePointDecoration
	implements ILinePointDecoration
{

	protected transient String id;

	/** line */
	private transient XInternalLine line;

	private transient SubxPoint tip = new SubxPoint(0, 0);

	private transient double theta = 0.0;

	/** height */
	protected transient int height;

	/** width */
	protected transient int width;

	private transient SubxAffineTransform transform;

	public void setLine(XInternalLine line) {
		// The field is written only through the set() callback of the posted ValueChange, which
		// receives both the old line and the new one.
		new ValueChange<XInternalLine>(getLine(), line) {

			protected void set(XInternalLine value) {
				AbstractLinePointDecoration.this.line = value;
			}
		}.post();
	}

	/**
	 * @return line
	 */
	protected XInternalLine getLine()
	{
		return line;
	}

	public SubxPoint getBase()
	{
		updateDimensions();
		// The base lies at (0, height) in the local frame and is mapped through the transform. For
		// example, a tip at (10,20) with theta 0 and height 8 gives (10,28).
		SubxPoint ret = new SubxPoint(0, height);
		transform.transform(ret, ret);
		return ret;
	}

	public void setPoint(double x, double y)
	{
		setPoint(new SubxPoint(x, y));
	}

	public void setPoint(SubxPoint point)
	{
		// The given point object is kept as it is, and the transform is rebuilt to match it.
		this.tip = point;

		setTransform();
	}

	public SubxPoint getPoint()
	{
		return tip;
	}

	protected void setTransform()
	{
		// A fresh transform is built each time, with the translation to the tip applied before the
		// rotation.
		transform = new SubxAffineTransform();
		transform.translate(tip.x(), tip.y());
		transform.rotate(theta);
	}

	public void setRotation(double theta)
	{
		this.theta = theta;
		setTransform();
	}

	public int getHeight()
	{
		updateDimensions();
		return height;
	}

	public int getWidth()
	{
		updateDimensions();
		return width;
	}

	public SubxAffineTransform getTransform()
	{
		return transform;
	}

	protected abstract void updateDimensions();

	public AbstractLinePointDecoration clone()
	{
		try {
			// super.clone copies every field, so id, width and height carry over. The line, tip
			// and angle are then reset, and a new transform is built so the clone does not share
			// the original's transform.
			AbstractLinePointDecoration clone = (AbstractLinePointDecoration) super.clone();
			clone.line = null;
			clone.tip = new SubxPoint(0, 0);
			clone.theta = 0.0;
			clone.setTransform();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String getName() {
	    return id;
    }

	public void setName(String name) {
	    id = name;
    }

	//Persistence support
	public List<XMLTag> getXMLTags() {
	    // A new mutable list is returned so that subclasses can append their own tags to it.
	    return CollectionUtilities.createArrayList();
    }

	public Object getXMLTagValue(XMLTag tag) {
	    // No tags are known at this level, so any tag that reaches here is rejected.
	    throw new InvalidTagException(this,tag);
    }

	public void setXMLTagValue(XMLTag tag, Object value) {
	    throw new InvalidTagException(this,tag);
    }

}
