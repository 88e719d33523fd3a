/*
 * Static helpers used across the app's screens: date and count formatting, image loading,
 * downsampling and EXIF rotation, Volley error handling, login-profile storage, progress dialogs
 * and notifications. Server errors go to checkErrorResponse, which picks a toast from the error
 * kind and the HTTP status and can call logout to wipe stored state and return to LoginActivity.
 * Notifications are assembled by getBuilder, which reads chat state from StylSharedPrefs, and
 * finished by getNotification before NotificationManager posts them. Persistent data lives in
 * StylSharedPrefs, while this class keeps two static progress dialog references that must be shown
 * and hidden in pairs. The toast and screen-size helpers cast their Context to Activity, so they
 * need one.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.LoginActivity;
import com.renretia.android.activity.SingleFeedActivity;
import com.renretia.android.app.StylApplication;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.customview.CustumTypefaceSpan;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so callers never construct this class, and the dialog fields are shared
 * by all callers in the process.
 */
@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
public class Utility {

    /**
     * Log tag for every Log call here; it is the fully qualified class name.
     */
    private static final String TAG = Utility.class.getCanonicalName();
    /**
     * The one regular progress dialog the class tracks; showProgressDialog sets it and
     * hideProgressDialog dismisses and clears it, so only one can be tracked at a time.
     */
    private static ProgressDialog progressDialog;
    /**
     * Fixed id for update notifications, so a later notify with it replaces the earlier one and
     * cancelNotification can remove it by this value.
     */
    public static final int VERSION_UPDATE_NOTIFICATION_ID = 1029;
    /**
     * Kept apart from progressDialog, so the small and regular dialogs are shown and dismissed
     * independently.
     */
    private static ProgressDialogSmallTop progressDialogSmall;
    /*
         * Calculates the age in years from a MM/dd/yyyy date of birth
         *
         * @param dob
         * @return
         */
    public static int calculateAgeFromDOB(String dob) {
        // The pattern is month first, and SimpleDateFormat is lenient by default, so out-of-range
        // fields roll over instead of failing.
        SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yyyy");
        Date convertedDate = null;
        long age = -1;

        try {
            convertedDate = (Date) dt.parse(dob);
            Date toda = new Date(System.currentTimeMillis());
            age = toda.getTime() - convertedDate.getTime();
            // Integer division truncates at each step, and leap days are not counted separately:
            // an elapsed 3,700 days gives 3,700 / 365 = 10 years.
            age = age / (24 * 60 * 60 * 1000);
            age = age / 365;
        } catch (Exception ex) {
            // On any failure, including a null dob, age keeps its initial -1, so the caller gets
            // -1 instead of an exception.
            ex.printStackTrace();
        }
        return (int) age;
    }

    /**
     * True only when there is an active network and it is connected; with no active network the
     * info is null and the result is false. Querying needs the network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return connected;
    }

    /**
     * Goes through showToast, so the context must be an Activity.
     */
    public static void showNetworkErrorToast(Context context) {
        showToast(context, "There is some problem in your network connection. Please try again later.");
    }

    /**
     * Returns the platform ANDROID_ID setting, read through the content resolver.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Only spaces are replaced, so "a b" becomes "a%20b" and every other reserved character passes
     * through unchanged. A null argument throws from contains.
     */
    public static String encodeUrl(String data) {
        if (data.contains(" ")) {
            data = data.replace(" ", "%20");
        }
        return data;
    }

    /**
     * The exact reverse of encodeUrl: only "%20" turns back into a space, so decoding an encoded
     * string restores it when the input held no literal "%20".
     */
    public static String decodeUrl(String data) {
        if (data.contains("%20")) {
            data = data.replace("%20", " ");
        }
        return data;
    }

    /**
     * Normalises a nullable server string: null, the text "null" in any case, and blank strings
     * all become "". Anything else is returned untrimmed, so "  " gives "" while " x " stays " x
     * ".
     */
    public static String validateData(String addreess, Context context) {
        String str;
        if (addreess != null && !addreess.equalsIgnoreCase("null") && (!addreess.trim().equals(""))) {
            str = addreess;
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Parses an ISO-8601 UTC timestamp with milliseconds and a literal Z, then renders it in the
     * device's zone as day/month/year, then "@" and a 12-hour hour with AM/PM. Unparseable text
     * returns "".
     */
    public static String formatDate(String inputString) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat destFormat = new SimpleDateFormat("dd/MM/yyyy @h a");
        destFormat.setTimeZone(TimeZone.getDefault());
        try {
            Date date = utcFormat.parse(inputString);
            String returnString = destFormat.format(date);
            return returnString;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Turns a UTC timestamp into a short relative label. Null input returns "" at once, and so
     * does text that fails to parse. Recent times reuse DateUtils' relative text in reworded form,
     * and older ones fall through to a count of 30-day months and days.
     */
    public static String formatDateInDaysFormat(String inputString, boolean isShowMinsValue) {
        if (inputString == null) {
            return "";
        } else {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat destFormat = new SimpleDateFormat("dd.MMM.yyyy");
        destFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat destFormat2 = new SimpleDateFormat("MMM dd,yyyy");
        destFormat2.setTimeZone(TimeZone.getDefault());

        Date d = null;
        try {
            d = utcFormat.parse(inputString);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return "";
        }

        String strDate = "";
        if (isShowMinsValue) {
            strDate = DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();//31 mins ago
        } else {
            strDate = DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        }

        // The keyword checks run in order: "min", then "hour", then "sec" or "in". So "31 minutes
        // ago" splits to "31" and returns "31 mins ago", and "2 hours ago" returns "2 hrs ago".
        // Any other match, such as text containing "day", is returned exactly as DateUtils
        // produced it.
        if (strDate.contains("hour") || strDate.contains("min") || strDate.contains("sec") || strDate.contains("today") || strDate.contains("day") || strDate.contains("In") || strDate.contains("in")) {
            if (strDate.contains("min")) {
                String apisplit = strDate.split(" ")[0];
                return apisplit + " mins ago";
            } else if (strDate.contains("hour")) {
                String apisplit = strDate.split(" ")[0];
                return apisplit + " hrs ago";
            } else if (strDate.contains("sec") || strDate.contains("In") || strDate.contains("in")) {
                return "just now";
            } else {
                return strDate;
            }
        } else {
            // create a Calendar instance
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(d.getTime());
            Calendar currentDate = Calendar.getInstance();

            // Whole days are split into 30-day months plus leftover days: 75 days gives months 2
            // and days 15, which returns "2 months ago".
            long diff = currentDate.getTimeInMillis() - calendar.getTimeInMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
            long minutes = (TimeUnit.MILLISECONDS.toMinutes(diff)) % 60;
            long hours = TimeUnit.MILLISECONDS.toHours(diff) % 24;
            long days = TimeUnit.MILLISECONDS.toDays(diff) % 30;
            long monthsCounter = TimeUnit.MILLISECONDS.toDays(diff) / 30;
            long months = monthsCounter;

            if (months != 0) {
                // Past twelve months the count is split into years and months: 400 days is 13
                // months, giving "1 years 1 months ago". Exactly 12 months stays "12 months ago",
                // and a negative count, meaning a future time, reads "just now".
                if (months > 12) {
                    return months / 12 + " years " + months % 12 + " months ago";
                } else if (months < 0) {
                    return "just now";
                } else {
                    if (months == 1) {
                        return months + " month ago";
                    } else {
                        return months + " months ago";
                    }
                }
            }
            // Reached only when months is zero, so days is below 30 here: 1 gives "1 day ago", 5
            // gives "5 days ago", and a negative value reads "just now".
            if (days != 0) {
                if (days == 1) {
                    return days + " day ago";
                }
                if (days < 0) {
                    return "just now";
                } else {
                    return days + " days ago";
                }
            }
            // Reformat the absolute date given by DateUtils
            try {
                // destFormat2 expects text shaped like "MMM dd,yyyy"; when strDate has any other
                // shape the parse fails and strDate is returned as it is.
                Date date1 = destFormat2.parse(strDate);
                return destFormat.format(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                return strDate;
            }

            }
        }
    }

    /**
     * Resolves a content Uri to a file-system path using the MediaStore DATA column of the first
     * row. Null arguments return "", and a null cursor falls back to the Uri's own path. A failed
     * column read, such as on an empty cursor, yields null.
     */
    public static String getRealPathFromURI(Uri contentURI, Context context) {
        if ((null == contentURI) || (null == context)) {
            return "";
        } else {
            String result;
            Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
            if (cursor == null) {
                result = contentURI.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                try {
                    result = cursor.getString(idx);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = null;
                }
                // Reached on both the success path and the caught-failure path, so the cursor is
                // always closed once it has been opened.
                cursor.close();
            }

            return result;
        }


    }

    private static Uri getImageUri(final String imagePath) {
        Uri imageUri = Uri.fromFile(new File(imagePath));
        return imageUri;
    }

    /**
     * Resolves the Uri to a file path and wraps it again as a file Uri, so the path lookup must
     * succeed for either attempt to work. MediaStore first decodes the image at full size. On
     * IOException it decodes again with a downsample factor, and it returns null if the file can't
     * be opened.
     */
    public static Bitmap getBitmap(final Uri imageUri, final Context context) {

        final String imagePath = getRealPathFromURI(imageUri, context);

        final Uri imageUriforExif = getImageUri(imagePath);

        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUriforExif);
        } catch (IOException e) {
            e.printStackTrace();

            try {

                InputStream input = context.getContentResolver().openInputStream(imageUriforExif);

                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                // This first pass reads only the dimensions and no pixels, so the sample size can
                // be chosen before any pixel memory is allocated.
                onlyBoundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                input.close();

                // For a longest side over 2048, the factor is 2 raised to the rounded base-0.5 log
                // of 2048/longest. A side of 5000 gives a log of 1.29, rounded to 1, so the factor
                // is 2; a side of 8192 gives 2, so the factor is 4. Images up to 2048 keep a
                // factor of 1.
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                //Bitmap resizing
                bitmapOptions.inSampleSize = (onlyBoundsOptions.outHeight > 2048 || onlyBoundsOptions.outWidth > 2048) ? (int) Math.pow(2, (int) Math.round(Math.log(2048 / (double) Math.max(onlyBoundsOptions.outHeight, onlyBoundsOptions.outWidth)) / Math.log(0.5))) : 1;
                // The stream is opened again because the bounds pass has already read through the
                // first one.
                input = context.getContentResolver().openInputStream(imageUriforExif);
                Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
                input.close();
                return bitmap;

            } catch (FileNotFoundException ex) {
                Log.e(TAG, "file " + imagePath + " not found");
            } catch (IOException ex) {
                Log.e(TAG, "file " + imagePath + " not found");
            }
            return null;
        }

    }

    /**
     * Treats a 404 response that has a body as a deleted resource, without looking at what the
     * body says. A null context returns false, and so does any other status or a missing response.
     */
    public static boolean checkIfDeleted(VolleyError error, Context context){
        if (context == null) {
            return false;
        }
        if (error != null && error.getMessage() != null) {
            Log.e(TAG, error.getMessage());
        }

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            switch (networkResponse.statusCode) {
            case 404:
                final String errorResponse = new String(networkResponse.data);
                if (errorResponse != null) {
                    return true;
                }
                break;
            }
        }
     return false;
    }

    /**
     * Works like checkIfDeleted but reads the 404 body as JSON. When it has "message", that text
     * is toasted and its "is_deleted" boolean is returned. A body without "message", invalid JSON,
     * or a missing "is_deleted" (getBoolean throws and the catch handles it) all return false.
     */
    public static boolean checkIfPostDeleted(VolleyError error, Context context) {
        if (context == null) {
            return false;
        }
        if (error != null && error.getMessage() != null) {
            Log.e(TAG, error.getMessage());
        }

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            switch (networkResponse.statusCode) {
                case 404:
                    final String errorResponse = new String(networkResponse.data);
                    if (errorResponse != null) {
                        try {
                            JSONObject jobBody = new JSONObject(errorResponse);
                            if (jobBody.has("message")) {
                                showToast(context, new JSONObject(errorResponse).getString("message"));
                                return jobBody.getBoolean("is_deleted");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Central Volley error handler: it logs the error, then shows a toast chosen by the error kind
     * and the response status. It logs the user out when the server reports an expired session. A
     * null context does nothing, and a non-network error with no response or no body shows
     * nothing.
     */
    public static void checkErrorResponse(VolleyError error, Context context) {
        if (context == null) {
            return;
        }
        if (error != null && error.getMessage() != null) {
            Log.e(TAG, error.getMessage());
        }

        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
            // The message test ignores case; a connection-level authentication-challenge failure
            // is handled as an expired session, not as a connectivity problem.
            if (error.getMessage() != null && error.getMessage().toLowerCase().contains("No authentication challenges found".toString().toLowerCase())) {
                Utility.showToast(context, "Login session expires. Please login to continue using Styl.");
                Utility.logout(context);
            } else {
                Utility.showNetworkErrorToast(context);
            }
        } else {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                switch (networkResponse.statusCode) {
                    // For status 401 the body must hold errors.error. The exact text "Invalid
                    // authentication token." (case ignored) forces a logout, and any other text is
                    // toasted. A body of any other shape is swallowed by the catch.
                    case 401:
                        final String errorResponse = new String(networkResponse.data);
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                            JSONObject errors = null;
                            try {
                                errors = new JSONObject(errorResponse).getJSONObject("errors");
                                if (errors.getString("error").equalsIgnoreCase("Invalid authentication token.")) {
                                    showToast(context, "Login session expires. Please login to continue using Styl.");
                                    Utility.logout(context);
                                } else {
                                    showToast(context, errors.getString("error"));
                                }
                            } catch (Exception e) {
                                error.printStackTrace();
                            }
                        }
                        break;
                    // For status 422, the first key the "errors" iterator yields is used, unless
                    // "profile.name" exists, which wins. An array value shows its first element, a
                    // string shows itself, and an object shows its JSON text. An empty errors
                    // object throws on next() and nothing is shown. Without "errors", the
                    // top-level "message" is shown.
                    case 422:
                        final String errorResponse1 = new String(networkResponse.data);
                        if (errorResponse1 != null) {
                            Log.e(TAG, errorResponse1.toString());
                            try {
                                if (new JSONObject(errorResponse1).has("errors")) {
                                    JSONObject errObj = new JSONObject(errorResponse1).getJSONObject("errors");
                                    Iterator<String> iterator = errObj.keys();
                                    String key = iterator.next();
                                    if (errObj.has("profile.name")) {
                                        key = "profile.name";
                                    }
                                    if (errObj.get(key) instanceof JSONObject) {
                                        String errormessage = errObj.getString(key);
                                        showToast(context, errormessage);
                                    } else if (errObj.get(key) instanceof JSONArray) {
                                        String errormessage = errObj.getJSONArray(key).getString(0);
                                        showToast(context, errormessage);
                                    } else if (errObj.get(key) instanceof String) {
                                        String errormessage = errObj.getString(key);
                                        showToast(context, errormessage);
                                    }
                                } else {
                                    if (new JSONObject(errorResponse1).has("message")) {
                                        showToast(context, new JSONObject(errorResponse1).getString("message"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // For status 400, a top-level "message" is preferred. Otherwise "errors" is
                    // shown in its raw string form, which for an object or array is its JSON text.
                    case 400:
                        final String errorResponse3 = new String(networkResponse.data);
                        if (errorResponse3 != null) {
                            try {
                                if (new JSONObject(errorResponse3).has("message")) {
                                    showToast(context, new JSONObject(errorResponse3).getString("message"));
                                } else if (new JSONObject(errorResponse3).has("errors")) {
                                    showToast(context, new JSONObject(errorResponse3).getString("errors"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Any other status shows errors.error when it is present; bodies of other
                    // shapes show nothing.
                    default:
                        final String errorResponse2 = new String(networkResponse.data);
                        if (errorResponse2 != null) {
                            Log.e(TAG, errorResponse2.toString());
                            try {
                                JSONObject errors = new JSONObject(errorResponse2).getJSONObject("errors");
                                if (errors.has("error")) {
                                    showToast(context, errors.getString("error"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * The context must be an Activity, because the cast is used to get its inflater; any other
     * Context throws ClassCastException. The custom layout must contain txtMessage, and the toast
     * is short and centred.
     */
    public static void showToast(Context context, String text) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.custum_toast_layout, null);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
        txtMessage.setText(text);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The same as showToast except for the long duration; the same Activity rule applies.
     */
    public static void showToastLenghtLong(Context context, String text) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.custum_toast_layout, null);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
        txtMessage.setText(text);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Stored preferences, both image caches and the Volley response cache are cleared before the
     * Facebook session is closed, so no cached responses or saved login data survive. The Facebook
     * SDK is initialised before LoginManager is used.
     */
    public static void logout(Context context) {
        StylSharedPrefs.clearSharedPrefrence();
        clearUILCache();
        ServiceLocator.VolleyRequestQueue.getCache().clear();
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();

        Intent i = new Intent(context, LoginActivity.class);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // CLEAR_TASK with NEW_TASK removes the whole back stack, so Back cannot return to
        // signed-in screens. NEW_TASK also lets a non-Activity context start the login screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Clears both the memory cache and the disk cache of the shared ImageLoader instance, which
     * must already be initialised.
     */
    public static void clearUILCache(){
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Downsamples by powers of two so that neither side drops below about 400 pixels. Returns null
     * on any I/O failure, including a missing file.
     */
    public static Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Halving continues while both halves stay at 400 or more. For 3000x2000 that is
            // 1500x1000 (scale 2), then 750x500 (scale 4), and it stops because 375 < 400, so the
            // result is about 750x500. An image under 800 on either side keeps scale 1.
            while (true) {
                if (width_tmp / 2 < 400 || height_tmp / 2 < 400) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return bitmap;

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * imgPath is used twice: as a Uri for the bounds read through the content resolver, and as a
     * plain file path for the final decode, so it must be valid in both forms. A failed bounds
     * read is only logged.
     */
    public static Bitmap decodeBitmap(String imgPath, Context context) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(
                    Uri.parse(imgPath)), null, o);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;

        int scale = 1;
        // Uses the same halving rule as decodeFile; if the bounds were never read, the sizes are
        // not positive, the loop stops at once and scale stays 1.
        while (true) {
            if (width_tmp / 2 < 400 || height_tmp / 2 < 400) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(imgPath, o2);
    }

    /**
     * Needs an Activity context; returns the height in pixels that the default display reports.
     */
    public static int getScreenHightPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Stores a login response. The login flag, the token and the raw JSON are saved before "user"
     * is read, so if the user parsing throws later, those writes stay and the rest are skipped.
     * isDobAndGenderAvailable and updateGenderDobToPref read this raw string back.
     */
    public static void saveUserProfileDetailsInToPreference(final String loginSucessObj) {
        Log.i(TAG, loginSucessObj);
        try {
            JSONObject json = new JSONObject(loginSucessObj);
            StylSharedPrefs.setUserLogin(true);
            if (json.has("auth_token")) {
                StylSharedPrefs.setLoginOauthToken(json.getString("auth_token"));
            }

            StylSharedPrefs.setUserLoginDetails(loginSucessObj);
            // getJSONObject throws when "user" is absent; the catch at the end then skips every
            // later profile field.
            JSONObject user = json.getJSONObject("user");
            if (user.has("bio")) {
                StylSharedPrefs.setUserProfileBio(user.getString("bio"));
            }
            Gson gson = new Gson();
            User profile = gson.fromJson(user.toString(), User.class);

            StylSharedPrefs.setUserProfileName(profile.getName());
            StylSharedPrefs.setUserProfileImageUrl(profile.getProfileImage());
            StylSharedPrefs.setUserProfileId(profile.getId());
            StylSharedPrefs.setUserProfileEmail(profile.getEmail());
            StylSharedPrefs.setUserProfileGender(profile.getGender());
            StylSharedPrefs.setUserProfileDOB(profile.getDateOfBirth());
            StylSharedPrefs.setUserProfileBGImgUrl(profile.getBackgroundImage());

            // The pro flag is written only when a role is present: "styl_pro" in any case gives
            // true, any other role gives false, and no role leaves the stored flag as it was.
            if (profile.getUser_role() != null) {
                StylSharedPrefs.setIsStylPro(profile.getUser_role().equalsIgnoreCase("styl_pro"));
            }

            // A missing "address" object throws here, so location, latitude and longitude are
            // saved only when it exists, and each only when it is non-empty.
            JSONObject address = user.getJSONObject("address");
            if (address != null && !TextUtils.isEmpty(address.getString("location"))) {
                StylSharedPrefs.setUserProfileLocation(address.getString("location"));
            }
            if (address != null && !TextUtils.isEmpty(address.getString("latitude"))) {
                StylSharedPrefs.setUserProfileLocationLat(address.getString("latitude"));
            }
            if (address != null && !TextUtils.isEmpty(address.getString("longitude"))) {
                StylSharedPrefs.setUserProfileLocationLong(address.getString("longitude"));
            }

            //Push the user profile to CleverTap in the background
            new Thread(new Runnable() {
                // Runs on a separate thread so the profile push doesn't block the caller; it gets
                // the original JSON string, not the parsed fields.
                public void run() {
                    CleverTapEventHandler.pushUserProfileToCleverTap(loginSucessObj);
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context is ignored. Otherwise the keyboard is hidden for the window that holds the
     * given field, so the field must be attached to a window.
     */
    public static void hideSoftInputKeyboard(Context context, EditText mEdtSearch) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
    }

    /**
     * Toggles the input method with SHOW_FORCED instead of aiming at the given field.
     */
    public static void showSoftInputKeyboard(Context context, EditText mEdtSearch) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 15 dp gives 22.5 +
     * 0.5 = 23.
     */
    public static int getPixelValueFromDp(int dpValue, Context context) {
        int pixels = (int) (context.getResources().getDisplayMetrics().density * dpValue + 0.5f);
        return pixels;
    }

    /**
     * Builds a label in the device zone. The same day gives "TODAY", or the time such as "3:05 PM"
     * when postImageDateFormat is set. One day earlier gives "Yesterday " with a trailing space,
     * two to four days gives the weekday name, and anything else gives MM/dd/yyyy. The day checks
     * apply only inside the current year and month.
     */
    public static String getFormattedDate(String date, boolean postImageDateFormat) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        long utcDate = 0;
        try {
            // If parsing fails, utcDate stays 0, so the epoch is what gets compared and formatted.
            d = utcFormat.parse(date);
            utcDate = d.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(utcDate);

        Calendar cal1 = Calendar.getInstance();
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
                if (postImageDateFormat) {
                    String format = "h:mm a";
                    SimpleDateFormat destFormat = new SimpleDateFormat(format);
                    destFormat.setTimeZone(TimeZone.getDefault());
                    try {
                        return destFormat.format(utcFormat.parse(date)).toUpperCase();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return "";
                    }
                }
                return "TODAY";
            } else if (cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) == 1) {
                return "Yesterday ";
            } else if (cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) == 2 ||
                    cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) == 3 ||
                    cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) == 4) {
                String format = "EEEE";
                SimpleDateFormat df = new SimpleDateFormat(format);
                df.setTimeZone(TimeZone.getDefault());
                SimpleDateFormat sdf = new SimpleDateFormat();

                String s = sdf.format(new Date());

                Date date1 = new Date();
                date1.setTime(utcDate);
                return df.format(date1).toString();
            } else if (postImageDateFormat) {
                return getTimeStampFormattedDate(utcDate, "MM/dd/yyyy");
            }
        }
        return getTimeStampFormattedDate(utcDate, "MM/dd/yyyy");
    }

    @NonNull
    private static String getTimeStampFormattedDate(final long utcDate, final String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getDefault());

        Date date1 = new Date();
        date1.setTime(utcDate);
        return df.format(date1).toString();
    }

    /**
     * Renders an ISO timestamp as month/day. No zone is set on this parser, so the text is read in
     * the device zone. A parse failure returns "", and each result is also printed to standard
     * output.
     */
    public static String convertGraphDate(String inputString) {
        String output = "";
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            Date date = utcFormat.parse(inputString);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
            output = dateFormat.format(date);
            System.out.println("Converted date is : " + output.toLowerCase());

        } catch (ParseException e) {
            System.out.println("Parse Exception : " + e);
        }

        return output;
    }

    /**
     * Builds a new map on every call, holding the stored auth token and a JSON content type, so
     * callers may change it freely.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("auth_token", StylSharedPrefs.getLoginOauthToken());
        headerMap.put("Content-Type", "application/json; charset=utf-8");
        return headerMap;
    }

    /**
     * Both strings use "dd MM yyyy". The end date is moved into the start date's year before the
     * day-of-year numbers are compared, so years are ignored: day 40 to day 45 gives 5 whatever
     * the years, and an end earlier in its year gives a negative count. A parse failure returns 0.
     */
    public static int getDayDiffernce(String String1, String String2) {

        SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");

        int diffInDays = 0;
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = myFormat.parse(String1);
            date2 = myFormat.parse(String2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date1 != null && date2 != null) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(date1);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(date2);

            endCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));

            int startDay = startCal.get(Calendar.DAY_OF_YEAR);

            int endDay = endCal.get(Calendar.DAY_OF_YEAR);

            diffInDays = endDay - startDay;
            return diffInDays;
        } else {
            return 0;
        }
    }

    /**
     * From API 23 the file is exposed through FileProvider, whose authority is the package name
     * plus ".provider" and must match the provider declared in the manifest. Older versions use a
     * raw file Uri. Each call asks ImageSaveTask for an output file.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", ImageSaveTask.getOutputMediaFile(context));
        } else {
            return Uri.fromFile(ImageSaveTask.getOutputMediaFile(context));
        }
    }


    /**
     * Suffixes for thousands, millions, billions and trillions, indexed by coolFormat's recursion
     * depth.
     */
    private static char[] c = new char[]{'k', 'm', 'b', 't'};

    /**
     * Numbers below 1000, negatives included, are printed as they are; larger ones go to
     * coolFormat at depth 0, so 1500 gives "1.5k".
     */
    public static String getFormatCountInK(int number) {
        String ret = "";
        if (number < 1000) {
            ret = "" + number;
        } else {
            ret = coolFormat(number, 0);
        }

        return ret;
    }

    /**
     * Each level divides by 1000 and keeps one decimal: d = ((long) n / 100) / 10. While d is 1000
     * or more it recurses one suffix up, so 1,234,567 becomes 1234.5, then 1.2, giving "1.2m". A
     * whole d, or one above 9.99, is cut to an int: 2000 gives "2k", and 12345 gives 12.3, then
     * "12k".
     */
    private static String coolFormat(double n, int iteration) {
        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;
        return (d < 1000 ?
                ((d > 99.9 || isRound || (!isRound && d > 9.99) ?
                        (int) d * 10 / 10 : d + "") + "" + c[iteration])
                : coolFormat(d, iteration + 1));
    }


    /**
     * Creates and shows a new non-cancelable dialog only when none is showing, so repeated calls
     * while one is visible do nothing. Callers must pair each call with hideProgressDialog,
     * because Back can't dismiss the dialog.
     */
    public static void showProgressDialog(Context context) {
        if ((progressDialog == null) || (!progressDialog.isShowing())) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);

            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismiss errors, such as when the owning window has gone, are swallowed, and the reference is
     * cleared so the next show builds a fresh dialog.
     */
    public static void hideProgressDialog() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }


    /**
     * The same show rule as showProgressDialog, applied to the small dialog's own static
     * reference.
     */
    public static void showProgressDialogSmall(Context context) {
        if ((progressDialogSmall == null) || (!progressDialogSmall.isShowing())) {
            progressDialogSmall = new ProgressDialogSmallTop(context);
            progressDialogSmall.setCancelable(false);

            if (progressDialogSmall != null) {
                progressDialogSmall.show();
            }
        }
    }

    /**
     * The same dismissal rule as hideProgressDialog, applied to the small dialog.
     */
    public static void hideProgressDialogSmall() {
        if ((progressDialogSmall != null) && (progressDialogSmall.isShowing())) {
            try {
                progressDialogSmall.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialogSmall = null;
        }
    }


    /**
     * Returns dp times density plus 0.5 as a float without truncating, so a caller that casts to
     * int gets nearest-pixel rounding: 16 dp at density 2 gives 32.5, which casts to 32.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Convert Sp to Pixels
     */
    public static float sp2px(Resources resources, float sp) {
        // scaledDensity includes the user's font-size setting; no rounding is applied.
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Reads the stored status, then always writes "in_background", so a second call returns false
     * unless "in_foreground" is stored again in between.
     */
    public static boolean isApplicationInForeground() {
        String status = StylSharedPrefs.getApplicationRunningStatus();
        boolean isInFreground = status.equals("in_foreground") ? true : false;
        StylSharedPrefs.setApplicationRunningStatus("in_background");

        return isInFreground;
    }

    /**
     * time is epoch milliseconds as text, and the gap from now is truncated to whole days, so 36
     * hours gives 1. Non-numeric text is logged and gives 0, and future times give zero or
     * negative counts.
     */
    public static int getDaysDifference(String time) {
        int daysDifferent = 0;
        try {
            long timeDeference = System.currentTimeMillis() - Long.parseLong(time);

            System.out.println("Days: " + TimeUnit.DAYS.convert(timeDeference, TimeUnit.MILLISECONDS));

            daysDifferent = (int) TimeUnit.DAYS.convert(timeDeference, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysDifferent;
    }

    /**
     * Fixed id shared by chat notifications, so each new one replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1019;

    /**
     * Issue a notification related to User message or Online Chat messages
     *
     * @param context, bundle
     */
    public static void sendNotificationWithLauncher(Context context, Bundle bundle) {
        // A missing message is only logged; the notification is still posted, using getBuilder's
        // placeholder text.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (bundle == null || !bundle.containsKey("message")) {
            Log.d(TAG, "KEY_MESSAGE field is missing!");
        }
        Intent intentRoot = new Intent();
        intentRoot.setClass(context, ChatActivity.class);
        intentRoot.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // getActivities puts HomeActivity under ChatActivity, so leaving the chat returns to home;
        // only the chat intent carries the bundle's extras.
        Intent nextIntent = new Intent();
        nextIntent.setClass(context, HomeActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (bundle != null) {
            intentRoot.putExtras(bundle);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the same
        // pending intent.
        mNotificationManager.notify(NOTIFICATION_ID, getNotification(context, bundle, PendingIntent.getActivities(context, 0, new Intent[]{nextIntent, intentRoot}, PendingIntent.FLAG_UPDATE_CURRENT)));
        Log.d(TAG, "Local Notification sent successfully.");
    }

    /**
     * Builds the custom notification view. The sender name is filled only for type "StylChat": a
     * pro sees the selected customer's name, and anyone else sees the selected pro's name. Any
     * exception there, including from a null bundle or no selected pro, leaves the name empty and
     * hides its view.
     */
    private static NotificationCompat.Builder getBuilder(Context context, Bundle bundle) {
        RemoteViews expandedView = null;
        String name = "";
        expandedView = new RemoteViews(context.getPackageName(), R.layout.item_custum_notification);
        try {
            if (bundle.containsKey("type") && bundle.getString("type").equals("StylChat")) {
                if (StylSharedPrefs.isStylPro()) {
                    if (!TextUtils.isEmpty(StylSharedPrefs.getSelectedCustomerName())) {
                        name = StylSharedPrefs.getSelectedCustomerName();
                    }
                } else {
                    if (!TextUtils.isEmpty(StylSharedPrefs.getSelectedStylPro().getName())) {
                        name = StylSharedPrefs.getSelectedStylPro().getName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = "This is dummy message";
        if (bundle != null && bundle.get("message") != null) {
            message = bundle.get("message").toString();
        }
        // Both typefaces are loaded from assets on every call; the regular one styles the message
        // and the semibold one styles the name.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/ProximaNova-Regular.ttf");
        Typeface font_bold = Typeface.createFromAsset(context.getAssets(), "font/ProximaNova-Semibold.ttf");
        SpannableStringBuilder srtText = new SpannableStringBuilder(message);
        srtText.setSpan(new CustumTypefaceSpan("", font), 0, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        expandedView.setTextViewText(R.id.txt_message, srtText);

        if (!TextUtils.isEmpty(name)) {
            expandedView.setViewVisibility(R.id.txt_name, View.VISIBLE);
            SpannableStringBuilder strname = new SpannableStringBuilder(name);
            strname.setSpan(new CustumTypefaceSpan("", font_bold), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            expandedView.setTextViewText(R.id.txt_name, strname);
        } else {
            expandedView.setViewVisibility(R.id.txt_name, View.GONE);
        }

        // The unread count is shown only when the stored message count is positive;
        // resetUserPreference sets it to 0, which hides it.
        if (StylSharedPrefs.getMsgCount() > 0) {
            expandedView.setViewVisibility(R.id.txt_count, View.VISIBLE);
            expandedView.setTextViewText(R.id.txt_count, "" + StylSharedPrefs.getMsgCount());
        } else {
            expandedView.setViewVisibility(R.id.txt_count, View.GONE);
        }
        // From API 26 the builder is bound to a notification channel id; older versions set a high
        // priority instead.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_01";
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_style_nav_app)          // small icon
                    .setTicker("")
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContent(expandedView);
        } else {
            return new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_style_nav_app)
                    .setTicker("")
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContent(expandedView);
        }
    }

    /**
     * Issue a notification related to User message or Online Chat messages
     *
     * @param context, bundle, destinationActivity
     */
    public static void sendNotification(Context context, Bundle bundle, String destinationActivity) {
        // Picks the screen to open from destinationActivity: "StylChat" opens chat,
        // "FashionAdvice" opens the single feed, and every other value, null included, opens home.
        // The bundle's extras go on that one intent.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentRoot = new Intent();
        if ("SaleAlert".equals(destinationActivity) ||
                "Message".equals(destinationActivity) ||
                "Comment".equals(destinationActivity) ||
                "Like".equals(destinationActivity) ||
                "Follow".equals(destinationActivity)) {
            intentRoot.setClass(context, HomeActivity.class);
        } else if ("StylChat".equals(destinationActivity)) {
            intentRoot.setClass(context, ChatActivity.class);
        } else if ("FashionAdvice".equals(destinationActivity)) {
            intentRoot.setClass(context, SingleFeedActivity.class);
        } else {
            intentRoot.setClass(context, HomeActivity.class);
        }

        if (bundle != null) {
            intentRoot.putExtras(bundle);
        }
        intentRoot.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The id sets replacement behaviour: chat reuses NOTIFICATION_ID, version updates reuse
        // VERSION_UPDATE_NOTIFICATION_ID, and all others get a time-based id so they stack. The
        // same id becomes the pending intent's request code, which keeps their extras apart.
        int notificationId = createNotificationId();
        if ("StylChat".equals(destinationActivity)) {
            mNotificationManager.notify(NOTIFICATION_ID, setNotificationConfiguration(NOTIFICATION_ID, context, intentRoot, bundle));
        } else if ("VersionUpdate".equals(destinationActivity)) {
            mNotificationManager.notify(VERSION_UPDATE_NOTIFICATION_ID, setNotificationConfiguration(VERSION_UPDATE_NOTIFICATION_ID, context, intentRoot, bundle));
        } else {
            mNotificationManager.notify(notificationId, setNotificationConfiguration(notificationId, context, intentRoot, bundle));
        }

        Log.d(TAG, "Notification sent successfully.");
    }

    /**
     * Copies the sender id, name and image and the channel id from a push bundle into the
     * selected-customer preferences; the id and name also go into the feedback fields. Ids pass
     * through Integer.valueOf, so non-numeric text throws NumberFormatException out of this
     * method, and a null bundle also throws. Every key and value is logged.
     */
    public static void parseAndSaveStylistData(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (bundle.containsKey("sender_id") && key.equals("sender_id")) {
                StylSharedPrefs.setSelectedCustomerID(Integer.valueOf(bundle.get(key).toString()));
                StylSharedPrefs.setCustomerIDForFeedBack(Integer.valueOf(bundle.get(key).toString()));
            } else if (bundle.containsKey("sender_name") && key.equals("sender_name")) {
                StylSharedPrefs.setSelectedCustomerName(bundle.get(key).toString());
                StylSharedPrefs.setCustomerNameForFeedBack(bundle.get(key).toString());
            } else if (bundle.containsKey("sender_image") && key.equals("sender_image")) {
                StylSharedPrefs.setSelectedCustomerImageUrl(bundle.get(key).toString());
            } else if (bundle.containsKey("channel_id") && key.equals("channel_id")) {
                StylSharedPrefs.setSelectedChannelID(Integer.valueOf(bundle.get(key).toString()));
            }

            Log.d(TAG, key + "=" + bundle.get(key));
        }
    }

    /**
     * Reset user Pref related variables
     */
    public static void resetUserPreference() {
        // Restores the no-chat state: no selected pro, customer id 0, channel -1, session closed,
        // chat ended, socket and channel request cleared, and an unread count of 0.
        StylSharedPrefs.setSelectedStylPro(null);
        StylSharedPrefs.setSelectedCustomerID(0);
        StylSharedPrefs.setSelectedCustomerName(null);
        StylSharedPrefs.setSelectedCustomerImageUrl(null);
        StylSharedPrefs.setSelectedChannelID(-1);
        StylSharedPrefs.setIsSessionOpen(false);
        StylSharedPrefs.setEndChatStatus(true);
        StylSharedPrefs.setStatusForAddToChannelRequest(false);
        StylSharedPrefs.setSocketConnect(false);
        StylSharedPrefs.setMsgCount(0);
    }

    /**
     * Clears only the feedback customer and pro fields; the selected-chat fields are left as they
     * are.
     */
    public static void resetPreferenceForFeedback() {
        StylSharedPrefs.setCustomerIDForFeedBack(0);
        StylSharedPrefs.setCustomerNameForFeedBack(null);
        StylSharedPrefs.setStylProIDForFeedBack(0);
        StylSharedPrefs.setStylProNameForFeedBack(null);
    }

    /**
     * Reads the EXIF orientation, taking normal when it is absent, and maps only the three plain
     * rotations to 90, 180 or 270 degrees; mirrored orientations get 0, which returns the same
     * path. Both overloads are synchronized on the class, so the nested call re-enters the lock it
     * already holds.
     */
    public static synchronized String rotateCapturedImage(String mSourcePath) {
        try {

            File file = new File(mSourcePath);
            ExifInterface exif = new ExifInterface(file.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.d(TAG, "rotateCapturedImage(): angle = " + rotate);

            return rotateCapturedImage(mSourcePath, rotate);
        } catch (Exception e) {
            Log.e(TAG, "rotateCapturedImage() : Error in setting image");
            return null;
        }
    }

    /**
     * Angles 0 and 360 return the source path unchanged. Otherwise the full image is decoded,
     * rotated with filtering, encoded as JPEG at quality 100 and written to a new file from
     * ImageSaveTask, and that file's path is returned; the source file stays in place. Any
     * failure, including a decode that returns null, gives null.
     */
    public static synchronized String rotateCapturedImage(String mSourcePath, int rotateAngle) {
        try {
            Log.d(TAG, "rotateCapturedImage(): rotateAngle = " + rotateAngle);
            if (rotateAngle == 0 || rotateAngle == 360) {
                return mSourcePath;
            } else {
                Bitmap resizedBitmap = null;
                Bitmap bitmap = null;
                File file = new File(mSourcePath);

                Matrix matrix = new Matrix();
                matrix.postRotate(rotateAngle);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis, null, null);
                fis.close();
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                File f = ImageSaveTask.getOutputMediaFile(StylApplication.getInstance());
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(byteArray);
                } finally {
                    fos.close();
                }
                stream.close();
                return f.getPath();
            }
        } catch (Exception e) {
            Log.e(TAG, "rotateCapturedImage() : Error in setting image");
            return null;
        }
    }

    /**
     * Builds a new array of the fifteen editor tools, in this order, on every call.
     */
    public static ToolLoaderFactory.Tools[] getAvairyFilters() {
        ToolLoaderFactory.Tools[] tools = {
                ToolLoaderFactory.Tools.DRAW,
                ToolLoaderFactory.Tools.WHITEN,
                ToolLoaderFactory.Tools.BLEMISH,
                ToolLoaderFactory.Tools.OVERLAYS,
                ToolLoaderFactory.Tools.COLOR,
                ToolLoaderFactory.Tools.EFFECTS,
                ToolLoaderFactory.Tools.ENHANCE,
                ToolLoaderFactory.Tools.FOCUS,
                ToolLoaderFactory.Tools.FRAMES,
                ToolLoaderFactory.Tools.LIGHTING,
                ToolLoaderFactory.Tools.MEME,
                ToolLoaderFactory.Tools.VIGNETTE,
                ToolLoaderFactory.Tools.TEXT,
                ToolLoaderFactory.Tools.BLUR,
                ToolLoaderFactory.Tools.SPLASH,
        };
        return tools;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only, removed and unmounted states all give false.
     */
    public static boolean checkIfSdCardPresent(){
       String stringStorageState = Environment.getExternalStorageState();
       if(stringStorageState.equals(Environment.MEDIA_MOUNTED)){
           return true;
       }else {
           return false;
       }
    }

    /**
     * Parses the stored login JSON into UserDetails and returns true only when both gender and
     * date of birth are non-empty. No stored details, bad JSON or a missing user object all give
     * false.
     */
    public static boolean isDobAndGenderAvailable() {
        boolean dobAndGenderAvailable = false;
        if (StylSharedPrefs.getUserLoginDetails() != null) {
            Log.i("User details", StylSharedPrefs.getUserLoginDetails());
            try {
                JSONObject userDetailsJson = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                Gson gson = new Gson();
                UserDetails userDetail = gson.fromJson(userDetailsJson.toString(), UserDetails.class);
                dobAndGenderAvailable = !TextUtils.isEmpty(userDetail.getUser().getGender()) && !TextUtils.isEmpty(userDetail.getUser().getDateOfBirth());
            } catch (JSONException e) {
                e.printStackTrace();
                dobAndGenderAvailable = false;
            } catch (Exception e) {
                e.printStackTrace();
                dobAndGenderAvailable = false;
            }
        }
        return dobAndGenderAvailable;
    }

    /**
     * Rewrites the stored login JSON with a new gender, date of birth or both; an empty argument
     * leaves that field as stored. The whole object is written back as Gson's serialisation of
     * UserDetails, and a parse failure leaves storage unchanged.
     */
    public static void updateGenderDobToPref(String gender, String dob) {
        if (StylSharedPrefs.getUserLoginDetails() != null) {
            Log.i("User details", StylSharedPrefs.getUserLoginDetails());
            try {
                JSONObject userDetailsJson = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                Gson gson = new Gson();
                UserDetails userDetail = gson.fromJson(userDetailsJson.toString(), UserDetails.class);
                if (!TextUtils.isEmpty(gender)) {
                    userDetail.getUser().setGender(gender);
                    Log.d(TAG, "Updated gender : "+ gender);
                }
                if (!TextUtils.isEmpty(dob)) {
                    userDetail.getUser().setDateOfBirth(dob);
                    Log.d(TAG, "Updated dob is : "+ dob);
                }

                StylSharedPrefs.setUserLoginDetails(new Gson().toJson(userDetail));
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Joins day of month, hour, minute and second into one number, then multiplies it by a random
     * value from 1 to 10. Day 5 at 14:30:20 gives 5143020, and times 3 that is 15429060. The
     * largest case, 31235959 times 10, still fits in an int.
     */
    public static int createNotificationId() {
        Date date = new Date();
        String dateFormate = "ddHHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormate, Locale.getDefault());

        int idFromDate = Integer.parseInt(dateFormat.format(date));
        Random random = new Random();
        int number = Math.abs(random.nextInt(10)) + 1;

        return idFromDate * number;
    }

    /**
     * Removes one notification by its id, such as VERSION_UPDATE_NOTIFICATION_ID.
     */
    public static void cancelNotification(Context context, int id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(id);

    }

    /**
     * Uses notificationId as the request code, so pending intents for different notifications
     * don't overwrite each other's extras under FLAG_UPDATE_CURRENT.
     */
    private static Notification setNotificationConfiguration(int notificationId, Context context, Intent nextIntent, Bundle bundle) {
        return getNotification(context, bundle, PendingIntent.getActivity(context, notificationId, nextIntent,PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The array form builds a back stack from the intents, and the last one is the screen that is
     * shown.
     */
    private static Notification setNotificationConfiguration(int notificationId, Context context, Intent[] nextIntent, Bundle bundle) {
        return getNotification(context, bundle, PendingIntent.getActivities(context, notificationId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT ));
    }

    /**
     * Sets the content intent and builds, then adds auto-cancel and lights flags plus default
     * sound, vibration and lights on top of what the builder set.
     */
    @NonNull
    private static Notification getNotification(final Context context, final Bundle bundle, final PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = getBuilder(context, bundle).setContentIntent(pendingIntent);
        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        return n;
    }

    // Prompts asking for missing gender or date of birth before voting
    public enum Message {

        /**
         * Each constant names what is already present, and its text asks for what is missing:
         * ONLY_GENDER_FOUND asks for the birthdate, and ONLY_DOB_FOUND asks for the gender.
         */
        ONLY_GENDER_FOUND("To vote on this STYL, please enter your birthdate."),
        ONLY_DOB_FOUND("To vote on this STYL, please enter your gender."),
        BOTH_GENDER_DOB_FOUND("To vote on this STYL, please enter your birthdate and gender.");
        final String message;


        Message(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // Prompts asking for missing gender or date of birth to improve the experience
    public enum StylExprienceMessage {

        /**
         * Pairs with Message constant for constant, using the experience wording in place of the
         * voting wording.
         */
        ONLY_GENDER_FOUND("To improve your STYL experience, please enter your birthdate."),
        ONLY_DOB_FOUND("To improve your STYL experience, please enter your gender."),
        BOTH_GENDER_DOB_FOUND("To improve your STYL experience, please enter your birthdate and gender.");
        final String message;


        StylExprienceMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * True when currentVersionName is lower than otherVersionName, comparing the dot-separated
     * parts as numbers and treating missing parts as 0. So "1.9" against "1.10" gives true, "1.2"
     * against "1.2.0" gives false, and an empty argument gives false. A non-numeric part makes
     * parseInt throw NumberFormatException, which is not caught here.
     */
    public static boolean checkForUpdate(final String currentVersionName, final String otherVersionName){
       boolean checkResutlt = false;
        if(TextUtils.isEmpty(currentVersionName) || TextUtils.isEmpty(otherVersionName)){
            return false;
        }
        final String[] currentVersion = currentVersionName.split("\\.");
        final String[] otherVersion = otherVersionName.split("\\.");

        int maxLengthi = Math.max(currentVersion.length, otherVersion.length);
        for (int i = 0; i < maxLengthi; i++) {
            int firstVersionNumber = 0, secondVersionNumber = 0;
            try {
                // Reading past the end of the shorter array throws and is caught, leaving that
                // side at 0.
                firstVersionNumber = Integer.parseInt(currentVersion[i]);
            } catch (ArrayIndexOutOfBoundsException e){
            }
            try {
                secondVersionNumber = Integer.parseInt(otherVersion[i]);
            } catch (ArrayIndexOutOfBoundsException e){
            }

            // The first part that differs decides the result; equal versions fall through to
            // false.
            if(firstVersionNumber != secondVersionNumber){
               return firstVersionNumber < secondVersionNumber;
            }
        }
        return checkResutlt;
    }

    /**
     * Returns this package's versionName, or null when the lookup fails.
     */
    public static String getRunningAppVersionName(Context context){
        String prevVersionCode = null;
        try {
            prevVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prevVersionCode;
    }
}
