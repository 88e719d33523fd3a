/*
 * Holds server endpoints as string constants. Most are built by appending a path to baseUrl, one
 * is built on a separate external host, and the rest are whole addresses for sockets, other
 * environments or web pages. Every field is a constant expression, so the compiler copies the
 * values into the classes that use them, and changing one means recompiling those classes.
 */
package com.renretia.android.utils;

public class UrlConstants {

	public static final String PID="YOUR_SHOPSTYLE_PID";
	
	public static final String SOCKET_URL = "wss://www.app-backend.example/websocket";

	/**
	 * The production and development roots point at version 1 of the API, while baseUrl uses
	 * version 2.
	 */
	public static final String PROD_GET_STYL_SERVER_URL = "https://www.app-backend.example/api/v1/";

	public static final String PROD_GET_STYL_SOCKET_URL = "wss://www.app-backend.example/websocket";

	public static final String DEV_SOCKET_URL = "ws://dev-backend.example/websocket";

	public static final String DEV_SERVER_URL = "http://dev-backend.example/api/v1/";

	/**
	 * This is the root for almost every endpoint below. Its trailing slash means the appended
	 * paths must not start with one.
	 */
	public static final String baseUrl= "https://www.app-backend.example/api/v2/";

	/**
	 * This is a separate external host, and only SEARCH_PRODUCT is built on it.
	 */
	public static final String sopifyBaseUrl = "https://api.shopstyle.com/api/v2/";

	public static final String STAGING_SERVER_URL = "https://staging-backend.example/api/v1/";
	
	public static final String SIGNIN_BY_EMAIL_URL = baseUrl
			+ "sessions/login_by_email/";
	
	public static final String SIGN_IN_BY_PROVIDER_URL = baseUrl
			+ "sessions/login_by_provider/";
	
	/**
	 * Several names share this exact value, including SET_USER_FEEDBACK, SEARCH_USER_URL,
	 * UPDATE_PROFILE, UPDATE_USER_PROFILE, FOLLOWING_URL and FOLLOW_UNFOLLOW_A_USER_NEW_URL. Paths
	 * that end in a slash take a further segment appended after them.
	 */
	public static final String USER_PROFILE = baseUrl + "users/";
	
	/**
	 * Same string as DELETE_SALE_ALERT_URL.
	 */
	public static final String DELETE_SALE_ALERT = baseUrl+ "sale_alerts/destroy_sale_alerts" ;	
	
	public static final String DELETE_SALE_ALERT_URL = baseUrl+ "sale_alerts/destroy_sale_alerts";
	
	public static final String CREATE_SALE_ALERT_URL = baseUrl+ "sale_alerts/";
	
	public static final String SET_USER_FEEDBACK = baseUrl+ "users/";

	public static final String PRODUCT_URL = baseUrl+ "products/";

	public static final String SEARCH_PRODUCT = sopifyBaseUrl+"products/";


	/**
	 * Same string as PRODUCT_URL.
	 */
	public static final String PRICING_HISTORY_URL = baseUrl+ "products/";
	
	public static final String INNER_CIRCLE_URL = baseUrl+ "inner_circles/";
		
	public static final String INNER_CIRCLE_I_AM_A_PART_OF = baseUrl + "inner_circles/my_inner_circles";
	public static final String ARCHIVE_CHATS = baseUrl + "archive_chats/";

	/**
	 * Begins with a slash so it can follow an id: INNER_CIRCLE_URL + "12" + this gives baseUrl +
	 * "inner_circles/12/revoke". The reject, remove and accept suffixes work the same way.
	 */
	public static final String INNER_CIRCLE_REVOKE_SUFFIX = "/revoke";
	
	public static final String INNER_CIRCLE_REQUEST_RECEIVED_FRIEND = baseUrl + "inner_circles/request_received";
	
	public static final String INNER_CIRCLE_REQUEST_SENT_FRIEND = baseUrl + "inner_circles/requested_inner_circle_friends";
	
	public static final String INNER_CIRCLE_REJECT_SUFFIX = "/reject";
	
	public static final String INNER_CIRCLE_REMOVE_FROM_OTHER_SUFFIX= "/removed_from_others_circle";
	
	public static final String INNER_CIRCLE_ACCEPT_SUFFIX = "/add_to_circle";

	public static final String SET_STYL_PRO_AVAILABILITY_STATUS = baseUrl + "users/available/";

	/**
	 * StylProSubscription requests this with GET.
	 */
	public static final String GET_STYLIST_SUBSCRIPTION_DETAIL = baseUrl + "users/get_subscription_detail";

	public static final String FRIENDS_IN_INNER_CIRCLE_URL = baseUrl+ "inner_circles/inner_circle_friend_list/";
		
	public static final String AVAILABLE_FOR_INNER_CIRCLE_URL = baseUrl+ "inner_circles/friends_not_in_circle";
	
	public static final String CHECK_APP_VERSION_URL = baseUrl + "check_version/android";
	
	public static final String CONVERSATION_POST_IMAGE_URL = baseUrl + "chat";
	/**
	 * No trailing slash here, unlike POSTS_URL and LIKE_DISLIKE_URL, which both end in "posts/".
	 */
	public static final String POST_TO_STYL = baseUrl + "posts";
	public static final String TAGS = baseUrl + "tags";
	public static final String GIFT_CARDS_URL = baseUrl + "rewards/giftcards";
	public static final String POSTS_URL = baseUrl + "posts/";
	public static final String SALE_ALERT_COUNT_URL = baseUrl + "sale_alerts/new_sale_alert_count";
	public static final String  MESSAGES_URL = baseUrl + "messages/";
	
	public static final String GET_STYL_PRO_LIST = baseUrl + "users/styl_pros";
	public static final String DELETE_CONVERSATION = baseUrl + "messages/destroy_conversations/";
	public static final String REPORT_ABUSE_FLAG_URL = baseUrl + "report_posts";	
	public static final String REPORTCOMMENT = baseUrl + "report_comments";
	public static final String USER_LOGOUT_URL = baseUrl + "sessions/logout/";
	
	public static final String DELETE_NOTIFICATION = baseUrl + "messages/destroy_notifications";
	public static final String UPDATE_IMAGE_URL = baseUrl + "registrations/update_user_image";
	public static final String REGISTRATION_URL = baseUrl + "registrations/";
	
	public static final String EMAIL_EXIST_URL = baseUrl + "users/email_exists";
	
	public static final String COMMENTS_URL = baseUrl + "comments/";	
	
	public static final String MYPOST_URL = baseUrl + "posts/my_posts/";
	
	/**
	 * These are web pages outside the API path, so they are full addresses rather than built from
	 * baseUrl.
	 */
	public static final String PRIVACY_POLICY_URL = "http://www.app-backend.example/privacy";	
	
	public static final String TERMS_URL = "http://www.app-backend.example/terms";
	
	public static final String REEDEM_GIFTCARD_URL = baseUrl + "rewards/redeem_giftcard";

	public static final String GET_USER_REWARD_URL = baseUrl + "rewards";
	

	public static final String SET_PASSWORD = baseUrl + "passwords/set_password";
	
	public static final String RESET_PSWD_URL = baseUrl + "passwords/reset_password";
	
	public static final String FORGOT_PSWD = baseUrl + "passwords/forget_password";
	
	public static final String SAVE_PURCHASE_HISTORY = baseUrl + "purchase_histories/";

	public static final String LIKE_DISLIKE_URL = baseUrl+ "posts/";
	
	public static final String SEARCH_USER_URL = baseUrl + "users/";
	
	public static final String SALE_ALERTS_LISTING = baseUrl + "sale_alerts";

	public static final String UPDATE_PROFILE = baseUrl + "users/";

	public static final String UPDATE_GENDER_DOB = baseUrl + "users/update_gender_dob";

	public static final String UPDATE_USER_PROFILE = baseUrl + "users/";

	public static final String FOLLOWING_URL = baseUrl + "users/";
	
	public static final String FOLLOW_UNFOLLOW_A_USER_NEW_URL = baseUrl + "users/";
	
	/**
	 * A format string with two %s slots: String.format(FOLLOW_CONFIRMATION, "7", "follow") gives
	 * baseUrl + "users/7/follow".
	 */
	public static final String FOLLOW_CONFIRMATION= baseUrl + "users/%s/%s";
	
	public static final String INVITE_ADDRESSBOOK_FRIENDS= baseUrl + "friend_invitations/";
	
	
	public static final String FACEBOOK_APP_INVITE_LINK_URL="https://fb.me/YOUR_APP_LINK_ID" ;
	
	public static final String FACEBOOK_APP_INVITE_IMAGE_URL="https://s3.amazonaws.com/example-assets/assets/facebook-invite.png";
	
	public static final String STYL_PRO_USER_RATING = baseUrl + "ratings/";
}
