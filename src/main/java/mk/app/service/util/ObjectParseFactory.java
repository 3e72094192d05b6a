/*
 * Casts the given object to ObjectParser and parses a reference string with it; objects that are
 * not parsers throw ClassCastException.
 */
package mk.app.service.util;

import mk.app.service.data.ObjectParser;

public class ObjectParseFactory {
	public static <T> T make( T o, String ref){
		((ObjectParser) o).parse(ref);
		return o;
	}
	
	public static Object getParsed(Object o, String ref){
		return ((ObjectParser)o).parse(o, ref);
	}
}
