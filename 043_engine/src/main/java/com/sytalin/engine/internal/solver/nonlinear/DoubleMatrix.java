package com.sytalin.engine.internal.solver.nonlinear;

/**
* Static class with helpful methods for dealing         
* with two dimensional primitive double arrays.
*/
public class DoubleMatrix {
   
    /**
     * Returns a deep copy of the supplied array.
     * @param vals
     * @return An array that is a deep copy of the supplied array.
     */
    public static double[][] clone(double[][] vals) {
        if (vals == null) {
            return null;
        }
        // Returning early avoids reading vals[0] from an empty matrix.
        if (vals.length == 0) {
            return new double[0][0];
        }
        // Every row is sized by row 0. A shorter later row throws ArrayIndexOutOfBoundsException
        // and a longer one is truncated. The same rectangular assumption holds throughout this
        // class.
        double[][] data = new double[vals.length][vals[0].length];
        for (int row = 0; row < data.length; row++) {
            for (int col = 0; col < data[0].length; col++) {
                data[row][col] = vals[row][col];
            }
        }
        return data;
    }
    
    /**
     * Copies elements from the source array into the target one.
     * @param data primitive double array to set
     * @param val primitive double source array
     */
    public static void set(double[][] data, double[][] val) {

        if (data == null) {
            return;
        }
        if (val == null) {
            return;
        }
        if (data.length != val.length) {
            return;
        }
        // Checked before data[0] is read. Row counts already match, so both matrices are non-empty
        // past this point. Only the column counts of row 0 are compared.
        if (val.length == 0) {
            return;
        }
        if (data[0].length != val[0].length) {
            return;
        }
        for (int index1 = 0; index1 < data.length; index1++) {
            for (int index2 = 0; index2 < data[0].length; index2++) {
                data[index1][index2] = val[index1][index2];
            }
        }
    }
    
    /**
     * Sets all elements of the array with a value.
     * @param data The array.
     * @param val The primitive double value.
     */
    public static void set(double[][] data, double val) {

        if (data == null) {
            return;
        }
        // Guards the read of data[0] in the loop below.
        if (data.length == 0) {
            return;
        }
        for (int index1 = 0; index1 < data.length; index1++) {
            for (int index2 = 0; index2 < data[0].length; index2++) {
                data[index1][index2] = val;
            }
        }
    }

    /**
     * Sets all elements of a row within a primitive double matrix 
     * with values contained in a primitive double array.
     * @param data The primitive double matrix
     * @param rowIndex The row to set.
     * @param val The array containing the values to be set.
     * @return true if elements were set from source array
     * to destination array and false otherwise.
     */
    public static boolean setRow(double[][] data, int rowIndex, double[] val) {
        if (data == null) {
            return false;
        }
        if (rowIndex < 0) {
            return false;
        }
        if (rowIndex >= data.length) {
            return false;
        }
        if (val == null) {
            return false;
        }
        // A shorter val fills only the start of the row; later columns keep their old values.
        if (val.length > data[0].length) {
            return false;
        }
        for (int index = 0; index < val.length; index++) {
            data[rowIndex][index] = val[index];
        }
        return true;
    }
    
    /**
     * Sets all elements from a specified row of a primitive double matrix 
     * to a supplied value.
     * @param data The primitive double matrix.
     * @param rowIndex The row to be set
     * @param val The specified value.
     * @return true if the specified value was set successfully for all
     * elements of the row and false otherwise.
     */
    public static boolean setRow(double[][] data, int rowIndex, double val) {
        
        if (data == null) {
            return false;
        }
        if (rowIndex < 0) {
            return false;
        }
        if (rowIndex >= data.length) {
            return false;
        }
        for (int index = 0; index < data[0].length; index++) {
            data[rowIndex][index] = val;
        }
        return true;
    }
    
    /**
     * Sets a sequence of elements within a the specified
     * row of a primitive double 2D array with a sequence of 
     * elements within an array of primitive doubles.
     * @param data The primitive double 2D array.
     * @param rowIndex The row within set.
     * @param offset offset within the row in destination array
     * @param val The array containing the values to set into the primitive 
     *            double 2D array.
     * @return true if the supplied array of primitive doubles was set
     * successfully into specified row and offset of the matrix and false
     * otherwise.
     */
    public static boolean setRow(double[][] data, int rowIndex, int offset, double[] val) {
        
        if (data == null) {
            return false;
        }
        if (rowIndex < 0) {
            return false;
        }
        if (rowIndex >= data.length) {
            return false;
        }
        if (val == null) {
            return false;
        }
        // For example, with 5 columns an offset of 3 accepts at most 2 values.
        if (offset + val.length > data[0].length) {
            return false;
        }
        for (int index = 0; index < val.length; index++) {
            data[rowIndex][index + offset] = val[index];
        }
        return true;
    }

    /**
     * Re-sizes the array by creating new array of the specified size.
     * @param array to be resized.
     * @param size New size of the array.
     * @return resized array.
     */
    public static double[][] resize(double[][] array, int size) {
        // The zero-size test comes first so that array[0] is never read from an empty matrix. A
        // mismatch gives a new zero-filled square matrix, and the old contents are lost.
        if ((array != null) && (array.length == size) && (size == 0)) { 
            return array; 
        }
        if ((array != null) && (array.length == size) && (array[0].length == size)) { 
            return array; 
        }
        array = new double[size][size];
        return array;
    }
    
    /**
     * Re-sizes the array by creating new array of the specified size.
     * @param array to be resized.
     * @param rows New number of rows.
     * @param columns New number of columns.
     * @return resized array.
     */
    public static double[][] resize(double[][] array, int rows, int columns) {
        // Works like the square version: zero rows skips the column check, and any mismatch gives
        // a new zero-filled array.
        if ((array != null) && (array.length == rows) && (rows == 0)) { 
            return array; 
        }
        if ((array != null) && (array.length == rows) && (array[0].length == columns)) { 
            return array; 
        }
        array = new double[rows][columns];
        return array;
    }

    /**
     * Scales all elements within the primitive double matrix 
     * by a specified scaling factor.
     * @param array The primitive double matrix.
     * @param gain The specified scaling factor.
     * @return true if the operation is successful and false otherwise.
     */
    public static boolean scale(double[][] array, double gain) {
        
        if (array == null) {
            return false;
        }
        // An empty matrix skips the loop, so row 0 is never read, and the method still returns
        // true.
        for (int row = 0; row < array.length; row++) {
            for (int index = 0; index < array[0].length; index++) {
                array[row][index] *= gain;
            }
        }
        return true;
    }
    
    /**
     * Scales all elements associated with a specified row in a primitive double 2D array,
     * by a specified scaling factor.
     * @param array The primitive array containing the row to be scaled.
     * @param row The row to be scaled.
     * @param gain The specified scaling factor.
     * @return true if the operation is successful and false otherwise.
     */
    public static boolean scaleRow(double[][] array, int row, double gain) {
        
        if (array == null) {
            return false;
        }
        if (row < 0) {
            return false;
        }
        if (row >= array.length) {
            return false;
        }
        // The row bounds check above ensures the array is non-empty before array[0] is read.
        for (int index = 0; index < array[0].length; index++) {
            array[row][index] *= gain;
        }
        return true;
    }
    
    /**
     * Subtracts all elements within a specified row within a primitive double 2d
     * array,by a corresponding set of elements within a primitive double array.
     * @param array The array containing the row from which elements
     *              will be subtracted from.
     * @param row The target row.
     * @param data The data to subtract
     * @return true if the operation is successful and false otherwise.
     */
    public static boolean subtractFromRow(double[][] array, int row, double[] data) {
        
        if (array == null) {
            return false;
        }
        if (row < 0) {
            return false;
        }
        if (row >= array.length) {
            return false;
        }
        if (data == null) {
            return false;
        }
        // Unlike setRow, the length must match the column count exactly.
        if (data.length != array[0].length) {
            return false;
        }
        for (int index = 0; index < data.length; index++) {
            array[row][index] -= data[index];
        }
        return true;
    }
    
    /**
     * Returns a deep copy of all elements contained within a 
     * specified row as a primitive double array.
     * @param array The source primitive double matrix from which
     *              elements will be copied.
     * @param row a specific row within the source array
     * @return a deep copy of all the elements contained within specified row or
     *         null if the specified array is null or row does not exist.
     */
    public static double[] cloneRow(double[][] array, int row) {
        
        if (array == null) {
            return null;
        }
        if (row < 0) {
            return null;
        }
        if (row >= array.length) {
            return null;
        }
        // The copy's length is the column count of row 0.
        double[] data = new double[array[0].length];
        for (int index = 0; index < data.length; index++) {
            data[index] = array[row][index];
        }
        return data;
    }
    
    /**
     * Returns a deep copy of all elements contained within a 
     * specified column as a primitive array of doubles.
     * @param array The source primitive double matrix from which
     *              elements will be copied.
     * @param column The target column.
     * @return a deep copy of all the elements contained within specified column or
     *         null if the specified array is null or column does not exist.
     */
    public static double[] cloneColumn(double[][] array, int column) {
        
        if (array == null) {
            return null;
        }
        // Checked before array[0] is read for the column bound.
        if (array.length == 0) {
            return null;
        }
        if (column < 0) {
            return null;
        }
        if (column >= array[0].length) {
            return null;
        }
        double[] data = new double[array.length];
        for (int index = 0; index < data.length; index++) {
            data[index] = array[index][column];
        }
        return data;
    }
    
    /**
     * Finds the index of the diagonal element with the largest absolute value
     * in a primitive double 2D matrix.  Diagonal positions whose row or column
     * is flagged in the supplied ignore arrays are skipped.  This is the
     * partial pivoting part of the process.
     * @param array The array to search.
     * @param index At the end of the search the index will be set to the 
     *        index location of the largest value, or -1 if none was found.
     * @param ignoreRows array of boolean rows to ignore
     * @param ignoreColumns array of boolean columns to ignore
     * @return true if the largest index was found and false otherwise.
     */
    public static boolean findBigElement(double[][] array, ObjectReference<Integer> index, boolean[] ignoreRows, boolean[] ignoreColumns) {
        
        // Set before any return, so index must be non-null, and it reads -1 whenever false is
        // returned.
        index.setObject(-1);
        
        if (array == null) {
            return false;
        }
        if (array.length == 0) {
            return false;
        }
        boolean done = false;

        double val = 0;
        int rowCount = array.length;
        int columnCount = array[0].length;
        // Only diagonal entries up to min(rows, columns) are candidates. ignoreRows and
        // ignoreColumns must each be at least that long.
        for (int nCol = 0; nCol < columnCount; nCol++) {
            if (nCol < rowCount) {
                // The comparison is strict and starts from 0, so zero diagonals are never chosen
                // and ties keep the first. For example, diagonal {2, -5, 5} gives index 1.
                if (!ignoreRows[nCol] && !ignoreColumns[nCol] && (Math.abs(array[nCol][nCol]) > val)) {
                    val = Math.abs(array[nCol][nCol]);
                    index.setObject(nCol);
                    done = true;
                }
            }
        } 
        return done;
     }
}
