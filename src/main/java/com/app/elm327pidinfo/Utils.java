/*
 * Formats an int as lowercase hex; negative values give the 32-bit two's-complement digits.
 */
package com.app.elm327pidinfo;

public class Utils {
	
	public static String intToHex(int dec) {
		return Integer.toHexString(dec);
	}

}
