/*
 * Gathers the table and column names for the app's database: Users, Sessions, Tutorials, Apps,
 * StudioDetails and Statistics. Each table's constants sit under its own comment, but many column
 * texts repeat across tables, such as "user_id" in Users, Sessions and Statistics, so the table a
 * constant refers to comes from where it is used, not from its text. Column names are snake_case,
 * while the matching JSON keys are camelCase, for example heightImperial and height_imperial.
 */
package com.elvotor.moonrunapp.database;

public class DatabaseCommonClass {

    // Users table
    public static final String USERS_TABLE = "Users";
    /**
     * SESSION_COLUMN_USER_ID and STATISTICS_COLUMN_USER_ID hold the same text, so all three name a
     * column called user_id in their own table.
     */
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_COACH_TYPE = "coach_type";
    /**
     * The column splits the words as sign_up_date, while the JSON key signupDate does not.
     */
    public static final String COLUMN_SIGN_UP_DATE = "sign_up_date";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IS_NEW = "is_new";
    public static final String COLUMN_IS_REMOVED = "is_removed";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_PASSWORD_HINT = "password_hint";
    public static final String COLUMN_BIRTHDATE = "birthdate";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_HEIGHT_IMPERIAL = "height_imperial";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_WEIGHT_IMPERIAL = "weight_imperial";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_LONGEST_DURATION = "longest_duration";
    public static final String COLUMN_MAX_DISTANCE = "max_distance";
    public static final String COLUMN_MAX_SPEED = "max_speed";
    public static final String COLUMN_MAX_HR = "max_hr";
    /**
     * Statistics reuses these texts through STATISTICS_TOTAL_DISTANCE and
     * STATISTICS_TOTAL_DURATION.
     */
    public static final String COLUMN_TOTAL_DISTANCE = "total_distance";
    public static final String COLUMN_TOTAL_DURATION = "total_duration";
    public static final String COLUMN_IS_SHOW_GRAPH_ENABLED = "is_show_graph_enabled";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_SESSION_EXTERNAL ="session_external";
    public static final String COLUMN_SYSTEM_UNIT="system_unit";
    public static final String COLUMN_IS_TURNS ="is_turns";
    public static final String COLUMN_IS_SPEED ="is_speed";
    public static final String COLUMN_IS_SQUATS ="is_squats";
    public static final String COLUMN_IS_JUMPS ="is_jumps";
    public static final String COLUMN_STEP_LENGTH ="step_length";


    //Sessions table
    public static final String SESSION_TABLE = "Sessions";
    public static final String SESSION_COLUMN_USER_ID = "user_id";
    /**
     * SESSION_COLUMN_DISTANCE and COLUMN_DISTANCE both hold "distance", so either yields the same
     * column name.
     */
    public static final String SESSION_COLUMN_DISTANCE = "distance";
    /**
     * Declared with the Sessions constants, although, like most of them, its name carries no
     * SESSION_ prefix.
     */
    public static final String COLUMN_GHOST_SPEED = "ghost_speed";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_SESSION_LAST_ADDED_AT = "session_last_added_at";
    public static final  String COLUMN_SESSION_COUNTER = "session_counter";
    public static final String COLUMN_DATETIME = "datetime";
    public static final String COLUMN_DISTANCE = "distance";
    /**
     * Same text as STATISTICS_AVERAGE_SPEED, so both tables call this column average_speed.
     */
    public static final String COLUMN_AVERAGE_SPEED = "average_speed";
    public static final String COLUMN_CALORIES = "calories";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_DELTA = "delta";
    public static final String COLUMN_SPEED_ARRAY = "speed_array";
    public static final String COLUMN_HR_ARRAY = "hr_array";

    //Tutorials table
    public static final String TUTORIALS_TABLE = "Tutorials";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URL_IMAGE = "url_image";
    public static final String COLUMN_DESCRIPTION = "description";
    /**
     * The text is tutorial_order, not order: ORDER is an SQL keyword, and a bare column of that
     * name would have to be quoted in every statement.
     */
    public static final String COLUMN_ORDER = "tutorial_order";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_RECOMMENDED = "recommended";

    //Apps table
    public static final String APPS_TABLE = "Apps";
    /**
     * Pairs with the JSON key "shortDescription", which JsonKeys holds under the constant
     * short_description.
     */
    public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
    public static final String COLUMN_FULL_TEXT = "full_text";
    /**
     * Resolves to "name", the same text as COLUMN_NAME in Users.
     */
    public static final String APP_COLUMN_NAME = "name";
    public static final String COLUMN_URL_WEBSITE = "url_website";
    public static final String COLUMN_APK_URL = "apk_url";
    /**
     * Each app store link has its own column, ten in all from tencent_store to huawei_store, so a
     * row carries one link per store.
     */
    public static final String COLUMN_URL_TENCENT_STORE ="tencent_store";
    public static final String COLUMN_URL_XIAOMI_STORE ="xiaomi_store";
    public static final String COLUMN_URL_BAIDU_STORE ="baidu_store";
    public static final String COLUMN_URL_OPPO_STORE="oppo_store";
    public static final String COLUMN_URL_ANZHI_STORE ="anzhi_store";
    public static final String COLUMN_URL_MOBILE_STORE ="mobile_store";
    public static final String COLUMN_URL_VIVO_STORE ="vivo_store";
    public static final String COLUMN_URL_PP_STORE ="pp_store";
    public static final String COLUMN_URL_CHINA_STORE ="china_store";
    public static final String COLUMN_URL_HUAWEI_STORE = "huawei_store";
    public static final String COLUMN_WEB_CONTENT="web_content";
    /**
     * Named apps_order for the same reason as tutorial_order.
     */
    public static final String COLUMN_APPS_ORDER="apps_order";
    /**
     * These are two distinct columns, app_appear_on_app and appear_on_app; picking the wrong
     * constant reads a different column.
     */
    public static final String APP_COLUMN_APPEAR_ON_APP="app_appear_on_app";
    public static final String COLUMN_APPEAR_ON_APP="appear_on_app";
    

    //Studio Details table
    public static final String STUDIO_DETAILS_TABLE = "StudioDetails";
    public static final String COLUMN_STUDIO_ID = "studio_id";
    public static final String COLUMN_STUDIO_NAME = "studio_name";
    public static final String COLUMN_STUDIO_PASSWORD = "studio_password";
    public static final String COLUMN_STUDIO_PHONE = "studio_phone";
    public static final String COLUMN_STUDIO_EMAIL = "studio_email";
    public static final String COLUMN_STUDIO_ADDRESS = "studio_address";
    public static final String COLUMN_STUDIO_CITY = "studio_city";
    public static final String COLUMN_STUDIO_COUNTRY = "studio_country";

    //Statistics table
    public static final String STATISTICS_TABLE = "Statistics";
    public static final String STATISTICS_COLUMN_USER_ID = "user_id";
    public static final String STATISTICS_TYPE = "type";
    public static final String STATISTICS_AVERAGE_SPEED = "average_speed";
    /**
     * type_date pairs with the JSON key typeDate among the JSON constants.
     */
    public static final String STATISTICS_TYPE_DATE = "type_date";
    public static final String STATISTICS_TOTAL_DURATION = "total_duration";
    public static final String STATISTICS_TOTAL_DISTANCE = "total_distance";
    public static final String STATISTICS_LAST_EDITED = "last_edited";
}
