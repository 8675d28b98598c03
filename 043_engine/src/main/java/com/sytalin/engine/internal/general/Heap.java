/*
 * Hands out integer slots in one growable array whose element type is fixed at construction; the
 * type may be primitive, since every access goes through java.lang.reflect.Array. Fresh slots come
 * from a rising top counter that starts at 1, and freed slots go on an int stack that alloc drains
 * first, newest first. A HeapClient holds a reference to the backing array and is given the new
 * array each time resize replaces it, so it must not keep an older one.
 */
package com.sytalin.engine.internal.general;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.logging.Logger;

import java.lang.reflect.Array;
import java.util.Arrays;

public class Heap implements SubxPublicCloneable {

    private final static Logger sLogger = Logger.getLogger("com.sytalin.engine.internal.Heap");
    

    public Heap(int inSize, Class<?> inHeapClass, HeapClient inClient, String name) {
        this.heapClass = inHeapClass;
        this.client = inClient;
        this.heap = null;
        this.size = 0;
        this.top = 1;
        this.available = null;
        this.availableTop = 0;
        this.name = name;
        // Runs after client is set, so the client receives the initial array.
        this.resize(inSize);
    }

    @Override
    public Heap clone() {
    	try {
    		Heap heapClone = (Heap) super.clone();
    		
			// The clone drops the client so that its resizes never hand arrays to the original's
			// client; top, size, name and heapClass come over through super.clone.
			heapClone.client = null;
			heapClone.heap = Array.newInstance(heapClass, size);
			System.arraycopy(heap, 0, heapClone.heap, 0, Array.getLength(heap));
			heapClone.available = available == null ? null : Arrays.copyOf(available, available.length);
			return heapClone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
    
    public void setClient(HeapClient inClient) {
        this.client = inClient;
        this.client.setHeap(this.heap);
    }

    public int alloc() {
        if ( this.availableTop == 0 ) {
            if ( this.top == this.size ) {
                // Doubles when top reaches the end: a size of 16 grows to 32, slot 16 is returned
                // and top becomes 17.
                this.resize(2 * this.size);
            }
            return this.top++;
        }
        else {
            int ret = this.available[--this.availableTop];
            // The free stack shrinks to half its length, but not below 32, once it is under half
            // full: length 128 with 63 entries left becomes length 64.
            if ( this.availableTop < (this.available.length / 2) &&
                 this.available.length > 32 ) {
                int[] newAvailable = new int[Math.max((this.available.length / 2), 32)];
                System.arraycopy(this.available, 0, newAvailable, 0, this.availableTop);
                this.available = newAvailable;
            }
            return ret;
        }
    }

    public void free(int index) {
        if ( this.available == null ) {
            this.available = new int[32];
        }
        else if ( this.availableTop == this.available.length ) {
            int[] newAvailable = new int[this.available.length * 2];
            System.arraycopy(this.available, 0, newAvailable, 0, this.available.length);
            this.available = newAvailable;
        }
        // Indices are pushed as given, without range or duplicate checks.
        this.available[this.availableTop++] = index;
    }

    public Object get(int index) {
        return Array.get(this.heap, index);
    }

    public void set(int index, Object value) {
        Array.set(this.heap, index, value);
    }

    protected void resize(int newSize) {
        if ( this.heap == null ) {
            this.heap = Array.newInstance(this.heapClass, newSize);
        }
        else {
            Object newHeap = Array.newInstance(this.heapClass, newSize);
            System.arraycopy(this.heap, 0, newHeap, 0, Array.getLength(this.heap));
            this.heap = newHeap;
        }
        this.size = newSize;
        if ( this.client != null ) {
            this.client.setHeap(this.heap);
        }
    }

    String name;
    Class<?> heapClass;
    Object heap;
    HeapClient client;
    int size;
    int top;
    int[] available;
    int availableTop;

    private static final boolean debug = false;

}
