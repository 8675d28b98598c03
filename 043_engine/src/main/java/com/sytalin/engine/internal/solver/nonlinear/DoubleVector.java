package com.sytalin.engine.internal.solver.nonlinear;

/**
* Static class with helpful methods for dealing         
* with one dimensional primitive double arrays.
*/
public class DoubleVector {
   
    /**
     * Returns a deep copy of the supplied array.
     * @param vals
     * @return A deep copy of the supplied array.
     */
    public static double[] clone(double[] vals) {
        // Null stays null rather than becoming an empty array.
        if (vals == null) {
            return null;
        }
        double[] data = new double[vals.length];
        System.arraycopy(vals, 0, data, 0, vals.length);
        return data;
    }
    
    /**
     * @param vals primitive double array.
     * @return length of the array, or zero if the array is null.
     */
    public static int size(double[] vals) {
        return (vals == null) ? 0 : vals.length;
    }
   
    /**
     * Re-sizes the array by creating new array of 
     * specified size.
     * @param array to be resized.
     * @param size New size of the array.
     * @return resized array.
     */
    public static double[] resize(double[] array, int size) {
        // A new array is zero-filled and drops the old contents, so callers must use the returned
        // reference.
        if ((array != null) && (array.length == size)) { 
            return array; 
        }
        array = new double[size];
        return array;
    }
    
    /**
     * Determines if two arrays are the same. Performs a deep compare.
     * @param a primitive double array.
     * @param b primitive double array.
     * @return true if the arrays are the same and false if not.
     */
    public static boolean areEqual(double[] a, double[] b) {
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
        // Uses ==, so a NaN element makes arrays unequal unless they are the same object, while
        // 0.0 and -0.0 compare equal.
        for (int index = 0; index < a.length; index++) {
            if (a[index] != b[index]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sets all elements.
     * @param data primitive double array to set
     * @param val primitive double value to be set
     */
    public static void set(double[] data, double val) {
        if (data == null) {
            return;
        }
        for (int index = 0; index < data.length; index++) {
            data[index] = val;
        }
    }
    
    /**
     * Copies elements from the source array into the target one.
     * @param a primitive double destination array to set
     * @param b primitive double source array
     */
    public static void set(double[] a, double[] b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        // Only the shorter length is copied; extra destination elements keep their values.
        System.arraycopy(b, 0, a, 0, Math.min(a.length, b.length));
    }
    
    /**
     * Returns the number of occurrences of a primitive double 
     * value within the array.
     * @param array primitive double array.
     * @param bVal A primitive double value to find.
     * @return the number of occurrences of a primitive double 
     * value within the array.
     */
    public static int countValue(double[] array, double bVal) {
        
        int count = 0;

        if (array != null) {
            for (double item : array) {
                // Uses an exact == match, so counting NaN always gives 0.
                if (item == bVal) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Adds corresponding elements within two arrays and returns
     * the result as a new array.
     * @param a the first array of primitive doubles
     * @param b the second array of primitive doubles
     * @return the addition result as a new array.
     */
    public static double[] add(double[] a, double[] b) {
        if (a == null) {
            return null;
        }
        if (b == null) {
            return null;
        }
        // The result has the shorter length: {1, 2, 3} + {10, 20} gives {11, 22}. Subtract,
        // multiply and divide follow the same rule.
        int count = Math.min(a.length, b.length);
        double[] data = new double[count];
        for (int index = 0; index < count; index++) {
            data[index] = a[index] + b[index];
        }
        return data;
    }
    
    /**
     * Subtracts corresponding elements within two arrays and 
     * returns the result as a new array.
     * @param a the first array of primitive doubles
     * @param b the second array of primitive doubles
     * @return the subtraction result as a new array.
     */
    public static double[] subtract(double[] a, double[] b) {
        if (a == null) {
            return null;
        }
        if (b == null) {
            return null;
        }
        int count = Math.min(a.length, b.length);
        double[] data = new double[count];
        for (int index = 0; index < count; index++) {
            data[index] = a[index] - b[index];
        }
        return data;
    }
    
    /**
     * Returns the scalar product (dot product) of two primitive double arrays.
     * @param a The first primitive double array.
     * @param b The second primitive double array.
     * @return the scalar product of the two arrays.
     */
    public static double scalarProduct(double[] a, double[] b) {
        // Null input yields NaN instead of 0, so a missing vector propagates through later
        // arithmetic. By contrast, sum() returns 0 for null.
        if (a == null) {
            return Double.NaN;
        }
        if (b == null) {
            return Double.NaN;
        }
        // Mismatched lengths use the shorter one; extra elements are ignored.
        int count = Math.min(a.length, b.length);
        double sum = 0;
        for (int index = 0; index < count; index++) {
            sum += (a[index] * b[index]);
        }
        return sum;
    }
    
    /**
     * Returns the scalar product of a section of the specified primitive
     * double array with itself.
     * @param a a primitive double array.
     * @param offset offset within array
     * @param count number of elements from offset
     * @return the scalar product of the array section.
     */
    public static double scalarProduct(double[] a, int offset, int count) {
        if (a == null) {
            return Double.NaN;
        }
        if (offset < 0) {
            return Double.NaN;
        }
        if (count < 0) {
            return Double.NaN;
        }
        // Rejects slices that run past the end. A count of 0 returns 0. For example, {1, 2, 3, 4}
        // with offset 1 and count 2 gives 4 + 9 = 13.
        if (offset + count > a.length) {
            return Double.NaN;
        }
        double sum = 0;
        for (int index = 0; index < count; index++) {
            sum += (a[index + offset] * a[index + offset]);
        }
        return sum;
    }
    
    /**
     * Multiplies corresponding elements within two arrays and returns
     * the result as a new array.
     * @param a primitive double array 
     * @param b primitive double array
     * @return the multiplication result as a new array.
     */
    public static double[] multiply(double[] a, double[] b) {
        if (a == null) {
            return null;
        }
        if (b == null) {
            return null;
        }
        int count = Math.min(a.length, b.length);
        double[] data = new double[count];
        for (int index = 0; index < count; index++) {
            data[index] = a[index] * b[index];
        }
        return data;
    }
    
    /**
     * Divides corresponding elements within two arrays and returns
     * the result as a new array.
     * @param a primitive double array 
     * @param b primitive double array
     * @return the division result as a new array.
     */
    public static double[] divide(double[] a, double[] b) {
        if (a == null) {
            return null;
        }
        if (b == null) {
            return null;
        }
        int count = Math.min(a.length, b.length);
        double[] data = new double[count];
        for (int index = 0; index < count; index++) {
            // Division follows IEEE rules: a zero divisor gives Infinity or NaN, never an
            // exception.
            data[index] = a[index] / b[index];
        }
        return data;
    }

    /**
     * Returns the sum of all elements within the specified array.
     * @param array primitive double array
     * @return the sum of all elements within the specified array.
     */
    public static double sum(double[] array) {
        
        // Null sums to 0, not NaN, unlike scalarProduct.
        if (array == null) {
            return 0;
        }
        double sum = 0;
        for (double item : array) {
            sum += item;
        }
        return sum;
    }

    /**
     * Scales all elements within the array by a scalar.
     * @param array primitive double array
     * @param gain factor to scale, multiply
     * @return true if the scale operation was successful and false otherwise.
     */
    public static boolean scale(double[] array, double gain) {
        if (array == null) {
            return false;
        }
        // An empty array still returns true; only null yields false.
        for (int index = 0; index < array.length; index++) {
            array[index] *= gain;
        }
        return true;
    }
   
    /**
     * Scales each element in the source array by the value in 
     * the corresponding element in the gain array.
     * @param array primitive double source
     * @param gain primitive double array gain factor to scale
     * @return true if the scale operation was successful and false otherwise.
     */
    public static boolean scale(double[] array, double[] gain) {
        if (array == null) {
            return false;
        }
        if (gain == null) {
            return false;
        }
        // Scales elementwise over the shorter length, so entries of array past gain's length stay
        // unscaled.
        int count = Math.min(array.length, gain.length);
        for (int index = 0; index < count; index++) {
            array[index] *= gain[index];
        }
        return true;
    }
  
    /**
     * Adds a constant to each value in the source array.
     * @param array primitive double source array 
     * @param offsetValue value to add to each element
     * @return true if the offset operation was successful and false otherwise.
     */
    public static boolean offset(double[] array, double offsetValue) {
        if (array == null) {
            return false;
        }
        for (int index = 0; index < array.length; index++) {
            array[index] += offsetValue;
        }
        return true;
    }
    
    /**
     * Adds corresponding offsets in one array to the values in another array.
     * @param array primitive double array 
     * @param offsets primitive double array to be added elementwise
     * @return true if the offset operation was successful and false otherwise.
     */
    public static boolean offset(double[] array, double[] offsets) {
        if (array == null) {
            return false;
        }
        if (offsets == null) {
            return false;
        }
        // Follows the same prefix rule, so entries beyond the length of offsets are left
        // unchanged.
        int count = Math.min(array.length, offsets.length);
        for (int index = 0; index < count; index++) {
            array[index] += offsets[index];
        }
        return true;
    }
}
