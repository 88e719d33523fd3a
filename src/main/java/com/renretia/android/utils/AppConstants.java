/*
 * Holds the app's shared constants: user-facing messages, string keys for intents and bundles,
 * chat status codes and event names, push type values, broadcast action strings, request and
 * result codes, and a few fixed lists. Every member is a static final field read by value
 * elsewhere, so editing a literal changes what each party that writes or reads it must agree on.
 * Several keys share the same literal, so they are interchangeable at runtime even though their
 * names differ. AgeRangeUtil reads ageRanges and treats each index as the position of a checkbox
 * in its dialog.
 */
package com.renretia.android.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConstants {

    /**
     * The value is negative 13, and SELECT_PAST_DATE's text separately states a minimum age of 13.
     * The two are independent literals, so changing the age rule means editing both.
     */
    public static final int       MINIMUM_DOB_YEAR                             = -13;

    /**
     * The -1 sentinel is negative, so it differs from any zero or positive value it is compared
     * with.
     */
    public static final int       VALUE_CHANNEL_DEFAULT                        = -1;

    /**
     * Built by an instance initializer in an anonymous ArrayList subclass. final fixes only the
     * reference, so add or remove calls on this list change it for every reader in the process.
     */
    public static final ArrayList<String> genderList = new ArrayList<String>() {
        {
            add("Male");
            add("Female");
            add("Other");
        }
    };

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> permissionRead      = Arrays.asList("email",
            "public_profile", "user_birthday", "user_about_me");

    /**
     * Toast and prompt texts shown to the user. Only their wording matters, so they can be edited
     * without affecting any key.
     */
    public static final String      ENTER_USERNAME_TOAST                         = "Please enter the username.";

    /**
     * The eight-character length appears only inside this text and is not tied to any constant
     * here, so a change to the length rule needs this text edited too.
     */
    public static final String      ENTER_PASSWORD_INVALID_TOAST                 = "Invalid password. Password must be of 8 charcters.";
    public static final String      ENTER_PASSWORD_TOAST                         = "Please enter the password.";

    public static final String      ENTER_EMAIL_TOAST                            = "Invalid email.";

    public static final String      ENTER_DOB_TOAST                              = "Please enter your birthday.";

    public static final String      ENTER_GENDER_TOAST                           = "Please select gender.";

    public static final String      VERIFYING_CREDENTIALS_MESSAGE                = "Verifying credentials";

    /**
     * Key names, not values. Whoever stores a value and whoever reads it must both use the same
     * constant.
     */
    public static final String      CAPTION                                      = "caption";

    public static final String      KEYWORD                                      = "keyword";

    public static final String      AUTH_TOKEN                                   = "auth_token";

    public static final String      APP_VERSION                                  = "app_version";

    /**
     * Holds the same "message" literal as KEY_STYL_PRO_MESSAGE, so the two keys address the same
     * entry. Writing both into one bundle keeps only the later value.
     */
    public static final String      KEY_MESSAGE                                  = "message";

    /**
     * The stored key is "is_reconnected", not a string derived from this constant's name, so
     * readers must use this constant or that exact literal.
     */
    public static final String      KEY_STYL_PRP_IS_CONNECTING_                  = "is_reconnected";

    public static final String      KEY_STYL_PRO_MESSAGE                         = "message";
    /**
     * Same "channel_id" literal as KEY_STYL_PRP_PUSH_CHANNEL_ID, so the two read the same entry.
     */
    public static final String      KEY_STYL_PRO_CHANNEL_ID                      = "channel_id";
    public static final String      KEY_STYL_PRO_RECEPIENT_ID                    = "recipient_id";
    /**
     * The trailing underscore is part of the key; a lookup without it finds nothing.
     */
    public static final String      KEY_COMMNET_MESSAGE_TYPE                     = "message_type_";

    public static final String      KEY_STYL_PRO_STATUS                          = "status";

    public static final String      APP_STORE_URL_KEY                            = "url";

    /**
     * Extra keys that each carry their own distinct literal, so they never overwrite one another
     * in a single intent.
     */
    public static final String      KEY_TWITTER_INTENT                           = "key_twitter_intent";

    public static final String      KEY_FACEBOOK_INTENT                          = "key_facebook_intent";

    public static final String      KEY_INSTAGRAM_INTENT                         = "key_instagram_intent";

    public static final String      TOAST_PICK_ANOTHER_IMAGE                     = "Please choose another image!";

    /**
     * Three distinct keys, so two captured images and a signup image can travel together without
     * clashing.
     */
    public static final String      KEY_CAPTURED_IMAGE2_URI                      = "key_captured_image2_uri";

    public static final String      KEY_CAPTURED_IMAGE1_URI                      = "key_captured_image1_uri";

    public static final String      KEY_SIGNUP_IMAGE_URI                         = "key_signup_image_uri";

    public static final String      BASE_64_KEY                                  = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Order is significant: AgeRangeUtil maps index i to checkbox child i, and it expects "All" at
     * index 0. Reordering, inserting or removing an entry needs the dialog layout changed the same
     * way. Array elements stay writable despite final.
     */
    public static final String[]    ageRanges                                    = new String[]{
            "All", "13-17", "18-24", "25-34", "35-44", "45-54", "55+"          };

    /**
     * The subtype values below are mixed case ("Accepted", "Requested"), so a case-sensitive
     * equals with "accepted" would not match.
     */
    public static final String      KEY_SUBTYPE_ADD_TO_CIRCLE                    = "sub_type";
    public static final String      MYPOST_BUNDLE_DATA                           = "mypost_bundle_data";

    /**
     * The key's value is identical to its constant name, in upper case.
     */
    public static final String      KEY_BUNDLE_DATA_FROM_INNERCIRCLE_PUSH        = "KEY_BUNDLE_DATA_FROM_INNERCIRCLE_PUSH";

    public static final String      VALUE_SUBTYPE_ADD_TO_CIRCLE_ACCEPTED         = "Accepted";

    public static final String      VALUE_SUBTYPE_ADD_TO_CIRCLE_REQUESTED        = "Requested";

    /**
     * Thirteen distinct c-prefixed status codes are declared in this group, so a given status
     * string equals at most one of them. They are compared as exact strings.
     */
    public static final String      VALUE_STYL_PRO_USER_CONNECTED                = "c1001";

    public static final String      VALUE_STYL_PRO_USER_CONNECTION_NOT_AVAILABLE = "c1002";

    public static final String      VALUE_STYL_PRO_CLIENT_DISCONNECTED           = "c1003";

    public static final String      VALUE_STYL_PRO_NOTIFICATION_SEND_SUCCESSFULLY
                                                                                 = "c1004";

    public static final String      VALUE_STYL_PRO_NOTIFICATION_BOTH_USER_CONNECTED
                                                                                 = "c1005";

    /**
     * Unlike its neighbours this is plain message text, not a c-prefixed code, so it cannot be
     * told apart by the "c" prefix test.
     */
    public static final String      VALUE_STYL_PRO_NOTIFICATION_SENDING_ERROR    = "can't chat with this user";

    public static final String      VALUE_STYL_PRO_MSG_SENT_ACKNOWLEDGE          = "c1010";
    public static final String      VALUE_STYL_PRO_MSG_SENT_ERROR                = "c1011";

    public static final String      VALUE_STYL_PRO_MSG_INCOMING_MSG_CODE         = "c1017";

    public static final String      VALUE_STYL_PRO_STYLIST_CHAT_INITIATE_TIME_EXPIRE
                                                                                 = "c1014";

    public static final String      VALUE_STYL_PRO_STYLIST_NOT_AVAILABLE         = "c1008";

    public static final String      VALUE_STYL_PRO_END_CHAT_BY_OTHER_USER        = "c1009";
    public static final String      VALUE_STYL_PRO_USER_RECONNECTED              = "c1015";

    public static final String      VALUE_STYL_PRO_END_CHAT                      = "c1013";

    /**
     * Eight distinct lowercase chat event names; a listener keyed on one name receives only that
     * event.
     */
    public static final String      STYL_PRO_EVENT_NEW_INCOMMING_MESSAGE         = "new_message";
    public static final String      STYL_PRO_EVENT_CLIENT_CONNECTED              = "client_connected";
    public static final String      STYL_PRO_EVENT_CLIENT_DISCONNECTED           = "client_disconnected";
    public static final String      STYL_PRO_EVENT_NEW_INCOMMING_ATTACHMENT      = "new_attachment";

    public static final String      STYL_PRO_EVENT_ADD_TO_CHANNEL                = "add_to_channel";

    public static final String      STYL_PRO_EVENT_DELETE_CHANNEL                = "delete_channel";

    public static final String      STYL_PRO_EVENT_END_CHAT                      = "end_chat";

    public static final String      STYL_PRO_EVENT_SEND_NOTIFICATION             = "send_notification";
    /**
     * Dotted action strings; receivers match the whole string, so the three actions here never
     * trigger one another.
     */
    public static final String      ACTION_STOP_TIMER_AND_MOVE_TO_CHAT_SCREEN
                                                                                 = "com.sytl.users.in.channel.for.chat";

    public static final String      ACTION_STOP_TIMER_AND_DISMISS_CHAT           = "com.sytl.stop.timer.stylist.not.available";

    public static final String      ACTION_START_TIMER                           = "com.sytl.start.timer";

    /**
     * Same "type" literal as KEY_STYL_PRP_PUSH_TYPE, so both keys read the one field.
     */
    public static final String      KEY_PUSH_TYPE                                = "type";
    public static final String      KEY_PUSH_CHANNEL_NAME                        = "channel_name";
    public static final String      KEY_PUSH_IMAGE_URL                           = "image_url";
    public static final String      KEY_PUSH_USER_ID                             = "user_id";
    public static final String      KEY_PUSH_PRODUCT_COUNT                       = "product_count";
    public static final String      KEY_PUSH_USER_NAME                           = "user_name";
    public static final String      KEY_PUSH_POST_ID                             = "post_id";
    /**
     * Push type values in mixed case without spaces, e.g. "MentionedComment"; an exact equals is
     * case-sensitive, so "follow" would not match VALUE_PUSH_FOR_FOLLOW.
     */
    public static final String      VALUE_PUSH_FOR_FOLLOW                        = "Follow";
    public static final String      VALUE_PUSH_FOR_MESSAGE                       = "Message";
    public static final String      VALUE_PUSH_FOR_LIKE                          = "Like";
    public static final String      VALUE_PUSH_FOR_COMMENT                       = "Comment";
    public static final String      VALUE_PUSH_FOR_MENTIONED_COMMENT             = "MentionedComment";
    public static final String      VALUE_PUSH_FOR_REPLIED_COMMENT               = "RepliedComment";
    public static final String      VALUE_PUSH_FASHION_ADVICE                    = "FashionAdvice";
    public static final String      VALUE_PUSH_FOR_SALE_ALERT                    = "SaleAlert";
    public static final String      VALUE_PUSH_ADD_TO_CIRCLE                     = "AddInCircle";
    public static final String      VALUE_PUSH_FOR_STYL_CHAT                     = "StylChat";

    /**
     * Lowercase action strings, except ACTION_FOR_PROFILE_UPDATE_RECEIVER, whose value keeps a
     * capital "P"; intent action matching is case-sensitive.
     */
    public static final String      ACTION_FOR_COMMENT                           = "actionforcomment";
    public static final String      ACTION_FOR_MESSAGE                           = "actionformessage";
    public static final String      ACTION_FOR_LIKE_OR_FASHION_ADVICE
                                                                                 = "actionforlikeorfashioadvice";
    public static final String      ACTION_FOR_PROFILE_UPDATE_RECEIVER
                                                                                 = "actionforProfileupdate";
    public static final String      ACTIONS_TO_UPDATE_COUNT                      = "actiontoupdatecount";
    public static final String      DEVICE_TYPE                                  = "android";

    /**
     * Page size of 200 items per request.
     */
    public static final int         TWITTER_PER_PAGE_COUNT                       = 200;

    /**
     * Includes a charset parameter, while KEY_APPLICATION_JSON below is the bare media type; code
     * comparing against a header value must pick the matching form.
     */
    public static final String      BODY_CONTENT_TYPE_JSON                       = "application/json; charset=utf-8";

    public static final String      KEY_APPLICATION_JSON                         = "application/json";

    /**
     * Standard HTTP header name, matched case-insensitively by HTTP itself but kept in canonical
     * form here.
     */
    public static final String      KEY_CONTENT_TYPE                             = "Content-Type";

    public static final String      KEY_PRIVATE_POLICY                           = "private_policy";

    public static final String      KEY_TEARMS_CONDITION                         = "tearmcondition";

    public static final String      AUTH_EXPIRE_MESSAGE                          = "Login session expires. Please login to continue using Styl.";

    /**
     * A single token rather than a sentence, unlike the surrounding messages, so it serves as a
     * value to compare, not text to display.
     */
    public static final String      UPDATE_APP_WITH_NEW_VERSION                  = "VersionUpdate";

    public static final String      AUTH_FAILURE_MSG                             = "Invalid authentication token.";

    public static final String      NO_NETWORK_MESSAGE                           = "There is some problem in your network connection. Please try again later.";

    public static final String      MESSAGE_INVALID_LATLONG                      = "Unable to get your location details.";

    public static final String      TOAST_INSTAGRAM_UNAVAILABLE                  = "Instagram is not installed.";

    public static final String      MESSAGE_INVALID_CONVERSATION                 = "Message cannot be left blank.";

    public static final String      SELECT_PAST_DATE                             = "You must be of minimum 13 years old for using STYL.";

    public static final String      PRODUCT_URL_NOT_FOUND                        = "Product buy url not found";

    public static final String      TOAST_FEEDBACK_NOT_BLANK                     = "Feedback can't be left blank. Please provide feedback.";

    public static final String      USER_NAME_INVALID_RESPONSE_KEY               = "profile.name";

    /**
     * Signature permission (AndroidManifest.xml) that a sender of the app's own broadcasts must
     * hold, so that other apps cannot reach the receivers that are registered with it.
     */
    public static final String      PERMISSION_APP_BROADCAST                     = "com.renretia.android.permission.APP_BROADCAST";

    public static final String      HOME_ACTIVITY_INTENT                         = "home_activity_intent";

    public static final String      SIGNUP_EXTA_INTENT                           = "signup_intent";
    public static final String      POST_IMAGE_FAILURE_TOAST                     = "There are some problems in posting image. Please try again later.";

    public static final String      KEY_POST                                     = "post";

    public static final String      POST_IMAGE_SUCCESS_TOAST                     = "Your Ask was succesfully posted.";
    /**
     * Result codes 2001 and 2002 are distinct, so a receiver can branch on the code alone.
     */
    public static final int         FAILURE_RESULT                               = 2002;
    /**
     * The location result keys are all distinct. RESULT_ADDRESS_KEY's value reads
     * "result_location_key", so search for the constant rather than the word "address".
     */
    public static final String      RESULT_LOCATION_ERROR_KEY                    = "result_location_error_key";

    public static final String      RECEIVER_LAT_LONG_DATA_EXTRA                 = "receiver_lat_long_data_extra";

    public static final String      RECEIVER_GEOCODER_DATA_EXTRA                 = "receiver_geocoder_data_extra";

    public static final String      LOCATION_DATA_EXTRA                          = "location_data_extra";
    public static final int         SUCCESS_RESULT                               = 2001;

    public static final String      RESULT_LAT_LONG_KEY                          = "result_lat_long_key";

    public static final String      RESULT_ADDRESS_KEY                           = "result_location_key";

    /**
     * Received is 0 and accepted is 1, so the two states can be compared as integers.
     */
    public static final int         KEY_PUSH_REQUEST_RECEIVED                    = 0;

    public static final int         KEY_PUSH_REQUEST_ACCEPTED                    = 1;

    public static final String      APP_IN_FOREGROUND                            = "in_foreground";

    public static final String      APP_IN_BACKGROUND                            = "in_background";

    /**
     * Distinct non-negative request codes; Android returns an activity result only for a
     * non-negative request code, and distinct values let the receiving activity tell signup from
     * post-image results.
     */
    public static final int         INTENT_SIGNUP_REQUEST_CODE                   = 101;

    public static final int         INTENT_POSTIMAGE_REQUEST_CODE                = 102;

    /**
     * Same "intent_key_user_name" literal as INTENT_KEY_USER_NAME, so either constant reads the
     * same extra.
     */
    public static final String      INTENT_KEY_USERNAME                          = "intent_key_user_name";
    public static final String      INTENT_KEY_USER_ID                           = "intent_key_user_id";
    public static final String      INTENT_KEY_USER_IMAGE_URL                    = "intent_key_user_image";
    public static final String      INTENT_KEY_USER_NAME                         = "intent_key_user_name";
    public static final String      INTENT_KEY_SEARCH_KEYWORD                    = "intent_key_search_keyword";

    public static final String      INTENT_KEY_CATALOG_ID                        = "intent_key_catalog_id";

    /**
     * Same "auth_token" literal as AUTH_TOKEN.
     */
    public static final String      KEY_AUTH_TOKEN                               = "auth_token";

    /**
     * Same "post" literal as KEY_POST, so both address one entry.
     */
    public static final String      POST_CAPTION                                 = "post";

    public static final String      KEY_AUTH_SECRET                              = "key_auth_secret";

    public static final String      MERCHANT_URL                                 = "merchant_url";

    public static final String      EXTRA_FROM_PROFILE                           = "fromConversationProfile";

    public static final String      STYL_PRO_USER                                = "styl_pro";

    public static final String      STYL_PRO_CHAT_TYPE                           = "styl_chat";

    public static final String      ERROR_MESSAGE_STYL_PRO_CHAT_SESSION_TIMEOUT  = "Time Up for this chat session!!";

    /**
     * Push payload keys; "type" and "channel_id" are shared with KEY_PUSH_TYPE and
     * KEY_STYL_PRO_CHANNEL_ID.
     */
    public static final String      KEY_STYL_PRP_PUSH_TYPE                       = "type";

    public static final String      KEY_STYL_PRP_PUSH_CHANNEL_ID                 = "channel_id";

    public static final String      KEY_STYL_PRP_PUSH_SENDERID                   = "sender_id";

    public static final String      KEY_STYL_PRP_PUSH_SENDER_NAME                = "sender_name";
    public static final String      KEY_STYL_PRP_PUSH_SENDER_IMAGE               = "sender_image";
    public static final String      BUNDLE_PAGE_NUMBER                           = "bundle_page_number";

    public static final String      POST_LIKE_OPTION                             = "post_like_option";

    public static final String      BUY_NOW_BRAND_URL                            = "buy_now_brand_url";

    public static final String      BUY_NOW_AFFILIATE_URL                        = "buy_now_url";

    /**
     * Two distinct integer like types, 1004 and 1005, compared by value.
     */
    public static final int         POST_LIKE_TYPE_A                             = 1004;

    public static final int         POST_LIKE_TYPE_B                             = 1005;
    /**
     * A format pattern string with two fixed digits after the point.
     */
    public static final String      decimalFormatStr                             = "0.00";
}
