package com.sytalin.engine.iapi;

import com.dornelix.general.core.api.AbstractCloneable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.region.IBounded;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.cube.CoordinateXMLTag;

import java.util.ArrayList;
import java.util.List;

/**
 * This superclass handles much of the implementation that a class should handle when it specifies a range.
 */
public abstract class AbstractHasRange<R extends AbstractHasRange<R>> extends AbstractCloneable implements
			IXMLable,
			IXMLReadNotify,
			IBounded,
			SubxPublicCloneable {
		/**
		 * Context key under which the range is assembled while the from and to tags are read, one
		 * tag at a time.
		 */
		private static final String cMutableRangeContextKey = "mutable-range"; //$NON-NLS-1$

    /**
     * Null until set by the range constructor or by didReadXML.
     */
    protected XRange.Immutable range;

    /**
     * Default constructor. The range is set when reading from XML.
     */
    public AbstractHasRange() {
        // nothing.
    }

    /**
     * Constructor from a range.
     * 
     * @param range - range used to initialize the object.
     */
    public AbstractHasRange(final XRange range) {
        // Copied so later changes to the caller's range do not reach this object.
        this.range = range.immutableCopy();
    }

    /**
     * The range is immutable, so a clone can share it with the original.
     */
    @Override
    public AbstractHasRange<R> clone() {
    	@SuppressWarnings("unchecked")
    	final AbstractHasRange<R> clone = (AbstractHasRange<R>) super.clone();
        return clone;
    }

    @Override
		public XRange getRange() {
        return range;
    }
    @Override
		public int getMax(final int axis) {
			return range.getMax(axis);
		}

		@Override
		public int getMin(final int axis) {
			return range.getMin(axis);
		}
		public int getArity() {
			return range.getArity();
		}

    /**
     * Returns null when the range does not start at 0 on the removed axis; callers must handle
     * null. Min 0 gives a range with one fewer axis.
     */
    R createByRemovingDimension(final int axis) {
        if (range.getMin(axis) > 0) {
            // only a range starting at index 0 of the removed axis survives.
        		return null;
        }
        return createRange(range.createByRemovingDimension(axis));
    }

    /**
     * Returns null when the deletion covers the whole range, and self() when the deletion lies
     * after it.
     */
    R shrinkRange(final int axis, final int index, final int count) {
        // logic for removal.
        final int fromIndex = range.getMin(axis);
        final int toIndex = range.getMax(axis);

        final int deleteFrom = index;
        // Inclusive end: index 5 with count 2 removes indices 5 and 6.
        final int deleteTo = index + count - 1;

        if (deleteFrom <= fromIndex && deleteTo >= toIndex) {
            // the entire range is covered by the deletion.
            return null;
        } else if (deleteFrom > toIndex) {
            // not touched
            return self();
        } else {
            // must clip at least one side.
        		final XRange.Mutable newRange = range.mutableCopy();
            // Example for range [3,7]: deleting [1,2] shifts it to [1,5]; [5,9] clips it to [3,4];
            // [2,4] gives [2,4]; [5,6] gives [3,5].
            if (deleteTo < fromIndex) {
                // shifted to the left.
                newRange.setRange(axis, fromIndex - count, toIndex - count);
            } else if (deleteTo >= toIndex && deleteFrom > fromIndex) {
                // clip the right
                newRange.setMax(axis, deleteFrom - 1);
            } else if (deleteFrom <= fromIndex && deleteTo < toIndex) {
                // clip the left
                newRange.setRange(axis, deleteFrom, toIndex - count);
            } else if (deleteFrom > fromIndex && deleteTo < toIndex) {
                // clip the middle
                newRange.setMax(axis, toIndex - count);
            }
            return createRange(newRange);
        }
    }

    /**
     * Returns this object typed as R; used when an edit leaves the range unchanged.
     */
    abstract protected R self();

    /**
     * Inserts count indices at index on an axis that has the given size.
     */
    R expandRange(final int axis, final int index, final int count, final int size) {
        // logic for inclusion.
        final int toIndex = range.getMax(axis);
        final int fromIndex = range.getMin(axis);

        boolean expandBelow = RangeExpansionPolicy.getCurrentExpansionPolicy() == RangeExpansionPolicy.ExpandBelow;
        if (expandBelow && (index + count) == size)
            expandBelow = false;
        // The index-0 check runs second, so it wins when both conditions hold.
        if (!expandBelow && index == 0)
            expandBelow = true;
        // not touched?
        if ((toIndex < index) && (expandBelow || toIndex != (index - 1))) {
            // The range ends before the insertion point. It is left alone unless below-expansion
            // is off and it ends just before index; in that case it grows. Example: [2,4] with an
            // insert at 5 becomes [2,5].
            return self();
        }
        // definitely "moved"
        final XRange.Mutable newRange = range.mutableCopy();
        // first expand and shift the bottom.
        newRange.setMax(axis, toIndex + count);

        // only if it has been "moved"
        if (fromIndex > index || (expandBelow == false && fromIndex == index)) {
            // The start moves only if the insertion comes strictly before it, or exactly at it
            // without below-expansion. Example: [2,4] with 2 inserted at 2 gives [2,6] when
            // expanding below, otherwise [4,6].
            newRange.setMin(axis, fromIndex + count);
        }
        return createRange(newRange);
    }

    R addDimension(final int axis, final int fromIndex, final int toIndex) {
        return createRange(range.createByAddingDimension(axis, fromIndex, toIndex));
    }

    /**
     * XML tags for the minimum and maximum coordinates of the range.
     */
    final protected static XMLTag sFromCoordinateTag = new CoordinateXMLTag("from"); //$NON-NLS-1$
    final protected static XMLTag sToCoordinateTag = new CoordinateXMLTag("to"); //$NON-NLS-1$

    @Override
		public List<XMLTag> getXMLTags() {
        // A new list on each call, so callers may modify it.
        List<XMLTag> list = new ArrayList<XMLTag>();
        list.add(sFromCoordinateTag);
        list.add(sToCoordinateTag);
        return list;
    }

    @Override
		public Object getXMLTagValue(final XMLTag tag) {
    		// Tags are compared by identity; only the two static tag instances are accepted.
    		if ( tag == sFromCoordinateTag ) return range.getMinCoordinate();
    		else if ( tag == sToCoordinateTag ) return range.getMaxCoordinate();
    		else throw new InvalidTagException( this, tag );
    }

    /**
     * Retrieves the range from the context (or creates one if necessary) and ensures that it uses the argument to
     * calculate its arity.
     */
    private XRange.Mutable ensureRange(final XCoordinate value) {
    	// The first coordinate read creates the range with that coordinate's arity and replaces
    	// the null placeholder; the second coordinate reuses it.
    	final XRange.Mutable mutableRange =
			(XRange.Mutable) XMLContext.getCurrentContext().peek(cMutableRangeContextKey);
    	if (mutableRange == null) {
    		final XRange.Mutable mutableArity = XRange.cFactory.createMutableArity(value.getArity());
    		XMLContext.getCurrentContext().swap(cMutableRangeContextKey, mutableArity);
    		return mutableArity;
    	}
    	return mutableRange;
    }
    @Override
		public void setXMLTagValue(final XMLTag tag, final Object value) {
    	if ( tag == sFromCoordinateTag ) {
    		ensureRange((XCoordinate)value).setMin( (XCoordinate) value);
    	} else if ( tag == sToCoordinateTag ) {
    		final XCoordinate.Mutable coord = (XCoordinate.Mutable)value;
    		// older tag versions store the 'to' coordinate one past the end of the range.
    		if (XMLContext.getCurrentContext().getTagVersion() < 3200) {
    			// Adjusts the passed coordinate in place: a stored 'to' of 5 becomes a max of 4.
    			coord.offset(-1);
    		}
    		ensureRange(coord).setMax( coord);
    	} else
    		throw new InvalidTagException( this, tag );
    }

		@Override
		public void willReadXML() {
			final XMLContext context = XMLContext.getCurrentContext();
			// The null placeholder makes ensureRange create the range; it is paired with the pop
			// in didReadXML.
			context.push(cMutableRangeContextKey, null);
		}
		@Override
		public void didReadXML() {
			// If neither tag was read, pop yields null and this throws a NullPointerException.
			range = ((XRange.Mutable) XMLContext.getCurrentContext().pop(cMutableRangeContextKey)).immutableCopy();
		}

		/**
		 * Only contiguous ranges merge; merge itself does not check this.
		 */
		public boolean canMerge(final R other) {
			return range.isContiguousWith(other.range);
		}

		public R merge(final R other) {
			return createRange( range.createByAccomodating( other.range ) );
		}

		abstract protected R createRange(XRange createByAccomodating);

		/**
		 * Ensure that the object is valid through the truncation of a range that is outside of the allowed region.
		 * 
		 * @param potentialRange - the allowed region.
		 * @return <code>false</code> when  the object is completely off, and should be removed; otherwise, <code>true</code>.
		 */
		boolean ensureValid(final XRange potentialRange) {
			// Returns false, keeping the old range, when there is no overlap or the intersection
			// is illegal.
			final XRange.Mutable mutable = range.intersectionRange(potentialRange);
			if ( mutable == null  || !mutable.isLegal()) {
				return false;
			}
			// set immutable.
			range = mutable.immutableCopy();
			return true;
		}

		@Override
    public String toString() {
			return
				this.getClass().getSimpleName() + "[" + range.getMinCoordinate().toString() + "-->" +
					range.getMaxCoordinate().toString() + "]";
    }
}
