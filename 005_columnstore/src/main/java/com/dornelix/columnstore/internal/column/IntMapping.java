/*
 * Assigns each distinct int a dense index 0, 1, 2, ... in order of first add, using an
 * open-addressed hash table with linear probing over parallel keys and values arrays, where a
 * value of -1 marks an empty slot. map returns the index, or -1 for an absent key, and
 * getInverseMap returns the original int for each index.
 */
package com.dornelix.columnstore.internal.column;

import java.util.Arrays;

public class IntMapping {
  int[] keys;
  int[] values;
  int size = 0;

  public IntMapping() { this(256);}

  /**
   * The length must be a power of two, because findSlot masks the hash with length-1.
   */
  private IntMapping(int powerOfTwoSize) {
    keys = new int[powerOfTwoSize];
    values = new int[powerOfTwoSize];
    Arrays.fill(values, -1);
  }

  public int size() {
    return size;
  }

  public boolean contains(int key) {
    return values[findSlot(key)] != -1;
  }
  
  private int findSlot(int key) {
    int length = keys.length;

    //spread the key bits before masking, then probe linearly
    int hash = key;
    hash += ~(hash << 9);
    hash ^= hash >>> 14;
    hash += (hash << 4);
    hash ^= hash >>> 10;
    hash &= keys.length-1;
    // Probing stops at a matching key or an empty slot; it always ends because add keeps the table
    // at most three quarters full.
    while (values[hash] != -1 && keys[hash] != key) {
      hash++;
      if (hash == length)
        hash = 0;
    }
    return  hash;
  }
  
  public boolean add(int key) {
    int slot = findSlot(key);

    if (values[slot] == -1) { 
      //does not contain
      if (size +1 > (keys.length/4) * 3) {
        //have to restructure array
        int[] oldKeys = keys;
        int[] oldValues = values;

        int newSize = oldKeys.length*2;
        keys = new int[newSize];
        values = new int[newSize];
        Arrays.fill(values, -1); //fill values array so lookup knows where the newly created entries are
        
        for (int i=0; i<oldKeys.length; i++) {
          int oldKey = oldKeys[i];
          int oldValue = oldValues[i];
          if (oldValue != -1) {
            slot = findSlot(oldKey);
            keys[slot] = oldKey;
            values[slot] = oldValue;
          }
        }
        slot=findSlot(key);
      }

      keys[slot] = key;
      values[slot] = size;
      size++;
      return true;
    }
    return false;
  }

  public int map(int value) {
    return values[findSlot(value)];
  }

  public int[] getInverseMap() {
    int[] result = new int[size];

    for (int i=0; i<keys.length; i++) {
      int value = values[i];
      if (value != -1) {
        //this was mapped
        result[value] = keys[i];
      }
    }

    return result;
  }
}
