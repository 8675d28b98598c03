/*
 * Prints a start message and, on stop, the milliseconds elapsed since the last start call, to
 * standard output.
 */
package com.dornelix.columnstore.internal;

public class Timer
{
	String message;
	long start = 0;

	public void start(String message)
	{
		this.message = message;
		System.out.println("Beginning "+message+"...");
		start = System.currentTimeMillis();
	}

	public void stop()
	{
		long stop = System.currentTimeMillis();
		System.out.println("Ending "+message+" : "+(stop-start)+" ms");
	}
}
