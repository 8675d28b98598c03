package com.sytalin.ui.internal;

/**
 * An agent that runs in a JVM, independent from its spawning JVM
 * and starts a different JVM with a specified command.
 * 
 */
public class Restarter {
	
	/**
	 * Pause in milliseconds before the command runs (2000 ms = 2 s).
	 */
	public static final long DELAY = 2000L; 
	
	public static void main( String[] args ) {
		try {
			// wait before launching the command
			Thread.sleep( DELAY );
		    
			// args[0] is the program and the rest are its arguments, exactly as passed to main.
			Runtime.getRuntime().exec(args);
		}
		catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}
}
