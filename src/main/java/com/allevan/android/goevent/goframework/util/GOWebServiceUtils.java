/*
 * Holds every remote address the app uses as string constants, built from a few base hosts and
 * path fragments. Production or pre-production hosts are picked by Build.isServerProductionMode()
 * during class initialization. Every URL built on them keeps that choice for the life of the
 * process. Many constants are String.format templates whose %d and %s placeholders callers must
 * fill in the order they appear, with an integer for each %d. Each field is declared before any
 * field that concatenates it, which Java requires for these simple-name references.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {

    /*
     * API HOSTS
     */
    private static final String API1_HOST = Build.isServerProductionMode()
            ? "https://api1.vendor.example/"
            : "https://preprod-api1.vendor.example/";

    /**
     * Chosen once when the class initializes. A later change in production mode does not rebuild
     * this host or any URL derived from it.
     */
    private static final String API3_HOST = Build.isServerProductionMode()
            ? "https://api3.vendor.example/" : "https://preprod-api3.vendor.example/";

    /**
     * In non-production the CDN host is the same string as the non-production branch of API1_HOST,
     * so CDN and direct requests reach one server in that mode.
     */
    private static final String CDN_API1_HOST = Build.isServerProductionMode()
            ? "https://cdn-api1.vendor.example/"
            : "https://preprod-api1.vendor.example/";

    /*
     * DATA / IMAGE / FILES URLs
     */
    public static final String OTA_HOST =
            Build.getOtaHost() + "festival/2020/OTA_FOLDER_ID/latest/";

    /**
     * These call Build, so they are not compile-time constants. They are computed at class load
     * rather than inlined into callers.
     */
    public static final String OTA_PATH_FILE_VERSION =
            OTA_HOST + "version";

    /**
     * Template with one integer. For example, String.format(OTA_PATH_FILE_DATA_ZIP_FORMAT, 12)
     * gives OTA_HOST followed by data-v12.zip.
     */
    public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT =
            OTA_HOST + "data-v%d.zip";

    public static final String OTA_PATH_FILE_SCHEDULE_ZIP =
            OTA_HOST + "schedule.zip";

    /**
     * Local file-name template. The regular expression below matches any name it produces, such as
     * schedule_12.sqlite.
     */
    public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT =
            "schedule_%d.sqlite";

    /**
     * This is a regular expression, not a format. The doubled backslash in the Java literal
     * becomes \d+, meaning one or more digits.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE =
            "schedule_\\d+.sqlite";

    public static final String MAP_HOST =
            Build.getOtaHost() + "festival/2020/maps/";

    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT =
            MAP_HOST + "map-%d.zip";

    /**
     * A literal-only constant, so its value is inlined into callers at compile time and they must
     * be recompiled if it changes.
     */
    public static final String S3_IMAGES_BASE =
            "https://images.vendor.example/";

    public static final String S3_IMAGES =
            S3_IMAGES_BASE + "festival-2020/133fff91/";

    public static final String S3_IMAGE_SCHEDULE =
            S3_IMAGES + "mobile/%s.jpg";

    public static final String TEASER_HOST =
            "https://ota.vendor.example/festival/2020/";

    /**
     * Two %s placeholders, filled in the order they appear.
     */
    public static final String USER_STATE_ENDPOINT =
            "https://user-state.vendor.example/%s/states/%s";

    /*
     * PUSH HOSTS / URLs
     */
    public static final String PUSH_BASE_ROOT = Build.isServerProductionMode()
            ? "https://api2.vendor.example/" : "https://preprod-api2.vendor.example/";
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    /*
     * PHOTOS/ALBUM URLs
     */
    private static final String PHOTOS_BASE = API1_HOST + "photos/festival-2020/";

    /**
     * Arguments go int then string. String.format(PICTURE_PATH_GET_ALBUMS, 1, "x") gives
     * PHOTOS_BASE followed by list/lang-1/x/. Passing a String for %d throws
     * IllegalFormatConversionException.
     */
    public static final String PICTURE_PATH_GET_ALBUMS = PHOTOS_BASE + "list/lang-%d/%s/";

    /**
     * Argument order is string, int, string.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES = PHOTOS_BASE
            + "album-%s/pictures/list/lang-%d/%s/";

    public static final String PICTURE_PATH_POST_ALBUM_PICTURE = PHOTOS_BASE
            + "album-%s/pictures/add/%s/";

    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;

    public static final int PICTURE_TITLE_MAX_LENGTH = 200;

    /*
     * VIDEOS URLs
     */
    private static final String VIDEOS_BASE = API1_HOST + "videos/festival-2020/";

    public static final String VIDEOS_PATH_GET_VIDEOS = VIDEOS_BASE + "list/lang-%d/%s/";

    /*
     * NEWS URLs
     */
    public static final String NEWS_BASE = API1_HOST + "news/festival-2020/rss/lang-%d/%s/";

    /*
    * NEWSLETTERS URLs
    */
    private static final String NEWSLETTERS_BASE = API1_HOST + "newsletters/festival-2020/";

    public static final String NEWSLETTER_PATH_ADD_EMAIL = NEWSLETTERS_BASE + "add/%s/";

    /*
     * FORMS URLs
     */
    public static final String FORM_URL = API1_HOST + "forms/%s/form-0/lang-%d/%s/";

    /*
     * TWITTER URLs
     */
    private static final String TWITTER_BASE = API1_HOST + "twitter/festival-2020/list/";

    /**
     * The limit of 30 results is fixed in the path and is not a parameter.
     */
    public static final String TWITTER_USER_TIMELINE = TWITTER_BASE + "userId-%s/limit-30/%s/";

    public static final String TWITTER_SEARCH = TWITTER_BASE + "search-%s/limit-30/%s/";

    /*
     * ACCOUNT HOST / URLs
     */
    private static final String ACCOUNT_BASE = API3_HOST + "account/festival-2020";

    /**
     * ACCOUNT_BASE has no trailing slash, so every path appended to it starts with one.
     */
    public static final String GC_ACCOUNT_LOGIN_BASE = ACCOUNT_BASE+"/user/";

    /**
     * Here %s takes the user id as a string, whereas the music recommender templates below use %d
     * and need an integer.
     */
    public static final String GC_ACCOUNT_FAVORITES_LIST = ACCOUNT_BASE + "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE = ACCOUNT_BASE + "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES = ACCOUNT_BASE + "/user-%s/favorites/friends/";

    /*
     * MUSIC RECOMMENDER URLs
     */

    public static final String MR_BASE_URL = API3_HOST + "musicrecommender/festival-2020";
    public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
    public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    /*
     * FRIEND FINDER URLs
     */

    public static final String FF_BASE_URL = API3_HOST + "friendfinder/festival-2020/user/%s/";
    /**
     * FF_BASE_URL already holds the user placeholder, so these derived templates also take exactly
     * one argument.
     */
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

    /*
     * SPOTIFY API URLs
     */

    private static final String SPOTIFY_BASE = API3_HOST + "spotify/";

    /**
     * The single %s is appended directly after the slash.
     */
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = SPOTIFY_BASE + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = SPOTIFY_BASE + "refresh/%s";

    /*
     * RATING HOST / URLs
     */
    public static final String RATING_UPDATE_URL = API3_HOST + "ratings/festival-2020/";

    /**
     * Built from RATING_UPDATE_URL, so changing that prefix moves this URL too.
     */
    public static final String RATING_ADD_URL = RATING_UPDATE_URL + "add/";

    /*
     * ALERTS URLs
     */

    private static final String ALERTS_BASE = CDN_API1_HOST + "alerts/festival-2020/";

    public static final String ALERT_PATH_GET_LIST = ALERTS_BASE + "list/lang-%d/%s/";

    /**
     * Same argument order as the album-pictures template: alert id as a string, language as an
     * int, then a string.
     */
    public static final String ALERT_PATH_GET_ITEM = ALERTS_BASE + "alert-%s/lang-%d/%s/";
}
