package com.sytalin.engine.internal.solver.nonlinear;

/**
* Static class with helpful methods for dealing         
* with one dimensional primitive boolean arrays.
*/
public class BooleanVector {
   
    /**
     * Returns a deep copy of the supplied primitive boolean array.
     * @param vals The array to be copied.
     * @return A deep copy of the supplied primitive boolean array.
     */
    public static boolean[] clone(boolean[] vals) {
        // Null in gives null out rather than an empty array.
        if (vals == null) {
            return null;
        }
        boolean[] data = new boolean[vals.length];
        System.arraycopy(vals, 0, data, 0, vals.length);
        return data;
    }
    
    /**
     * Returns the length of the supplied primitive boolean array.
     * @param vals 
     * @return The length of the supplied primitive boolean array or zero if the
     *         primitive boolean array is null.
     */
    public static int size(boolean[] vals) {
        return (vals == null) ? 0 : vals.length;
    }
   
    /**
     * Resizes the array so that it matches the specified length (size).
     * @param array
     * @param size
     * @return The resized array.
     */
    public static boolean[] resize(boolean[] array, int size) {
        // Contents are not preserved. A size mismatch or a null array gives a new all-false array,
        // so callers must use the returned array. A negative size throws
        // NegativeArraySizeException.
        if ((array != null) && (array.length == size)) { 
            return array; 
        }
        array = new boolean[size];
        return array;
    }
    
    /**
     * Determines if the target primitive boolean arrays are the same.
     * Performs a deep compare.
     * @param a The first primitive boolean array.
     * @param b The second primitive boolean array.
     * @return true if the arrays are the same and false if not.
     */
    public static boolean areEqual(boolean[] a, boolean[] b) {
        // This also covers both arrays being null, which counts as equal.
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
            if (a[index] != b[index]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sets all elements within the supplied primitive boolean array
     * to the supplied value.  
     * @param data The array in which to set all values.
     * @param val The value to be set.
     */
    public static void set(boolean[] data, boolean val) {
        
        if (data == null) {
            return;
        }
        for (int index = 0; index < data.length; index++) {
            data[index] = val;
        }
    }
    
    /**
     * Copies all elements of the source primitive boolean array into the
     * destination primitive boolean array.  Only elements that exist in both
     * arrays are successfully copied.
     * @param a The destination primitive boolean array.
     * @param b The source primitive boolean array.
     */
    public static void set(boolean[] a, boolean[] b) {
        // With lengths 5 and 3, only the first 3 elements of a are overwritten; the rest keep
        // their values.
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        int count = Math.min(a.length, b.length);
        System.arraycopy(b, 0, a, 0, count);
    }
    
    /**
     * Returns the number of occurrences of a target value within a primitive 
     * boolean array.
     * @param array The array to be checked.
     * @param bVal The target value.
     * @return The number of occurrences of the target value within the
     *         specified array.
     */
    public static int countValue(boolean[] array, boolean bVal) {
        
        int count = 0;

        // A null array counts zero occurrences.
        if (array != null) {
            for (boolean item : array) {
                if (item == bVal) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * The "or" operator (|) is applied to all primitive boolean elements 
     * contained in the supplied arrays. The value obtained is then stored in 
     * the first array (overwriting any previous value) at the index where the 
     * two values are applied.
     * @param a The first primitive boolean array source value.
     * @param b The second primitive boolean array source value.
     */
    public static void setOr(boolean[] a, boolean[] b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        // Only the common prefix is combined. For example, a = {false, false, true} with b =
        // {true} gives {true, false, true}.
        int count = Math.min(a.length, b.length);
        for (int index = 0; index < count; index++) {
            a[index] |= b[index];
        }
    }
    
    /**
     * The "and" operator (&) is applied to all primitive boolean elements 
     * contained in the supplied arrays. The value obtained is then stored in 
     * the first array at the index where the two values are applied.
     * @param a The first primitive boolean array source value.
     * @param b The second primitive boolean array source value.
     */
    public static void setAnd(boolean[] a, boolean[] b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        // Follows the same prefix rule as setOr. Elements of a beyond b's length are left
        // unchanged, not cleared.
        int count = Math.min(a.length, b.length);
        for (int index = 0; index < count; index++) {
            a[index] &= b[index];
        }
    }
}
