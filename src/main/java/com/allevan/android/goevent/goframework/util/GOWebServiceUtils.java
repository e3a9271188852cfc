/*
 * Assembles the URL strings and file name patterns used to reach the app's servers. Apart from
 * USER_STATE_ENDPOINT, every URL starts from a root that picks a production or preproduction host
 * through Build.isServerProductionMode(), followed by fixed segments. Most contain String.format
 * placeholders, %d for ints and %s for strings, which callers fill in the order they appear.
 * Because a method call is involved, the URL fields are not compile-time constants: they are
 * computed once when the class initializes and keep that mode for the life of the process.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {


    //For images
    public static final int PICTURE_TITLE_MAX_LENGTH = 200;
    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;

    /**
     * A regular expression; the doubled backslash yields \d+, so schedule_12.sqlite matches, and
     * formatting the pattern below with 12 gives exactly that name.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
    public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT = "schedule_%d.sqlite";

    // S3
    private static final String s3Root = Build.isServerProductionMode() ? "https://goevent.s3.amazonaws.com/" : "https://preprod-goevent.s3.amazonaws.com/";
    /**
     * Static fields initialize in textual order and cannot refer forward by simple name, so each
     * root must stay above the fields built from it.
     */
    private static final String eventRoot = s3Root + "acme-event/2019/";

    public static final String OTA_HOST = eventRoot + "YOUR_ACCOUNT_KEY" + "/latest/";

    public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
    public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
    /**
     * One %d; version 3 gives data-v3.zip under OTA_HOST.
     */
    public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";

    public static final String TEASER_HOST = eventRoot;

    public static final String MAP_HOST = eventRoot + "maps/";
    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";

    // Push

    public static final String PUSH_BASE_ROOT = Build.isServerProductionMode() ? "https://api2.vendor.example/" : "https://preprod-api2.vendor.example/";
    /**
     * PUSH_API_BASE_PATH ends in a slash, so the register and unregister file names append
     * directly.
     */
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";

    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    // API1

    private static final String api1Root = Build.isServerProductionMode() ? "https://api1.vendor.example/" : "https://preprod-api1.vendor.example/";

    // Photos
    private static final String photosBase = api1Root + "photos/" + "acme-event-2019" + "/";
    public static final String PICTURE_PATH_GET_ALBUMS = photosBase + "list/lang-%d/%s/";
    /**
     * Argument order is %s, %d, %s: the album segment, the language number, then the last segment;
     * passing a String for %d throws IllegalFormatConversionException.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES = photosBase + "album-%s/pictures/list/lang-%d/%s/";
    public static final String PICTURE_PATH_POST_ALBUM_PICTURE = photosBase + "album-%s/pictures/add/%s/";

    // Videos
    private static final String videosBase = api1Root + "videos/" + "acme-event-2019" + "/";
    public static final String VIDEOS_PATH_GET_VIDEOS = videosBase + "list/lang-%d/%s/";

    // Newsletter
    private static final String newsletterBase = api1Root + "newsletters/" + "acme-event-2019" + "/";
    public static final String NEWSLETTER_PATH_ADD_EMAIL = newsletterBase + "add/%s/";

    // News base
    public static final String NEWS_BASE = api1Root + "news/" + "acme-event-2019" + "/rss/lang-%d/%s/";

    // Form base
    public static final String FORM_URL = api1Root + "forms/%s/form-0/lang-%d/%s/";

    private static final String twitterBase = api1Root + "twitter/" + "acme-event-2019" + "/list/";

    /**
     * Both Twitter paths fix the limit at 30 and take two %s values each.
     */
    public static final String TWITTER_USER_TIMELINE = twitterBase + "userId-%s/limit-30/%s/";
    public static final String TWITTER_SEARCH = twitterBase + "search-%s/limit-30/%s/";

    // API3

    private static final String api3Root = Build.isServerProductionMode() ? "https://api3.vendor.example/" : "https://preprod-api3.vendor.example/";

    // Accounts

    private static final String accountBase = api3Root + "account/" + "acme-event-2019";
    // Login
    public static final String GC_ACCOUNT_LOGIN_BASE = accountBase + "/user/";

    // Favorites
    public static final String GC_ACCOUNT_FAVORITES_LIST = accountBase + "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE = accountBase + "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES = accountBase + "/user-%s/favorites/friends/";

    // Music recommender
    public static final String MR_BASE_URL = api3Root + "musicrecommender/" + "acme-event-2019";
    // Get likes
    public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
    // Get recommendations for user
    public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
    // Get recommendations for likes list
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    // Friend finder
    public static final String FF_BASE_URL = api3Root + "friendfinder/" + "acme-event-2019" + "/user/%s/";
    /**
     * FF_BASE_URL already holds a %s, so each of these two paths needs one argument for its user
     * segment.
     */
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";


    private static final String spotifyBase = api3Root + "spotify/";
    /**
     * No trailing slash here, unlike most paths; the single %s ends the URL.
     */
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyBase + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyBase + "refresh/%s";

    public static final String RATING_UPDATE_URL = api3Root + "ratings/" + "acme-event-2019" + "/";
    /**
     * RATING_UPDATE_URL doubles as the prefix of the add path.
     */
    public static final String RATING_ADD_URL = RATING_UPDATE_URL + "add/";

    public static final String S3_IMAGES_BASE = Build.isServerProductionMode() ? "https://goevent-images.s3.amazonaws.com/" : "https://preprod-goevent-images.s3.amazonaws.com/";
    public static final String S3_IMAGES = S3_IMAGES_BASE + "acme-event-2019" + "/" + "YOUR_IMAGES_ACCOUNT_ID" + "/";
    /**
     * One %s for the file name before .jpg; the images root has its own production switch.
     */
    public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

    /**
     * In preproduction this root is the same string api1Root takes, so only production requests go
     * to a separate host.
     */
    private static final String cdnRoot = Build.isServerProductionMode() ? "https://cdn-api1.vendor.example/" : "https://preprod-api1.vendor.example/";

    private static final String alertsBase = cdnRoot + "alerts/" + "acme-event-2019" + "/";
    public static final String ALERT_PATH_GET_LIST = alertsBase + "list/lang-%d/%s/";
    /**
     * Order is %s, %d, %s, as in the album pictures path, while the list path above takes %d then
     * %s.
     */
    public static final String ALERT_PATH_GET_ITEM = alertsBase + "alert-%s/lang-%d/%s/";

    //Data backup
    public static final String USER_STATE_ENDPOINT = "https://user-state.vendor.example/%s/states/%s";
}
