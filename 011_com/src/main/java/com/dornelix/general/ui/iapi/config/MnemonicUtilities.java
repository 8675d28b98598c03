/*
 * Converts between labels that mark their mnemonic with '&' and a plain label plus an upper-cased
 * character code, where -1 means no mnemonic.
 */
package com.dornelix.general.ui.iapi.config;

public class MnemonicUtilities {
	
	public static int stripMnemonic(StringBuffer label) {
		int mnemonic = -1;
		for (int i=0;i<label.length()-1;i++) {
			if (label.charAt(i) == '&') {
				mnemonic = Character.toUpperCase(label.charAt(i+1));
				label.deleteCharAt(i);
				break;
			}
		}
		return mnemonic;
	}
	
	public static String mergeMnemonic(String name,int mnemonic){
		if (mnemonic < 0)
			return name; // no associated mnemonic, return original string

		char lower = (char)mnemonic;
		StringBuffer buffer = new StringBuffer(name);

		// The '&' goes before the first character that matches case-insensitively: "File" with 'F'
		// gives "&File".
		for (int ct=0, end=buffer.length(); ct < end; ct++) {
			if (Character.toUpperCase(buffer.charAt(ct)) == lower) {
				buffer.insert(ct,'&');
				break;
			}
		}

		return buffer.toString();
	}
}
