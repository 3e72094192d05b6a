/*
 * Shared string constants for spacing and punctuation; HTML_NON_BREAK_SPACE is the Unicode
 * no-break space.
 */
package com.lornerex.solution.util;

public class CommonDefine {
	public static final String HTML_NON_BREAK_SPACE = "\u00a0";

	public static final String SPACE = " ";

	public static final String COLON = ":";
	
	public static final String COMMA = ",";
	
	public static final String NEW_LINE = "\n";
}
