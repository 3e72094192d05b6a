/*
 * Declares column-name constants for three tables: traced events, knowledge patterns and areas.
 * Each nested class implements BaseColumns for the standard id column. BasicDataScheme.AppGeneric
 * extends this class, so these nested classes can also be reached through that name.
 */
package mk.app.service.data;

import android.provider.BaseColumns;

public class SystemGeneral {
    public final static class TraceEvent implements BaseColumns{
        /**
         * DATE and YEAR are separate columns, so rows can be grouped by year without parsing the
         * date.
         */
        public static final String DATE = "date";

        public static final String YEAR = "year";

        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";

        public static final String CAUSE_ACTION = "cause_action";
        public static final String EVENT_VALUES = "event_values";

        public static final String TYPE = "type";
        public static final String OCCURRENCE_TIME = "occurrence_time";

		/*
	Collection count along with the period
	 */
        public static final String COUNT = "count";

        public static final String SOURCE = "source";
        public static final String CREATED_TIME = "created_time";

        /**
         * These names carry an event_ prefix, so they differ from the plain longitude and latitude
         * names used by BasicDataScheme.StoreInfo.
         */
        public static final String GEO_LONGITUDE = "event_geo_longitude";
        public static final String GEO_LATITUDE = "event_geo_latitude";
    }

    public final static class KnowledgePattern implements BaseColumns{
        /**
         * This redeclares BaseColumns._ID with the same "_id" value, and it hides the inherited
         * constant inside this class.
         */
        public static final String _ID = "_id";
        public static final String KNOWLEDGE_TYPE_ID = "knowledge_type_id";
        public static final String KNOWLEDGE_ACTION = "knowledge_action";
        public static final String ASSOCIATED_KNOWLEDGE = "associated_knowledge";
        public static final String KNOWLEDGE_VALUES = "knowledge_values";

		/*
        Date:	WEEKDAY(MONDAY, etc), using value from Calendar
		 */
        public static final String DAY_OF_WEEK = "day_of_week";
        /**
         * Pairs with DAY_OF_WEEK, so a pattern can be keyed by weekday and hour.
         */
        public static final String HOUR_OF_DAY = "hour_of_day";
        public static final String CREATED_TIME = "created_time";
    }

    public final static class AreaColumn implements BaseColumns{
        public static final String _ID = "_id";

        public static final String AREA_ID = "area_id";
        public static final String AREA_NAME = "name";

        public static final String DISTANCE = "distance";

        public static final String CHECK_FREQUENCY = "check_frequency";
    }
}
