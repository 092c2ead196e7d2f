package com.app.elm327pidinfo;

public class Utils {
	
	/**
	 * Lowercase with no leading zeros: 10 gives "a", 255 gives "ff", -1 gives "ffffffff".
	 */
	public static String intToHex(int dec) {
		String hex = Integer.toHexString(dec);
		return hex;
	}

}
