/*
 * Receives a Heap's backing array when attached and after each resize.
 */
package com.sytalin.engine.internal.general;

public interface HeapClient {
    public void setHeap(Object heap);

}
