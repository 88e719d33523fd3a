/*
 * Turns app actions into named analytics events and keeps the signed-in user's analytics profile
 * up to date. Every call goes through the single CleverTapFactory instance. The simplest methods
 * send only an event name. Others put their arguments into a small map, or build property maps
 * from a product, a post, the current feed filters or the stored user details, taking the profile
 * id and name from StylSharedPrefs. pushUserProfileToCleverTap parses a user JSON string with Gson
 * and sends the result as one profile update. Because every method uses
 * CleverTapFactory.getInstance(), that factory's initialize must have run before any of them is
 * called.
 */
package com.renretia.android.clevertap;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renretia.android.app.StylApplication;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.pojo.MyFeed.FeedFilterBean;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.pojo.Products;
import com.renretia.android.pojo.product.Product;
import com.renretia.android.pojo.settings.Preferences;
import com.renretia.android.pojo.settings.Provider;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; each static method builds a fresh map per call, so calls do not
 * affect one another.
 */
public class CleverTapEventHandler {
    /**
     * Each no-argument method below sends only a fixed event name, with no properties, through the
     * single-argument recordEvent.
     */
    public static void leftAComment() {
        CleverTapFactory.getInstance().recordEvent("Left a Comment");
    }

    public static void userFollowed() {
        CleverTapFactory.getInstance().recordEvent("User Followed");
    }

    public static void addedToInnerCircle() {
        CleverTapFactory.getInstance().recordEvent("Added to Inner Circle");
    }

    public static void usedInnerCircle() {
        CleverTapFactory.getInstance().recordEvent("Used Inner Circle");
    }

    public static void checkedPricingHistory() {
        CleverTapFactory.getInstance().recordEvent("Checked Pricing History");
    }

    public static void clickedOutToARetailerSite() {
        CleverTapFactory.getInstance().recordEvent("Clicked Out to a Retailer Site");
    }

    public static void viewedDemographicInformation() {
        CleverTapFactory.getInstance().recordEvent("Viewed Demographic Information");
    }

    /**
     * Methods that take arguments store each argument unchanged under one key of a new HashMap, so
     * a null argument becomes a property with a null value.
     */
    public static void sharedOnSocialMedia(String medium) {
        Map<String, Object> params = new HashMap<>();
        params.put("Shared On", medium);
        CleverTapFactory.getInstance().recordEvent("Shared On Social Media", params);
    }

    public static void linkedSocialAccount(String account, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("Linked Account", account);
        params.put("User Name", name);
        CleverTapFactory.getInstance().recordEvent("Linked Social Account", params);
    }

    public static void registration(String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("Registration Mode", account);
        CleverTapFactory.getInstance().recordEvent("New User Registration", params);
    }

    public static void login(String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("Login Mode", account);
        CleverTapFactory.getInstance().recordEvent("Login", params);
    }

    public static void registrationLocation(String LocationCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("Location", LocationCode);
        CleverTapFactory.getInstance().recordEvent("Registration Location", params);
    }

    /**
     * The prize argument is the one stored under "Card Type", and cardName goes under "Card Name".
     */
    public static void giftCardRedemption(String prize, String cardName) {
        Map<String, Object> params = new HashMap<>();
        params.put("Card Type", prize);
        params.put("Card Name", cardName);
        CleverTapFactory.getInstance().recordEvent("Gift card Redemption", params);
    }

    public static void launchedStylProChat(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("Chat Type", type);
        CleverTapFactory.getInstance().recordEvent("Launched StylPro Chat", params);
    }

    /**
     * Both product events send the same property map from getProductMap and differ only in the
     * event name.
     */
    public static void viewedStylInfo(Product product) {

        CleverTapFactory.getInstance().recordEvent("Viewed Styl Info", getProductMap(product));
    }

    public static void trackedSaleAlerts(Product product) {

        CleverTapFactory.getInstance().recordEvent("Tracked Sale Alerts", getProductMap(product));
    }

    /**
     * Builds twelve properties: the stored profile id and name, plus ten fields read from product,
     * which must be non-null because its getters are called directly. The "Out Of Stock " key is
     * used exactly as written, trailing space included, so any lookup or report must match it
     * character for character.
     */
    @NonNull
    private static Map<String, Object> getProductMap(Product product) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("User Id", StylSharedPrefs.getUserProfileId());
        map.put("User Name", StylSharedPrefs.getUserProfileName());
        map.put("Product Id", product.getId());
        map.put("Catalog Id", product.getCatalog_id());
        map.put("Description", product.getDescription());
        map.put("Keyword", product.getKeyword());
        map.put("Brand", product.getBrand());
        map.put("Store", product.getMerchant());
        map.put("Subscribed For Sale Alert", product.getSubscribed_for_sale_alert());
        map.put("Out Of Stock ", product.isOut_of_stock());
        map.put("Price", product.getPrice());
        map.put("Price Sale", product.getPrice_sale());
        return map;
    }

    /**
     * postId comes from the caller, not from postData, and the rest of the fields are read from
     * postData, which must be non-null. Unlike the product map, this map also carries "Currency"
     * and has no stock or sale-alert fields.
     */
    public static void postCreated(int postId, Products postData, String clipType) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("User Id", StylSharedPrefs.getUserProfileId());
        map.put("User Name", StylSharedPrefs.getUserProfileName());
        map.put("Type", clipType);
        map.put("Post Id", postId);
        map.put("Catalog Id", postData.getCatalog_id());
        map.put("Brand", postData.getBrand());
        map.put("Store", postData.getMerchant());
        map.put("Keyword", postData.getKeyword());
        map.put("Description", postData.getDescription());
        map.put("Price", postData.getPrice());
        map.put("Price Sale", postData.getPrice_sale());
        map.put("Currency", postData.getCurrency());
        CleverTapFactory.getInstance().recordEvent("Post Created", map);
    }

    public static void vote(Post post, int id, String dislike) {
        // A vote is recorded only when login details are stored. With none stored, the method
        // returns without sending anything.
        if (StylSharedPrefs.getUserLoginDetails() != null) {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                // The stored string is parsed by JSONObject first, so malformed JSON throws
                // JSONException before Gson runs. Gson then maps the re-serialised text onto
                // UserDetails.
                JSONObject jsonObject = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                Gson gson = new Gson();
                UserDetails details = gson.fromJson(jsonObject.toString(), UserDetails.class);
                map.put("Post Id", post.getId());
                map.put("Type", dislike);
                // Looks for the item whose id equals id and copies its brand and store. The break
                // keeps only the first match. If no item matches, "Brand" and "Store" are absent
                // from the map.
                for(Item item : post.getItems()){
                    if(item.getId() == id){
                        map.put("Brand", item.getBrand());
                        map.put("Store", item.getMerchant());
                        break;
                    }
                }
                // Every user field comes from the parsed login details, not from StylSharedPrefs
                // as in the other events. A null user or address throws inside the try, so no Vote
                // event is sent.
                map.put("User Id", details.getUser().getId());
                map.put("User Name", details.getUser().getName());
                map.put("Age", details.getUser().getAge());
                map.put("Gender", details.getUser().getGender());
                map.put("Geographic Location", details.getUser().getAddress().getLocation());
                CleverTapFactory.getInstance().recordEvent("Vote", map);

            } catch (JSONException e) {
                // Both catches only print the trace. The caller gets no error and no event is
                // recorded.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void feedFilterPreference() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The filters are read from the application object when the method runs, so the event
        // reflects whatever filters are set at that moment. The bean must be non-null because its
        // getters are called directly.
        FeedFilterBean feedFilterBean = StylApplication.getInstance().getFeedFilters();
        map.put("User Id", StylSharedPrefs.getUserProfileId());
        map.put("User Name", StylSharedPrefs.getUserProfileName());
        map.put("Brand", feedFilterBean.getBrand());
        map.put("Store", feedFilterBean.getStore());
        map.put("Hashtag", feedFilterBean.getTag());
        map.put("Age Range", feedFilterBean.getAgeRange());
        map.put("Gender", feedFilterBean.getPostFromGender());
        map.put("Show posts from those I follow", feedFilterBean.getUserFollow());
        map.put("Show post from my geo-region", feedFilterBean.getGeoRegion());
        CleverTapFactory.getInstance().recordEvent("Feed Filter Preference", map);
    }

    public static void pushUserProfileToCleverTap(String jsonStringUser) {
        // Builds the whole profile inside one try. An exception anywhere before the final push
        // means no profile update at all, while the inner tries around the date and age parsing
        // only drop their own keys.
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            Gson gson = new Gson();
            UserDetails details = gson.fromJson(jsonStringUser, UserDetails.class);
            User user = details.getUser();
            hashMap.put("Name", user.getName());
            hashMap.put("Identity", user.getId());
            hashMap.put("Email", user.getEmail());//Email address of the user
            // For example, "male" gives M, "FEMALE" gives F, and any other text such as
            // "unspecified" gives Other. The unreduced value is also sent later under the
            // lowercase key "gender".
            hashMap.put("Gender", user.getGender().equalsIgnoreCase("Male") ? "M" : user.getGender().equalsIgnoreCase("Female") ? "F" : "Other");//M, F or Other
            // The date of birth is a String here, so this uses the parsing Date constructor. A
            // value it cannot parse throws IllegalArgumentException, which is caught so that only
            // "DOB" is left out. The raw string is also sent below as "Date of Birth".
            try {
                if (!TextUtils.isEmpty(user.getDateOfBirth()))
                    hashMap.put("DOB", new Date(user.getDateOfBirth()));//Date of Birth
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-numeric age such as "25 yrs" makes parseInt throw, and only "Age" is skipped.
            // The same parse is repeated later for "User Age", with the same outcome.
            try {
                if (!TextUtils.isEmpty(user.getAge()))
                    hashMap.put("Age", Integer.parseInt(user.getAge()));//Age
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getNotificationSettings() is used without a null check. These same two values are
            // sent again under the "Receive …" keys at the end.
            hashMap.put("MSG-email", details.getNotificationSettings().getEmailNotification());//Email notifications setting
            hashMap.put("MSG-push", details.getNotificationSettings().getPushNotification());//Push notifications setting
            hashMap.put("MSG-sms", false);//Disable SMS notifications
            hashMap.put("id", user.getId());

            // The role is taken from StylSharedPrefs rather than from the parsed JSON, so it
            // follows the locally stored flag.
            if (StylSharedPrefs.isStylPro()) {
                hashMap.put("User Role", "Stylist");
            } else {
                hashMap.put("User Role", "General");
            }
            // Optional text fields are added only when non-empty. A null or empty value leaves the
            // key out of the update instead of sending an empty property.
            if (!TextUtils.isEmpty(user.getBio()))
                hashMap.put("Bio", user.getBio());
            if (!TextUtils.isEmpty(user.getFirstName()))
                hashMap.put("First Name", user.getFirstName());

            if (!TextUtils.isEmpty(user.getLastName()))
                hashMap.put("Last Name", user.getLastName());
            if (!TextUtils.isEmpty(user.getEmail()))
                hashMap.put("User Email", user.getEmail());

            if (!TextUtils.isEmpty(user.getGender()))
                hashMap.put("gender", user.getGender());
            if (!TextUtils.isEmpty(user.getDateOfBirth()))
                hashMap.put("Date of Birth", user.getDateOfBirth());
            if (!TextUtils.isEmpty(user.getProfileImage()))
                hashMap.put("Profile Image", user.getProfileImage());
            if (!TextUtils.isEmpty(user.getBackgroundImage()))
                hashMap.put("Background Image", user.getBackgroundImage());

            // Location, latitude and longitude come from shared preferences and are sent as the
            // stored strings, not as numbers.
            if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileLocation()))
                hashMap.put("Location", StylSharedPrefs.getUserProfileLocation());
            if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileLocationLat()))
                hashMap.put("Latitude", StylSharedPrefs.getUserProfileLocationLat());
            if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileLocationLong()))
                hashMap.put("Longitude", StylSharedPrefs.getUserProfileLocationLong());
            // The counts are added unconditionally, whatever values the parsed user holds.
            hashMap.put("Post Count", user.getPostsCount());

            hashMap.put("points Count", user.getPointsCount());
            hashMap.put("Followers Count", user.getFollowersCount());
            hashMap.put("Following Count", user.getFollowingCount());
            try {
                if (!TextUtils.isEmpty(user.getAge()))
                    hashMap.put("User Age", Integer.parseInt(user.getAge()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            hashMap.put("Private Account", user.is_private());//Private Account
            hashMap.put("Trial Count", user.getTrail_count());//Trial Count
            List<Provider> providers = details.getProviders();
            // Both link flags start false when the provider list has entries. A flag turns true
            // when any provider name matches the SettingsFragment constant, ignoring case. Matches
            // only ever set a flag to true, so provider order and duplicates do not change the
            // result.
            if (details.getProviders() != null && details.getProviders().size() > 0) {
                hashMap.put("Link Facebook", false);
                hashMap.put("Link Twitter", false);
                for (int i = 0; i < providers.size(); i++) {
                    Log.i("providers", providers.get(i).getProviderName() + " " + providers.get(i).getProviderId());
                    if (providers.get(i).getProviderName().equalsIgnoreCase(SettingsFragment.FACEBOOK)) {
                        hashMap.put("Link Facebook", true);
                    } else if (providers.get(i).getProviderName().equalsIgnoreCase(SettingsFragment.TWITTER)) {
                        hashMap.put("Link Twitter", true);
                    }
                }
            } else {
                // A null or empty provider list still sends both flags as false, so the two keys
                // are always present in the update.
                hashMap.put("Link Facebook", false);
                hashMap.put("Link Twitter", false);
            }

            // Gender and age range are added only when non-empty. Geo region and the follow-only
            // flag are sent whenever a preferences object exists.
            if (details.getPreferences() != null) {
                Preferences preferences = details.getPreferences();
                if (!TextUtils.isEmpty(preferences.getGender()))
                    hashMap.put("Pref|Show posts from Gender", preferences.getGender());
                if (!TextUtils.isEmpty(preferences.getAgeRange()))
                    hashMap.put("Pref|Show posts from Age Range", preferences.getAgeRange());

                //Pref|show posts from geo Region
                hashMap.put("Pref|show posts from geo Region", preferences.getGeoRegion());

                //Pref|show posts from I follow
                hashMap.put("Pref|show posts from I follow", preferences.isShow_following_post_only());

            }

            hashMap.put("Receive Email Notifications", details.getNotificationSettings().getEmailNotification());//Same as MSG-email
            hashMap.put("Receive Push Notifications", details.getNotificationSettings().getPushNotification());//Same as MSG-push
            // The map is sent as one profile push only after every step above has completed
            // without an uncaught exception.
            CleverTapFactory.getInstance().updateUserProfile(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
