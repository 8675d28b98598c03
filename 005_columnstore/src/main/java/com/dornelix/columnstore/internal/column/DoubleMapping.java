/*
 * Maps doubles, keyed by their bit patterns, to dense int codes 0..size-1 in order of first
 * insertion, using an open-addressing table with linear probing. getInverseMap turns the codes
 * back into the values.
 */
package com.dornelix.columnstore.internal.column;

import java.util.Arrays;

public class DoubleMapping {

  double[] keys;
  /**
   * A -1 marks an empty slot. Both arrays keep a power-of-two length, which findSlot's mask relies
   * on.
   */
  int[] values;
  int size = 0;
  
  public DoubleMapping() {
    this(256);
  }
  
  private DoubleMapping(int size) {
    this.keys = new double[size];
    this.values = new int[size];
    Arrays.fill(values, -1);
  }
  
  public int size() {
    return size;
  }
  
  public boolean contains(double key) {
    return values[findSlot(key)] != -1;
  }
  
  private int findSlot(double key) {
    int len = keys.length;
    long bits = Double.doubleToLongBits(key);
    // Folds the 64 bits into 32 and masks them to the table length. Probing wraps to 0 at the end.
    int slot = ((int)(bits^(bits>>>32))&(len-1));
    while ( values[slot] != -1 && Double.doubleToLongBits(keys[slot]) != bits )
      slot = (slot+1 == len) ? 0 : slot+1;
    return slot;
  }
  
  public boolean add(double key) {
    int slot = findSlot(key);
    if ( values[slot] == -1 ) {
      // Expand the table as needed.
      if ( size + 1 > keys.length/4*3 ) {
        double[] oldKeys = keys;
        int[] oldValues = values;
        // This local size shadows the field only inside the block, so the code counter is not
        // changed.
        int size = keys.length*2;
        keys = new double[size];
        values = new int[size];
        Arrays.fill(values, -1);
        
        for ( int ix = 0; ix < oldKeys.length; ix++ ) {
          double oldKey = oldKeys[ix];
          int oldValue = oldValues[ix];
          if ( oldValue != -1 ) {
            slot = findSlot(oldKey);
            keys[slot] = oldKey;
            values[slot] = oldValue;
          }
        }
        
        slot = findSlot(key);
      }
      
      keys[slot] = key;
      values[slot] = size++;
      return true;
    }
    else
      return false;
  }
  
  public int map(double value) {
    // Returns -1 for a key that was never added.
    return values[findSlot(value)];
  }
  
  public double[] getInverseMap() {
    double[] result = new double[size];
    for ( int ix = 0; ix < keys.length; ix++ ) {
      int value = values[ix];
      if ( value != -1 )
        result[value] = keys[ix];
    }
    return result;
  }
}
