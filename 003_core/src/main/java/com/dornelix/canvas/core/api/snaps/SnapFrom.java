/*
 * Represents a point that snapping starts from: a SubxPoint tagged with a Type that says which
 * part of an object it marks, plus the rectangle it belongs to. The is* queries group types by
 * side. A corner counts as both upper or lower and left or right, a mid type counts for one side
 * only, and CENTER, SPECIAL, RESIZE and LINE count for no side.
 */
package com.dornelix.canvas.core.api.snaps;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

public class SnapFrom extends SubxPoint{

	/** Classification of types of snapping points. */
	public enum Type {
	    /** Line point. @see XLinePoint  */
	    LINE,
	    /** Special point. @see ISpecialPoint */
	    SPECIAL,
	    /** Upper right corner. */
	    UPPER_RIGHT,
	    /** Upper left corner. */
	    UPPER_LEFT,
	    /** Lower right corner. */
	    LOWER_RIGHT,
	    /** Lower left corner. */
	    LOWER_LEFT,
	    /** Center. @see ISnapRotatable */
	    CENTER,
	    /** Middle right. @see ISnapRotatable */
	    RIGHT_MID,
	    /** Middle left. @see ISnapRotatable */
	    LEFT_MID,
	    /** Middle upper. @see ISnapRotatable */
	    UPPER_MID,
	    /** Middle lower. @see ISnapRotatable */
	    LOWER_MID,
	    /** Resize point for the intrinsic size of an Object. @see ISnapSize */
	    RESIZE
	}

	public static List<SnapFrom> singleton(SubxPoint pt, SubxRectangle bounds, Type type)
	{
		// Wraps one snap in a list via CollectionUtilities.singletonList, for code that works with
		// lists of snaps.
		return CollectionUtilities.singletonList(new SnapFrom(pt, bounds,  type));
	}
	public static List<SnapFrom> singleton(SubxPoint pt, Type type)
	{
		return singleton(pt, null,  type);
	}

	public SnapFrom(SubxPoint pt, Type type){
	    this(pt, null, type);
	}

    /**
     * A null bounds is replaced by SubxRectangle.singlePoint(pt), so objects built by these
     * constructors never hold a null rectangle.
     */
    public SnapFrom(SubxPoint pt, SubxRectangle bounds, Type type){
        super(pt);
        this.type = type;
        this.bounds = bounds == null? SubxRectangle.singlePoint(pt) : bounds;
    }

    public Type getType(){
        return type;
    }

    public boolean isUpper(){
        // Example: UPPER_RIGHT makes isUpper, isRight and isCorner true, while RIGHT_MID makes
        // isRight and isMid true but isUpper false. The constructor accepts a null type; with one,
        // these switches throw NullPointerException, whereas isSpecial, isCenter, isResize and
        // isLine simply return false.
        switch (type) {
        case UPPER_RIGHT:
        case UPPER_LEFT:
        case UPPER_MID:
            return true;
        }
        return false;
    }

    public boolean isLower(){
        switch (type) {
        case LOWER_RIGHT:
        case LOWER_LEFT:
        case LOWER_MID:
            return true;
        }
        return false;
    }

    public boolean isRight(){
        switch (type) {
        case UPPER_RIGHT:
        case LOWER_RIGHT:
        case RIGHT_MID:
            return true;
        }
        return false;
    }

    public boolean isLeft(){
        switch (type) {
        case UPPER_LEFT:
        case LOWER_LEFT:
        case LEFT_MID:
            return true;
        }
        return false;
    }

    public boolean isCorner(){
        switch (type) {
        case UPPER_RIGHT:
        case UPPER_LEFT:
        case LOWER_RIGHT:
        case LOWER_LEFT:
            return true;
        }
        return false;
    }

    public boolean isMid(){
        switch (type) {
        case RIGHT_MID:
        case LEFT_MID:
        case UPPER_MID:
        case LOWER_MID:
            return true;
        }
        return false;
    }

    public boolean isSpecial(){
        if (type == Type.SPECIAL){
            return true;
        }
        return false;
    }

    public boolean isCenter(){
        if (type == Type.CENTER){
            return true;
        }
        return false;
    }

    public boolean isResize(){
        if (type == Type.RESIZE){
            return true;
        }
        return false;
    }

    public boolean isLine(){
        if (type == Type.LINE){
            return true;
        }
        return false;
    }


    /** Bounding rectangle the snap is related to.  */
    public SubxRectangle getBounds(){
        // Returns a clone rather than the stored rectangle, so the caller works on its own object.
        return bounds.clone();
    }

	/**
	 * Protected, so subclasses can read or replace them directly; outside code sees the type as is
	 * and the bounds only through the cloning getter.
	 */
	protected SubxRectangle bounds;
    protected Type type;
}
