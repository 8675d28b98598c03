package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.List;

/**
 * A combination of row and column integer coordinates.
 */
public final class RowColumn implements Cloneable, IXMLable{

    /** The row coordinate value. */
    public int row;
    
    /** The column coordinate value. */
    public int column;
    
    /**
     * Default constructor.
     */
    public RowColumn() {
        // A default instance is the cell at row 0, column 0.
        this(0, 0);
    }
    
    /**
     * Constructor from coordinate values.
     * 
     * @param row The row coordinate value.
     * @param column The column coordinate value.
     */
    public RowColumn(final int row, final int column) {
        this.row = row;
        this.column = column;
    }
    
    /**
     * Returns a copy of this <code>RowColumn</code>.
     * 
     * {@inheritDoc}
     * @see java.lang.Object#clone()
     */
    @Override
    public RowColumn clone() {
        try {
            // A shallow copy is a full copy here, since both fields are ints. The class is
            // Cloneable, so the catch only exists to keep the method free of checked exceptions.
            return (RowColumn)super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Determines if this row column pair is within the bounds specified
     * for from and to.
     * 
     * @param from The first location (inclusive).
     * @param to The last location (inclusive).
     */
    public boolean isBetween(final RowColumn from, final RowColumn to) {
        // Both ends are inclusive, and from must be the top-left corner. Example: from [1, 1], to
        // [3, 2] gives true for [3, 2] and false for [0, 2]. If from.row is greater than to.row,
        // the result is always false.
        if (from.row <= this.row && to.row >= this.row && from.column <= this.column && to.column >= this.column) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Retrieves a displayable version of this <code>RowColumn</code>.
     * 
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Example: row 4, column 7 prints as "[4, 7]".
        return "[" + row + ", " + column + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Determines if two <code>RowColumn</code> objects represent the same location.
     * 
     * {@inheritDoc}
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object) {
        // instanceof is false for null, so equals(null) returns false. Because the class is final,
        // equality stays symmetric.
        if (object instanceof RowColumn) {
            final RowColumn other = (RowColumn) object;
            if (other.row == this.row && other.column == this.column) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Returns a hash code value for the object.
     * 
     * {@inheritDoc}
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Example: [1, 2] hashes to 65536 ^ 2 = 65538. The fields are public and mutable, so
        // changing row or column while the object is a key in a hashed collection loses it there.
        return (row << 16) ^ column;
    }
    
    /**
     * Tags are compared by identity, so only these two instances match in the XML accessors.
     */
    private final static XMLTag cRowTag = new XMLIntegerTag("row"); //$NON-NLS-1$
    private final static XMLTag cColumnTag = new XMLIntegerTag("column"); //$NON-NLS-1$
    
    /**
     * {@inheritDoc}
     * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
     */
    public Object getXMLTagValue(final XMLTag tag) {
        // Values are boxed Integers, as expected by the XMLIntegerTag instances.
        final Object res;
        if (tag == cRowTag) {
            res = Integer.valueOf(row);
        } else if (tag == cColumnTag) {
            res = Integer.valueOf(column);
        } else {
            throw new InvalidTagException(this, tag);
        }
        return res;
    }

    /**
     * {@inheritDoc}
     * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTags()
     */
    public List<XMLTag> getXMLTags() {
        // Tags are listed with row first, then column.
        return CollectionUtilities.createArrayList(new XMLTag[]{cRowTag, cColumnTag});
    }

    /**
     * {@inheritDoc}
     * @see com.dornelix.general.core.api.xml.IXMLable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
     */
    public void setXMLTagValue(final XMLTag tag, final Object value) {
        if (tag == cRowTag) {
            // The value must be an Integer: any other type throws ClassCastException, and null
            // throws NullPointerException.
            row = ((Integer)value).intValue();
        } else if (tag == cColumnTag) {
            column = ((Integer)value).intValue();
        } else {
            throw new InvalidTagException(this, tag);
        }
    }
}
