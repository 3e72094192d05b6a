/*
 * Groups the string keys used for analytics: event names, event parameters for occurrence time and
 * function name, and user-profile attributes such as age, language, location and phone model.
 */
package mk.app.service.sense;

public interface IAnalysisCollector {
	class Event
	{
		/**
		 * These keys are static but not final, so any code can reassign them.
		 */
		public static String LEAVE_APP = "leave_app";
		public static String SHUTDOWN_APP = "showdown_app";
		public static String USE_FUNCTION = "use_function";
		public static String LEAVE_FUNCTION = "leave_function";
	}
	
	class Param
	{
		public static String OCCUR_TIME = "occur_time";
		public static String FUNCTION_NAME = "function_name";
	}
	
	/**
	 * 用戶資訊
	 *
	 */
	class UserProfile
	{
		public static String AGE = "age";
		public static String FAVORITE_MEDIA = "favorite_media";
		public static String GENDER = "gender";
		public static String LANGUAGE = "language";
		public static String LOCATION = "location";
		public static String USE_WIFI = "use_wifi";
		public static String PHONE_MODEL = "phone_model";
		public static String MEDIA_AMOUNT = "media_amount";
	}
}
