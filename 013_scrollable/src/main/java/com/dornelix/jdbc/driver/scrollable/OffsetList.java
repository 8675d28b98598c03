/*
 * Appends long values into arrays of chunk length kept in a list, so stored values are never
 * copied as it grows; get finds index x in array x/chunk at slot x%chunk.
 */
package com.dornelix.jdbc.driver.scrollable;

import java.util.ArrayList;
import java.util.List;

/**
 * Growable list of long values, stored in fixed-size chunks.
 */
public class OffsetList
{
	List<long[]> list = new ArrayList<long[]>();
	int chunk = 1000;
	int size = 0;
	
	public OffsetList(int chunk)
	{
		this.chunk = chunk;
	}
	
	public OffsetList()
	{
		this(1000);
	}
	
	public void add(
		long offset)
	{
		// With chunk 1000, the 1001st value arrives with size 1000, so mod is 0 and a new array is
		// started.
		int mod = size % chunk;
		long[] good;
		if(mod == 0)
		{
			good = new long[chunk];
			list.add(good);
		}
		else
		{
			good = list.get(size/chunk);
		}
		good[mod] = offset;
		size++;
	}
	
	public long get(int x)
	{
		return list.get(x/chunk)[x%chunk];
	}
	public int getSize()
	{
		return size;
	}
}
