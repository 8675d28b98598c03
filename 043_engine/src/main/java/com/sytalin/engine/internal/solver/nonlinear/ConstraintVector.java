package com.sytalin.engine.internal.solver.nonlinear;

/**
* Static class with helpful methods for dealing with one dimensional                                                                                                     
* primitive arrays of enumeration type ConstraintType.
*/
public class ConstraintVector {
    
    /**
     * Returns a copy of the supplied primitive ConstraintType array.
     * @param vals 
     * @return A copy of the supplied array.
     */
    public static ConstraintType[] clone(ConstraintType[] vals) {
        if (vals == null) {
            return null;
        }
        // Copying references is enough because enum constants are singletons. The copy can be
        // changed without touching the source.
        ConstraintType[] data = new ConstraintType[vals.length];
        System.arraycopy(vals, 0, data, 0, vals.length);
        return data;
    }
    
    /**
     * Returns the length of the supplied primitive ConstraintType array.
     * @param vals The primitive ConstraintType array to get length of.
     * @return The length of the primitive ConstraintType array or zero 
     *         if the array is null.
     */
    public static int size(ConstraintType[] vals) {
        return (vals == null) ? 0 : vals.length;
    }
    
    /**
     * Re-sizes the array in terms of its length by creating a new array of the 
     * specified size.
     * @param array The primitive ConstraintType array to be resized.
     * @param size The new size of the array.
     * @return The resized array, as a new array, or existing array if it 
     *         matches the size that was supplied.
     */
    public static ConstraintType[] resize(ConstraintType[] array, int size) {
        if ((array != null) && (array.length == size)) { 
            return array; 
        }
        // The new array holds nulls, not NoLimits. Fill it with set before passing it to areEqual
        // or countValue.
        array = new ConstraintType[size];
        return array;
    }
    
    /**
     * Determines if the two primitive ConstraintType arrays are the same.
     * Performs a deep compare.
     * @param a The first primitive ConstraintType array.
     * @param b The second primitive ConstraintType array.
     * @return true if the two primitive ConstraintType arrays are the same and 
     *         false otherwise.
     */
    public static boolean areEqual(ConstraintType[] a, ConstraintType[] b) {
        
        if (a == b) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int index = 0; index < a.length; index++) {
            // Calls equals on each element of a, so a null element in a throws
            // NullPointerException. A null in b only compares unequal.
            if (!a[index].equals(b[index])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sets all elements within the array to a new value.
     * @param data The primitive ConstraintType array to set.  Nothing is done if null.
     * @param val The value to be used to set the array.
     */
    public static void set(ConstraintType[] data, ConstraintType val) {
        
        if (data == null) {
            return;
        }
        for (int index = 0; index < data.length; index++) {
            data[index] = val;
        }
    }
    
    /**
     * Copies all elements from one array to the other.  Only elements that
     * exist in both arrays are copied.
     * @param a The destination primitive ConstraintType array.
     * @param b The source primitive ConstraintType array.
     */
    public static void set(ConstraintType[] a, ConstraintType[] b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        // With lengths 4 and 2, only the first two destination entries change.
        System.arraycopy(b, 0, a, 0, Math.min(a.length, b.length));
    }
    
    /**
     * Returns the number of occurrences of a specified ConstraintType value 
     * within the primitive ConstraintType array.
     * @param data The primitive ConstraintType array to be checked.
     * @param bVal The value to be compared.
     * @return the number of occurrences of the value within the array.
     */
    public static int countValue(ConstraintType[] data, ConstraintType bVal) {
        
        int count = 0;

        if (data != null) {
            for (ConstraintType item : data) {
                // Every element must be non-null. A null bVal simply matches nothing.
                if (item.equals(bVal)) {
                    count++;
                }
            }
        }
        return count;
    }
}
