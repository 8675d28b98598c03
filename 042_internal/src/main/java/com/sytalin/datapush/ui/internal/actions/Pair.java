/*
 * Holds two final references; the rename code pairs an item with the name it is given later.
 */
package com.sytalin.datapush.ui.internal.actions;

/**
 * Simple helper for holding two things.
 */
public class Pair<T1, T2>
{
    final T1 item1;
    final T2 item2;

    public Pair(T1 x, T2 y)
    {
	this.item1 = x;
	this.item2 = y;
    }

    public T1 getItem1()
    {
	return item1;
    }

    public T2 getItem2()
    {
	return item2;
    }
}
