/*
 * Lists ODBC data source names through a native library that is loaded only on Windows. Each
 * public lookup goes through getAllDSNs, which returns an empty array elsewhere.
 */
package com.dornelix.jdbc.ui.odbc;

import com.dornelix.framework.NativeLoader;
import com.dornelix.general.core.iapi.Platform;

public class ODBC {

	static{
		if(Platform.isWindows()){
			// The native method below works only after this load, which is why getAllDSNs checks
			// the same platform condition.
			NativeLoader.loadPlatformLibrary("com.dornelix.jdbc.ui");
		}
	}
	
	
	public static void printAllDSNs(){
		String[] dsns = getAllDSNs();
		for(String s : dsns){
			System.out.println("DSN: " + s);
		}
	}
	
	/**
	 * The ODBC data source names; none where ODBC is not available (any platform but Windows).
	 */
	public static String[] getAllDSNs(){
		if(!Platform.isWindows())
			return new String[0];
		return nativeGetAllDSNs();
	}
	
	public static String createNewDSN(){
		String[] allDSNs = getAllDSNs();
		if(allDSNs.length==0)
			return null;
		// Returns the last name in the list, so {"A","B"} gives "B", or null when the list is
		// empty.
		return allDSNs[allDSNs.length-1];
	}

	private static native String[] nativeGetAllDSNs();

	public static void main(String[] args) throws Exception {

		System.out.println("DSNs:");
		ODBC.printAllDSNs();
	}

}
