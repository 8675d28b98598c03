/*
 * Gives each distinct string, null included, a dense int code 0..size-1 in first-seen order. It
 * uses an open-addressing table with linear probing over the parallel arrays `keys` and `values`,
 * where -1 in `values` marks an empty slot. The table doubles before it passes three-quarters
 * full, so probing always finds a match or a gap. `getInverseMap` turns the codes back into
 * strings, which lets a writer store codes alongside their dictionary.
 */
package com.dornelix.columnstore.internal.column;

import java.util.Arrays;

// special purpose map for string hashed to int
public class StringMapping {
	String[] keys;
	int[] values;
	int size = 0;
	public StringMapping(){
		this(256);
	}
	private StringMapping(int capacity){
		keys = new String[capacity];
		values = new int[capacity];
		Arrays.fill(values,-1);
	}
	public int size(){
		return this.size;
	}
	public boolean contains(String key){
		final int i = findSlot(key);
		if(this.values[i] != -1) return true;
		return false;
	}
	private int findSlot(String key){
		final int length = this.keys.length;
		// Masking with length-1 needs a power-of-two capacity; 256 doubled stays one. Null hashes
		// to 0.
		int offset = (key == null ? 0 : key.hashCode()) & (length-1);
		// look for a match or a gap (the internal table should never be full)
		while(this.values[offset] != -1 && !equals(this.keys[offset],key)){
			if(++offset == length) offset = 0;
		}
		return offset;
	}
	private boolean equals(String o1,String o2){
		if(o1 == null){
			if(o2 == null) return true;
			return false;
		}else{
			return o1.equals(o2);
		}
	}
	/**
	 * Returns false, with no change, for a key already present. At capacity 256 the limit is 192,
	 * so the 193rd key triggers doubling to 512.
	 */
	public boolean add(String key){
		int slot = findSlot(key);
		if(this.values[slot] == -1){
			if(this.size+1 > ((this.keys.length/4)*3)){
				//resize
				String[] oldKeys = this.keys;
				int[] oldValues = this.values;
				final int newSize = oldKeys.length*2;
				this.keys = new String[newSize];
				this.values = new int[newSize];
				Arrays.fill(this.values,-1);
				// rehash all the entries
				for(int i=0;i<oldKeys.length;i++)
					if(oldValues[i] != -1){
						String oldKey = oldKeys[i];
						// Each key is re-probed because slots depend on the new capacity; its code
						// is kept.
						slot = findSlot(oldKey);
						this.keys[slot] = oldKey;
						this.values[slot] = oldValues[i];
					}
				// The slot found before resizing pointed into the old table, so it is looked up
				// again.
				slot = findSlot(key);
			}
			this.keys[slot] = key;
			// The code is the count before insertion, which keeps codes dense.
			this.values[slot] = this.size;
			this.size++;
			return true;
		}else{
			return false;
		}
	}
	/**
	 * An absent key lands on an empty slot and yields -1.
	 */
	public int map(String value){
		final int i = findSlot(value);
		return this.values[i];
	}
	public String[] getInverseMap(){
		String[] ret = new String[this.size];
		for(int i=0;i<this.keys.length;i++){
			int val = this.values[i];
			if(val != -1){
				// Codes index the result directly, so `ret[code]` holds the key for that code.
				ret[val] = this.keys[i];
			}
		}
		return ret;
	}
}
