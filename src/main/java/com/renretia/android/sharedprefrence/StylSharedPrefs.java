/*
 * Static getters and setters that keep the app's flags, tokens, profile fields, chat selection and
 * purchase state in one private SharedPreferences file. Every method goes through
 * getAppPreference, which opens the file through StylApplication.getInstance(), so that instance
 * must exist before any call. Each setter writes with apply(), which updates the in-memory values
 * at once and saves to disk in the background, while clearSharedPrefrence uses commit() so it can
 * report success. Products and User objects are stored as Gson JSON strings and rebuilt on read.
 * Each getter returns its own fixed default when its key was never written or was cleared.
 */
package com.renretia.android.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.renretia.android.app.StylApplication;
import com.renretia.android.pojo.Products;
import com.renretia.android.pojo.settings.User;

/**
 * This utility class is used to store APP related shared preference.
 */
public class StylSharedPrefs {

    /**
     * Holds "SharedPreferences", the simple name of the Android interface, not of this class.
     */
    private static final String TAG = SharedPreferences.class.getSimpleName();

    /**
     * Backs the camera-shot image URI accessors; the value is the URI as a string, default null.
     */
    private static final String PREF_KEY_IS_FIRST_CAMERA_SHOT_IMAGE = "pref_key_is_first_camera_shot_image";

    /**
     * Backs isComparisonShotEnabled and setComparisonShotEnabled, default false.
     */
    private static final String PREF_KEY_IS_CAMERA_SHOT_ENABLED = "pref_key_is_camera_shot_enabled";

    /**
     * Boolean flag read by isTwitterLoggedIn, default false; the token and secret keys below are
     * stored independently of it.
     */
    private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
    private static final String PREF_KEY_TWITTER_OAUTH_TOKEN = "oauth_token";

    // Shared preference keys
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

    /**
     * The two keyword keys keep the single-product and the comparison search text apart, so
     * setting one leaves the other unchanged.
     */
    private static final String PREF_KEY_SEARCH_KEYWORD = "search_keyword";
    private static final String PREF_KEY_SEARCH_KEYWORD_COMPRASION = "search_keyword_comparsion";
    private static final String PREF_KEY_IS_USER_LOGIN = "pref_key_is_user_login";
    private static final String IS_SINGLE_SHOT_OR_COMPARISION = "is_single_shot_or_comparision";

    /**
     * Holds whatever string setSaleAlertLastUpadte is given; no date parsing or formatting happens
     * here.
     */
    private static final String SALE_ALERT_LAST_ALERT_DATE = "sale_alert_last_alert_date";

    /**
     * Login token and serialized user details are plain strings here; getUserLoginDetails returns
     * the stored text, not a parsed object.
     */
    private static final String PREF_KEY_LOGIN_OAUTH_TOKEN = "login_oauth_token";
    private static final String PREF_KEY_LOGIN_USER_DETAILS = "login_user_details";

    private static final String PREF_KEY_PROFILE_USER_NAME = "user_profile_name";
    private static final String PREF_KEY_PROFILE_USER_IMAGE = "user_profile_image";
    /**
     * Profile fields from here down to KEY_USER_LOCATION_LONG are stored as strings, latitude and
     * longitude included; only KEY_USER_ID is stored as an int.
     */
    private static final String KEY_USER_PRIFILE_BACKGROUND_IMG_URL = "key_user_backgroung_img_url";
    private static final String KEY_USER_DOB = "key_user_dob";
    private static final String KEY_USER_BIO = "key_user_bio";
    private static final String KEY_USER_GENDER = "key_user_gender";
    private static final String KEY_USER_EMAIL = "key_user_email";
    private static final String KEY_USER_LOCATION = "key_user_location";
    private static final String KEY_USER_LOCATION_LAT = "key_user_location_lat";
    private static final String KEY_USER_LOCATION_LONG = "key_user_location_long";
    private static final String KEY_USER_ID = "key_user_id";

    /**
     * Boolean read by isLoginThroughSocialNetwork; SOCIAL_LOGIN_TYPE holds the matching type
     * string separately.
     */
    private static final String SOCIAL_LOGIN_STATUS = "social_login_status";

    /**
     * Name of the single preference file; all keys in this class live in it, so
     * clearSharedPrefrence wipes every one of them at once.
     */
    private static final String APP_PREFERENCE_NAME = "com.renretia.android";

    private static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";

    private static final String KEY_PUSH_NOTIFICATION_ENABLED = "key_push_notification_enabled";

    private static final String KEY_EMAIL_ENABLED = "key_email_enabled";

    private static final String APPLICATION_RUNNING_STATUS = "application_running_status";
    /**
     * Despite its string, this key backs isStylPro and setIsStylPro, and an unset value reads as
     * true.
     */
    private static final String KEY_IS_NORMAL_USER = "key_is_normal_user";

    private static final String KEY_ARCHIVE_CHAT_STATUS = "key_archive_chat_status";

    private static final String KEY_CONSUME_CHAT_STATUS = "key_consume_chat_status";
    private static final String KEY_ADD_TO_CHANNEL_REQUEST = "key_add_to_channel";

    private static final String KEY_STYL_PRO_ID = "styl_pro_id";
    private static final String KEY_STYL_PRO_NAME = "styl_pro_name";
    /**
     * Unread message count stored as an int, default 0.
     */
    private static final String KEY_STYL_PRO_NEW_MSG_COUNTS = "styl_pro_msg_count";
    private static final String KEY_STYL_PRO_END_CHAT_STATUS = "styl_pro_end_chat_status";
    private static final String KEY_STYL_PRO_CHAT_THUMB_URL = "thumb_url";
    private static final String KEY_STYL_PRO_CHAT_IMAGE_URL = "image_url";
    /**
     * Stored with putLong; an unset value reads as -1.
     */
    private static final String KEY_STYL_PRO_CHAT_LAST_MASSAGE_RECEIVE_DATE_TIME = "last_message_receiving_time";
    private static final String KEY_LAST_TIME_SUBSCRIPTION_DIALOG_SHOWN = "key_last_time_subscription_dialog_shown";

    private static final String KEY_IS_SESSION_OPEN = "key_is_session_open";
    /**
     * The two product slots are independent JSON strings, so each of the two Products objects can
     * be saved and read back without touching the other.
     */
    private static final String KEY_PRODUCT_ITEM_BEAN1 = "key_product_item_bean1";
    private static final String KEY_PRODUCT_ITEM_BEAN2 = "key_product_item_bean2";

    private static final String KEY_PURCHASE_CONSUMPTION_FAILED = "consumption_failed";
    private static final String KEY_PURCHASE_CONSUMPTION_FAILED_FOR_STYLIST = "consumption_failed_for_stylist";
    private static final String KEY_STYL_PRO_CHAT_SELECTED_USER_FOR_CHAT = "styl_pro_selected_user_for_chat";
    /**
     * Public key names; the selected customer ID, name and image methods use them, with the ID
     * written by putInt, and SharedPreferences throws ClassCastException if a key is read as a
     * type other than the one it was written with.
     */
    public static final String KEY_STYL_PRO_CHAT_SELECTED_STYLIST_ID = "sender_id";
    public static final String KEY_STYL_PRO_CHAT_SELECTED_STYLIST_NAME = "sender_name";
    public static final String KEY_STYL_PRO_CHAT_SELECTED_STYLIST_IMAGE = "sender_image";

    /**
     * Channel ID stored as an int; getSelectedChannelID reads an unset value as -1, unlike the
     * other ID getters, which use 0.
     */
    public static final String KEY_STYL_PRO_CHAT_CHANNEL_ID = "channel_id";
    private static final String KEY_SOCKET_CONNECT_STATUS = "socket_connect_status";
    private static final String KEY_SOCKET_SERVICE_BIND_STATUS = "socket_service_bind_status";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_CUSTOMER_NAME = "customer_name";
    /**
     * Backs the stylist's last failed-consumption product ID accessors.
     */
    private static final String PURCHASED_PLAN_PRODUCT_ID = "purchased_plan_product_id";
    private static final String SUBSCRIPTION_DAYS = "subscription_days";
    private static final String KEY_IS_SUBSCRIPTION_DATA_RECEIVED = "key_is_subscription_data_received";
    private static final String SOCKET_DISCONNECTED_DUE_TO_NETWORK_GONE = "socket_disconnected_due_to_network_gone";
    private static final String KEY_SUBSCRIPTION_PRODUCT_ID = "key_subscription_product_id";
    /**
     * Stored as one string exactly as passed to setStatusCode.
     */
    private static final String STATUS_CODE = "received_status_codes";
    private static final String SALE_ALERT_LAST_CACHE_REQUEST_URL = "sale_alert_cache_request";
    private static final String COMMENT_LAST_ITEM_CREATED_ON = "comment_last_item_created_on";
    private static final String POST_A_STYL_DONT_SHOW_PRIVACY_POPUP_AGAIN = "dont_show_again";
    private static final String SOCIAL_LOGIN_TYPE = "social_login_type";
    private static final String PLAY_STORE_APP_VERSION = "play_store_app_version";
    private static final String PLAY_STORE_APP_URL = "play_store_app_url";
    private static final String APP_VERSION_UPDATE_MESSAGE = "play_store_app_update_messsage";

    /**
     * Returns sharedPreferences for the app
     */
    private static SharedPreferences getAppPreference() {
        // Called afresh by every accessor; MODE_PRIVATE limits the file to this app, and the
        // platform hands back the same cached instance for the same name within the process.
        return (StylApplication.getInstance().getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE));
    }

    public static String getProductSearchKeyword() {
        // Returns null when no keyword was saved or after the file was cleared.
        return getAppPreference().getString(PREF_KEY_SEARCH_KEYWORD, null);
    }

    public static void setProductSearchKeyword(String keyWord) {
        getAppPreference().edit().putString(PREF_KEY_SEARCH_KEYWORD, keyWord).apply();
    }

    public static String getMultiProductSearchKeyword() {
        return getAppPreference().getString(PREF_KEY_SEARCH_KEYWORD_COMPRASION, null);
    }

    public static void setMultiProductSearchKeyword(String keyWord) {
        getAppPreference().edit().putString(PREF_KEY_SEARCH_KEYWORD_COMPRASION, keyWord).apply();
    }

    public static boolean isUserLogin() {
        // Defaults to false, so a fresh install or a cleared file reads as logged out.
        return getAppPreference().getBoolean(PREF_KEY_IS_USER_LOGIN, false);
    }

    public static void setUserLogin(boolean isLogin) {
        getAppPreference().edit().putBoolean(PREF_KEY_IS_USER_LOGIN, isLogin).apply();
    }

    public static boolean isSingleShot() {
        return getAppPreference().getBoolean(IS_SINGLE_SHOT_OR_COMPARISION, false);
    }

    public static void setIsSingleShot(boolean isLogin) {
        // Stores the given value as the single-shot flag; false is also what an unset flag reads
        // as.
        getAppPreference().edit().putBoolean(IS_SINGLE_SHOT_OR_COMPARISION, isLogin).apply();
    }


    public static boolean isTwitterLoggedIn() {
        return getAppPreference().getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    public static void setTwitterLoggedIn(boolean isLogin) {
        getAppPreference().edit().putBoolean(PREF_KEY_TWITTER_LOGIN, isLogin).apply();
    }

    public static String getTwitterOauthToken() {
        return getAppPreference().getString(PREF_KEY_TWITTER_OAUTH_TOKEN, null);
    }

    public static void setTwitterOauthToken(String token) {
        // A null token is allowed; SharedPreferences treats putString with null as removing the
        // key, so the getter then returns its default null.
        getAppPreference().edit().putString(PREF_KEY_TWITTER_OAUTH_TOKEN, token).apply();
    }

    public static String getSaleAlertLastUpadte() {
        return getAppPreference().getString(SALE_ALERT_LAST_ALERT_DATE, null);
    }

    public static void setSaleAlertLastUpadte(String token) {
        getAppPreference().edit().putString(SALE_ALERT_LAST_ALERT_DATE, token).apply();
    }

    public static String getOauthSecret() {
        return getAppPreference().getString(PREF_KEY_OAUTH_SECRET, null);
    }

    public static void setOauthSecret(String token) {
        getAppPreference().edit().putString(PREF_KEY_OAUTH_SECRET, token).apply();
    }

    public static boolean isComparisonShotEnabled() {
        return getAppPreference().getBoolean(PREF_KEY_IS_CAMERA_SHOT_ENABLED, false);
    }

    public static void setComparisonShotEnabled(boolean isEnabled) {
        // Written with apply(), so a read on the same thread right after sees the new value even
        // before it reaches disk.
        getAppPreference().edit().putBoolean(PREF_KEY_IS_CAMERA_SHOT_ENABLED, isEnabled).apply();
    }

    public static String getCameraShotFirstImageUri() {
        return getAppPreference().getString(PREF_KEY_IS_FIRST_CAMERA_SHOT_IMAGE, null);
    }

    public static void setCameraShotFirstImageUri(String imageUri) {
        // Stores the URI string as given; null removes the key.
        getAppPreference().edit().putString(PREF_KEY_IS_FIRST_CAMERA_SHOT_IMAGE, imageUri).apply();
    }

    public static void saveProductBean1(Products beanList) {
        // Serializes the whole Products object to JSON; a null argument is written as the text
        // "null", which reads back as null.
        Gson gson = new Gson();

        String json = gson.toJson(beanList);
        getAppPreference().edit().putString(KEY_PRODUCT_ITEM_BEAN1, json).apply();
    }

    public static Products getProductItemBean1() {
        Gson gson = new Gson();
        // Reads with "" as default; Gson returns null for empty input, so an unset slot yields
        // null rather than an exception.
        return gson.fromJson(getAppPreference().getString(KEY_PRODUCT_ITEM_BEAN1, ""), Products.class);
    }


    public static void saveProductBean2(Products beanList) {
        Gson gson = new Gson();

        String json = gson.toJson(beanList);
        getAppPreference().edit().putString(KEY_PRODUCT_ITEM_BEAN2, json).apply();
    }

    public static Products getProductItemBean2() {
        Gson gson = new Gson();
        // Same read path as getProductItemBean1 but for the second slot: "" when unset, so the
        // result is null.
        return gson.fromJson(getAppPreference().getString(KEY_PRODUCT_ITEM_BEAN2, ""), Products.class);
    }

    public static int getCapturedImageAngle() {
        // This key is a literal rather than a named constant, so the setter below must use exactly
        // the same string; unset reads as 0.
        return getAppPreference().getInt("captured_iamge_angle", 0);
    }

    public static void setCapturedImageAngle(int rotation) {
        getAppPreference().edit().putInt("captured_iamge_angle", rotation).apply();
    }

    public static int getMsgCount() {
        // Defaults to 0 when no count has been stored.
        return getAppPreference().getInt(KEY_STYL_PRO_NEW_MSG_COUNTS, 0);
    }

    public static void setMsgCount(int count) {
        getAppPreference().edit().putInt(KEY_STYL_PRO_NEW_MSG_COUNTS, count).apply();
    }

    public static boolean getEndChatStatus() {
        // Unset reads as false.
        return getAppPreference().getBoolean(KEY_STYL_PRO_END_CHAT_STATUS, false);
    }

    public static void setEndChatStatus(boolean endChat) {
        getAppPreference().edit().putBoolean(KEY_STYL_PRO_END_CHAT_STATUS, endChat).apply();
    }

    public static String getLoginOauthToken() {
        // Returns null when no login token was stored or after clearSharedPrefrence.
        return getAppPreference().getString(PREF_KEY_LOGIN_OAUTH_TOKEN, null);
    }

    public static void setLoginOauthToken(String token) {
        getAppPreference().edit().putString(PREF_KEY_LOGIN_OAUTH_TOKEN, token).apply();
    }

    public static String getUserLoginDetails() {
        // Returns the raw stored string; any parsing happens in the caller.
        return getAppPreference().getString(PREF_KEY_LOGIN_USER_DETAILS, null);
    }

    public static void setUserLoginDetails(String user) {
        getAppPreference().edit().putString(PREF_KEY_LOGIN_USER_DETAILS, user).apply();
    }

    public static String getUserProfileLocationLat() {
        return getAppPreference().getString(KEY_USER_LOCATION_LAT, null);
    }

    public static void setUserProfileLocationLat(String locationLat) {
        // Logs the value under the tag "Json string" before storing it; Android's Log throws on a
        // null message, so a null argument fails here and nothing is written.
        Log.i("Json string", locationLat);
        getAppPreference().edit().putString(KEY_USER_LOCATION_LAT, locationLat).apply();
    }

    public static String getUserProfileLocationLong() {
        return getAppPreference().getString(KEY_USER_LOCATION_LONG, null);
    }

    public static void setUserProfileLocationLong(String locationLong) {
        // Same pattern as the latitude setter: log, then store; a null value throws in the Log
        // call.
        Log.i("Json string", locationLong);
        getAppPreference().edit().putString(KEY_USER_LOCATION_LONG, locationLong).apply();
    }

    public static String getUserProfileLocation() {
        return getAppPreference().getString(KEY_USER_LOCATION, null);
    }

    public static void setUserProfileLocation(String location) {
        // Logs then stores the location text; a null value makes the Log call throw before the
        // write.
        Log.i("Json string", location);
        getAppPreference().edit().putString(KEY_USER_LOCATION, location).apply();
    }

    public static int getUserProfileId() {
        // Unset reads as 0.
        return getAppPreference().getInt(KEY_USER_ID, 0);
    }

    public static void setUserProfileId(int id) {
        getAppPreference().edit().putInt(KEY_USER_ID, id).apply();
    }

    public static String getUserProfileName() {
        return getAppPreference().getString(PREF_KEY_PROFILE_USER_NAME, null);
    }

    public static void setUserProfileName(String userName) {
        // Name stored as given; null removes the key and the getter returns null.
        getAppPreference().edit().putString(PREF_KEY_PROFILE_USER_NAME, userName).apply();
    }

    public static String getUserProfileImageUrl() {
        return getAppPreference().getString(PREF_KEY_PROFILE_USER_IMAGE, null);
    }

    public static void setUserProfileImageUrl(String userImage) {
        getAppPreference().edit().putString(PREF_KEY_PROFILE_USER_IMAGE, userImage).apply();
    }

    public static String getUserProfileBGImgUrl() {
        return getAppPreference().getString(KEY_USER_PRIFILE_BACKGROUND_IMG_URL, null);
    }
    public static void setUserProfileBGImgUrl(String url) {
        // Background image URL string; unset reads as null.
        getAppPreference().edit().putString(KEY_USER_PRIFILE_BACKGROUND_IMG_URL, url).apply();
    }
    public static String getUserProfileDOB() {
        return getAppPreference().getString(KEY_USER_DOB, null);
    }
    public static void setUserProfileDOB(String dob) {
        // Date of birth kept as an unparsed string.
        getAppPreference().edit().putString(KEY_USER_DOB, dob).apply();
    }
    public static String getUserProfileBio() {
        return getAppPreference().getString(KEY_USER_BIO, null);
    }
    public static void setUserProfileBio(String url) {
        getAppPreference().edit().putString(KEY_USER_BIO, url).apply();
    }
    public static String getUserProfileGender() {
        return getAppPreference().getString(KEY_USER_GENDER, null);
    }
    public static void setUserProfileGender(String gender) {
        // Gender stored as free text; no values are checked here.
        getAppPreference().edit().putString(KEY_USER_GENDER, gender).apply();
    }
    public static String getUserProfileEmail() {
        return getAppPreference().getString(KEY_USER_EMAIL, null);
    }
    public static void setUserProfileEmail(String email) {
        // Email stored as given, with no format check.
        getAppPreference().edit().putString(KEY_USER_EMAIL, email).apply();
    }

    /**
     * Method to clear all the values of shared preference
     * @return {@code true} if the values were cleared successfully
     */
    public static boolean clearSharedPrefrence(){
        // Logged at debug level before the clear.
        Log.d("Preference data","Clear");
        // Uses commit() instead of apply() so the caller learns whether the write succeeded;
        // clear() removes every key in the file, including tokens, profile fields, chat selection
        // and purchase flags.
        return getAppPreference().edit().clear().commit();

    }

    /**
     * Method to check if there is social network login .
     * <p/>
     * return current social network login status
     */
    public static boolean isLoginThroughSocialNetwork() {
        // Unset or cleared reads as false.
        return getAppPreference().getBoolean(SOCIAL_LOGIN_STATUS, false);
    }

    /**
     * Method to set the social network login .
     */
    public static void setLoginThroughSocialNetwork(boolean isLogin) {
        getAppPreference().edit().putBoolean(SOCIAL_LOGIN_STATUS, isLogin).apply();
    }

    public static void setLoginType(String type) {
        getAppPreference().edit().putString(SOCIAL_LOGIN_TYPE, type).apply();
    }

    public static String getLoginType() {
        // Unlike most string getters, an unset value reads as an empty string, not null.
        return getAppPreference().getString(SOCIAL_LOGIN_TYPE, "");
    }

    public static void saveGcmRegistrationId(String registrationId) {
        // Registration ID string; null removes it and the getter returns null.
        getAppPreference().edit().putString(KEY_GCM_REGISTRATION_ID, registrationId).apply();
    }

    public static String getGcmRegistrationId() {
        return getAppPreference().getString(KEY_GCM_REGISTRATION_ID, null);
    }

    public static void setReceivePuchNotification(boolean value) {
        getAppPreference().edit().putBoolean(KEY_PUSH_NOTIFICATION_ENABLED, value).apply();
    }

    public static boolean isPushNotificationEnabled() {
        // Defaults to true, so push notifications count as enabled until set to false.
        return getAppPreference().getBoolean(KEY_PUSH_NOTIFICATION_ENABLED, true);
    }

    public static void setReceiveEmail(boolean value) {
        getAppPreference().edit().putBoolean(KEY_EMAIL_ENABLED, value).apply();
    }

    public static boolean isEmailEnabled() {
        // Also defaults to true until explicitly set to false.
        return getAppPreference().getBoolean(KEY_EMAIL_ENABLED, true);
    }

    /**
     * Sets the app running status
     */
    public static void setApplicationRunningStatus(String isRunning) {
        // Stores any string; the getter treats a missing value as "in_background".
        getAppPreference().edit().putString(APPLICATION_RUNNING_STATUS, isRunning).apply();
    }

    /**
     * Returns the app running status
     */
    public static String getApplicationRunningStatus() {
        // Returns "in_background" when nothing was stored, for example right after a clear.
        return getAppPreference().getString(APPLICATION_RUNNING_STATUS, "in_background");
    }

    /**
     * Sets if the user is styl pro
     */
    public static void setIsStylPro(boolean isStylPro) {
        // Written under KEY_IS_NORMAL_USER; isStylPro reads the same key.
        getAppPreference().edit().putBoolean(KEY_IS_NORMAL_USER, isStylPro).apply();
    }

    /**
     * returns if the user is stylist
     *
     * @return {@code true} if stylist, {@code false} othewise
     */
    public static boolean isStylPro() {
        // Unset reads as true.
        return getAppPreference().getBoolean(KEY_IS_NORMAL_USER, true);
    }


    /**
     * Sets if is archive
     */
    public static void setArchive(boolean isStylPro) {
        // Stores the given value as the archive flag, under its own key.
        getAppPreference().edit().putBoolean(KEY_ARCHIVE_CHAT_STATUS, isStylPro).apply();
    }

    /**
     * returns is archive
     *
     * @return {@code true} if archived, {@code false} othewise
     */
    public static boolean isArchive() {
        // Unset reads as false.
        return getAppPreference().getBoolean(KEY_ARCHIVE_CHAT_STATUS, false);
    }


    /**
     * Sets if is consume
     */
    public static void setConsume(boolean isStylPro) {
        // Writes the consume flag under KEY_CONSUME_CHAT_STATUS.
        getAppPreference().edit().putBoolean(KEY_CONSUME_CHAT_STATUS, isStylPro).apply();
    }

    /**
     * returns if is consume
     *
     * @return {@code true} if consumed, {@code false} othewise
     */
    public static boolean isConsume() {
        // Unset reads as false.
        return getAppPreference().getBoolean(KEY_CONSUME_CHAT_STATUS, false);
    }

    /**
     * Saves the image thumb url
     */
    public static void setSylProAttachThumbUrl(String thumbUrl) {
        // Stored under the key "thumb_url"; null removes it.
        getAppPreference().edit().putString(KEY_STYL_PRO_CHAT_THUMB_URL, thumbUrl).apply();
    }

    /**
     * Return the image thumb url
     */
    public static String getSylProAttachThumbUrl() {
        return getAppPreference().getString(KEY_STYL_PRO_CHAT_THUMB_URL, null);
    }

    /**
     * Saves the image url
     */
    public static void setSylProAttachImageUrl(String thumbUrl) {
        // Stored under "image_url", separate from the thumb URL.
        getAppPreference().edit().putString(KEY_STYL_PRO_CHAT_IMAGE_URL, thumbUrl).apply();
    }

    /**
     * Return the image url
     */
    public static String getSylProAttachImageUrl() {
        return getAppPreference().getString(KEY_STYL_PRO_CHAT_IMAGE_URL, null);
    }

    public static void setIsSessionOpen(boolean isLogin) {
        // Session flag, separate from the login flag; unset reads as false.
        getAppPreference().edit().putBoolean(KEY_IS_SESSION_OPEN, isLogin).apply();
    }

    public static boolean isSessionOpen() {
        return getAppPreference().getBoolean(KEY_IS_SESSION_OPEN, false);
    }

    public static void setUserConsumptionFailed(boolean consumptionFailed) {
        // Flag for the user's failed purchase consumption; the stylist flag below uses its own
        // key.
        getAppPreference().edit().putBoolean(KEY_PURCHASE_CONSUMPTION_FAILED, consumptionFailed).apply();
    }

    public static boolean isUserConsumptionFailed() {
        return getAppPreference().getBoolean(KEY_PURCHASE_CONSUMPTION_FAILED, false);
    }

    public static void setStylistConsumptionFailed(boolean consumptionFailed) {
        // Stylist-side flag; its product ID is kept under PURCHASED_PLAN_PRODUCT_ID by the next
        // setter.
        getAppPreference().edit().putBoolean(KEY_PURCHASE_CONSUMPTION_FAILED_FOR_STYLIST, consumptionFailed).apply();
    }

    public static boolean isStylistConsumptionFailed() {
        return getAppPreference().getBoolean(KEY_PURCHASE_CONSUMPTION_FAILED_FOR_STYLIST, false);
    }

    public static void setStylistLastConsumptionFailedProductId(String purchaseProductId) {
        // The product ID string has no link to the boolean flags; callers must write and clear
        // both themselves.
        getAppPreference().edit().putString(PURCHASED_PLAN_PRODUCT_ID, purchaseProductId).apply();
    }

    public static String getStylistLastConsumptionFailedProductId() {
        return getAppPreference().getString(PURCHASED_PLAN_PRODUCT_ID, null);
    }

    public static void setSylProLastMessageReceived(long lastTime) {
        // Stores the time as a long; this class applies no unit or conversion.
        getAppPreference().edit().putLong(KEY_STYL_PRO_CHAT_LAST_MASSAGE_RECEIVE_DATE_TIME, lastTime).apply();
    }

    public static long getSylProLastMessageReceived() {
        // -1 means no value was ever stored.
        return getAppPreference().getLong(KEY_STYL_PRO_CHAT_LAST_MASSAGE_RECEIVE_DATE_TIME, -1);
    }

    public static void setLastSubscriptionDialogShownTime(String lastTime) {
        // Time kept as a string, unlike the last-message time, which is a long.
        getAppPreference().edit().putString(KEY_LAST_TIME_SUBSCRIPTION_DIALOG_SHOWN, lastTime).apply();
    }

    public static String getLastSubscriptionDialogShownTime() {
        return getAppPreference().getString(KEY_LAST_TIME_SUBSCRIPTION_DIALOG_SHOWN, null);
    }


    public static void setStatusForAddToChannelRequest(boolean status) {
        getAppPreference().edit().putBoolean(KEY_ADD_TO_CHANNEL_REQUEST, status).apply();
    }

    public static boolean getStatusForAddToChannelRequest() {
        // Unset reads as false.
        return getAppPreference().getBoolean(KEY_ADD_TO_CHANNEL_REQUEST, false);
    }

    public static User getSelectedStylPro() {
        Gson gson = new Gson();
        // Reads with null as default; Gson returns null for null input, so no stored user yields
        // null.
        return gson.fromJson(getAppPreference().getString(KEY_STYL_PRO_CHAT_SELECTED_USER_FOR_CHAT, null), User.class);
    }


    public static void setSelectedStylPro(User selectedStylPro) {
        Gson gson = new Gson();

        // Serializes the whole User object; a null argument becomes the text "null", which reads
        // back as null.
        String json = gson.toJson(selectedStylPro);
        getAppPreference().edit().putString(KEY_STYL_PRO_CHAT_SELECTED_USER_FOR_CHAT, json).apply();
    }

    public static void setSelectedCustomerID(int id){
        // The customer ID goes under the public key "sender_id" as an int.
        getAppPreference().edit().putInt(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_ID, id).apply();

    }
    public static int getSelectedCustomerID(){
        // Unset reads as 0.
        return getAppPreference().getInt(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_ID, 0);

    }

    public static void setSelectedCustomerName(String name){
        // Name stored under "sender_name"; unset reads as null.
        getAppPreference().edit().putString(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_NAME, name).apply();

    }
    public static String getSelectedCustomerName(){
        return getAppPreference().getString(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_NAME, null);

    }

    public static void setSelectedCustomerImageUrl(String imgUrl){
        // Image URL stored under "sender_image"; unset reads as null.
        getAppPreference().edit().putString(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_IMAGE, imgUrl).apply();

    }
    public static String getSelectedCustomerImageUrl(){
        return getAppPreference().getString(KEY_STYL_PRO_CHAT_SELECTED_STYLIST_IMAGE, null);

    }

    public static void setSelectedChannelID(int id){
        getAppPreference().edit().putInt(KEY_STYL_PRO_CHAT_CHANNEL_ID, id).apply();

    }
    public static int getSelectedChannelID(){
        // -1 when no channel was selected, so a channel ID of 0 can be told apart from none.
        return getAppPreference().getInt(KEY_STYL_PRO_CHAT_CHANNEL_ID, -1);

    }

    public static void setSocketConnect(boolean isConnect){
        // Socket connection flag; unset reads as false.
        getAppPreference().edit().putBoolean(KEY_SOCKET_CONNECT_STATUS, isConnect).apply();

    }
    public static boolean isSocketConnected(){
        return getAppPreference().getBoolean(KEY_SOCKET_CONNECT_STATUS, false);

    }


    public static void setServiceBindStatus(boolean isConnect){
        // Bind flag kept apart from the connect flag, so both must be updated separately.
        getAppPreference().edit().putBoolean(KEY_SOCKET_SERVICE_BIND_STATUS, isConnect).apply();
    }

    public static boolean getServiceBindStatus(){
        return getAppPreference().getBoolean(KEY_SOCKET_SERVICE_BIND_STATUS, false);
    }


    public static void setCustomerIDForFeedBack(int id){
        // Feedback customer ID, separate from the selected-chat customer ID under "sender_id".
        getAppPreference().edit().putInt(KEY_CUSTOMER_ID, id).apply();

    }
    public static int getCustomerIDForFeedBack(){
        // Unset reads as 0.
        return getAppPreference().getInt(KEY_CUSTOMER_ID, 0);

    }

    public static void setCustomerNameForFeedBack(String name){
        getAppPreference().edit().putString(KEY_CUSTOMER_NAME, name).apply();

    }
    public static String getCustomerNameForFeedBack(){
        return getAppPreference().getString(KEY_CUSTOMER_NAME, null);

    }

    public static void setStylProIDForFeedBack(int id){
        // Feedback stylist ID under "styl_pro_id"; unset reads as 0.
        getAppPreference().edit().putInt(KEY_STYL_PRO_ID, id).apply();

    }
    public static int getStylProIDForFeedBack(){
        return getAppPreference().getInt(KEY_STYL_PRO_ID, 0);

    }

    public static void setStylProNameForFeedBack(String name){
        // Feedback stylist name; unset reads as null.
        getAppPreference().edit().putString(KEY_STYL_PRO_NAME, name).apply();

    }
    public static String getStylProNameForFeedBack(){
        return getAppPreference().getString(KEY_STYL_PRO_NAME, null);

    }

    public static int getSubscriptionDays(){
        // Unset reads as 0 days.
        return getAppPreference().getInt(SUBSCRIPTION_DAYS, 0);
    }

    public static void setSubscriptionDays(int days){
        getAppPreference().edit().putInt(SUBSCRIPTION_DAYS, days).apply();
    }


    public static void setIsStylProSubscriptionInformationReceived(boolean status){
        // Flag marking that subscription data was received; unset reads as false.
        getAppPreference().edit().putBoolean(KEY_IS_SUBSCRIPTION_DATA_RECEIVED, status).apply();
    }

    public static boolean isStylProSubscriptionInformationReceived(){
        return getAppPreference().getBoolean(KEY_IS_SUBSCRIPTION_DATA_RECEIVED, false);
    }



    public static void setSocketDisconnectStatusFailDueToNetwork(boolean status){
        // Records whether the socket disconnect came from the network going away; unset reads as
        // false.
        getAppPreference().edit().putBoolean(SOCKET_DISCONNECTED_DUE_TO_NETWORK_GONE, status).apply();
    }

    public static boolean getSocketDisconnectStatusFailDueToNetwork(){
        return getAppPreference().getBoolean(SOCKET_DISCONNECTED_DUE_TO_NETWORK_GONE, false);
    }

    public static void setStatusCode(String statusCode){
        // Status codes kept as one string exactly as given.
        getAppPreference().edit().putString(STATUS_CODE, statusCode).apply();
    }

    public static String getStatusCode(){
        return getAppPreference().getString(STATUS_CODE, null);
    }

    public static void setSaleAlertLastCacheRequestUrl(String cacheRequestUrl){
        // Last sale-alert cache request URL string; null removes the key.
        getAppPreference().edit().putString(SALE_ALERT_LAST_CACHE_REQUEST_URL, cacheRequestUrl).apply();
    }

    public static String getSaleAlertLastCacheRequestUrl(){
        return getAppPreference().getString(SALE_ALERT_LAST_CACHE_REQUEST_URL, null);
    }

    public static void setCommentLastItemCreatedOn(String createdOn){
        // The created-on value is kept as the string given, not parsed.
        getAppPreference().edit().putString(COMMENT_LAST_ITEM_CREATED_ON, createdOn).apply();
    }

    public static String getCommentLastItemCreatedOn(){
        return getAppPreference().getString(COMMENT_LAST_ITEM_CREATED_ON, null);
    }

    public static boolean isDontShowPrivacyPopUPEnable(){
        // Unset reads as false.
        return getAppPreference().getBoolean(POST_A_STYL_DONT_SHOW_PRIVACY_POPUP_AGAIN, false);
    }

    public static void setDontShowPrivacyPopUPEnable(boolean status){
        getAppPreference().edit().putBoolean(POST_A_STYL_DONT_SHOW_PRIVACY_POPUP_AGAIN, status).apply();
    }

    public static String getPlayStoreAppVersion(){
        // Stored version string; this class does no version comparison.
        return getAppPreference().getString(PLAY_STORE_APP_VERSION, null);
    }

    public static void setPlayStoreAppVersion(String appVersion){
        getAppPreference().edit().putString(PLAY_STORE_APP_VERSION, appVersion).apply();
    }

    public static String getPlayStoreAppUrl(){
        return getAppPreference().getString(PLAY_STORE_APP_URL, null);
    }

    public static void setPlayStoreAppUrl(String appUrl){
        // URL string stored as given; unset reads as null.
        getAppPreference().edit().putString(PLAY_STORE_APP_URL, appUrl).apply();
    }

    public static String getVersionUpdateMessage(){
        return getAppPreference().getString(APP_VERSION_UPDATE_MESSAGE, null);
    }

    public static void setVersionUpdateMessage(String message){
        // Message text stored as given; unset reads as null.
        getAppPreference().edit().putString(APP_VERSION_UPDATE_MESSAGE, message).apply();
    }

}
