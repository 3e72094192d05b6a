/*
 * Null-safe string checks and cleanup, such as isAvailable guarding the url in downloadAsBitmap.
 */
package mk.app.service.util;

public class StringHelper {

    public static String getEmptyIfNull(String str) {
        return (str == null) ? "" : str;
    }
    
    public static boolean isAvailable(String str) {
        return isStringAvailable(str);
    }
    
    public static boolean isStringAvailable(String str) {
        return (str != null && str.length() >= 1);
    }

    public static boolean isArrayAvailable(String[] strArray) {
        return (strArray != null && strArray.length >= 1);
    }

    public static boolean isValidEmail(String email) {
        // Checks only that '@' and '.' each appear past the first character, in either order, so
        // "a.b@c" passes.
        return isStringAvailable(email) && email.indexOf("@") > 0 && email.indexOf(".") > 0;
    }
    
    public static String purgeEmptyChar(String expression){
    	if(!isAvailable(expression))
    		return "";
    	
        // Removes only space characters; tabs and other whitespace stay.
        return expression.replace(" ", "");
    }
    
}
