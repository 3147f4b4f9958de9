/*
 * Collects the server script names, base addresses and SharedPreferences key names the app uses,
 * plus static helpers that read and write one private preferences file named by XDROPPREFS. Every
 * helper reopens that file from the given Context, keeps the handle in a shared static field, and
 * edits with apply. apply updates the in-memory values at once and writes to disk in the
 * background without reporting failure. Strings, floats, ints and Gson-encoded objects can be
 * stored, and getSharedPreference and getUserId read back the string and int kinds.
 */
package com.selvato.x_drop.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class XDropConstants {
    /**
     * Names that end in "?" already carry the mark that starts a query string, unlike the others.
     */
    public static final String CLAIM_REWARD = "claim_reward.php?";
    public static final String CANCEL_ORDER = "cancel_order.php";
    public static final String EDIT_ORDER_DETAILS = "edit_order_details.php";
    public static final String DELETE_NOTIFICATION = "delete_notifications.php?";
    public static final String SHOW_NOTIFICATION = "show_notifications.php?";
    public static final String GET_RATING = "getuser_rating.php";
    public static final String INSERT_SUBSCRIPTION = "insert_subscribed_data.php?";
    public static final String SUBSCRIPTION = "subscription_data.php?";
    public static final String RATING = "insert_ratings.php";
    public static final String VIEW_REWARD = "view_reward.php?";
    public static final String VELIDATE_COUPON = "validate_coupon.php";
    public static final String REWARD_LIST = "user_reward.php";
    public static final String ORDER_LIST = "get_orders.php";
    public static final String LOGIN_FILE = "login.php?";
    public static final String REGISTRATION_FILE = "registration.php?";
    public static final String RUNNER_LOCATION = "get_runner_location.php?";
    public static final String ALL_RUNNER_LOCATION = "get_all_runner.php?";
    public static final String BASEURL = "https://www.backend.example/clients/xdrop/api/";
    /**
     * IMAGE_PREFIX equals BASEURL with uploads/ appended.
     */
    public static final String IMAGE_PREFIX = "https://www.backend.example/clients/xdrop/api/uploads/";
    /**
     * The geocode address is on a different host from BASEURL, and SEARCHPICKUPACTIVITY holds its
     * json? part.
     */
    public static final String BASEURL_SEARCHPICKUPACTIVITY = "https://maps.google.com/maps/api/geocode/";
    public static final String SEARCHPICKUPACTIVITY = "json?";
    public static final String FORGETPASSWORD_FILE = "forget_password.php";
    public static final String POSTORDER_FILE = "postorder.php?";
    /**
     * POSTORDER_FILE_1 and POSTORDER_FILE_2 hold the same script name.
     */
    public static final String POSTORDER_FILE_1 = "postorder_new.php?";
    public static final String POSTORDER_FILE_2 = "postorder_new.php?";
    public static final String LOCATION_AREA = "dropper_available_pincode.php";
    public static final String UPDATE_PROFILE = "update_user.php";
    public static final String MOBILE_NO_VERIFICATION = "mobile_no_verification.php";
    public static final String RESET_PASSWORD = "change_password.php";
    public static final String GET_COST_VALIDATE_LOCATION = "get_cost.php?";
    /**
     * XDROPPREFS names the preferences file itself; the constants around it are key names stored
     * inside that file.
     */
    public static final String FCMID = "fcmid";
    public static final String XDROPPREFS = "XDROPPREFS";
    public static final String USERDETAILS = "USERDETAILS";
    public static final String USERLAT = "LAT";
    public static final String USERLONG = "LONG";
    public static final String USERID = "USERID";
    public static final String USERSELECTEDLOCATION = "SELECTEDLOCATION";
    public static final String LOGGEDIN = "LOGGEDIN";
    public static final String REGISTERED = "REGISTERED";
    /**
     * Every helper overwrites this before using it, so no method depends on what an earlier call
     * left here.
     */
    private static SharedPreferences sharedpreferences;


    /**
     * Replaces any earlier value under key, whatever type that value had.
     */
    public static void putSharedPreferenceForString(Context context, String key, String value) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores the value as a float, so it loses precision; for example a
     * coordinate of 12.971598765 comes back near 12.971599. Read it with getFloat, since
     * getSharedPreference throws ClassCastException on this key.
     */
    public static void putSharedPreferenceForFloat(Context context, String key, double value) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    /**
     * Gson turns value into JSON text that is stored as a string. getSharedPreference returns that
     * text, and it has to be parsed back with Gson into the right type. A null value is stored as
     * the text null.
     */
    public static void putSharedPreferenceForObject(Context context, String key, Object value) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Gson cgson = new Gson();
        editor.putString(key, cgson.toJson(value));
        editor.apply();
    }

    /**
     * Returns an empty string when the key is absent, and throws ClassCastException when the key
     * holds a non-string value, such as the int under USERID.
     */
    public static String getSharedPreference(Context context, String key) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, "");
    }

    /**
     * Reads only the fixed USERID key and returns 0 when nothing is stored there.
     */
    public static int getUserId(Context context) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        return sharedpreferences.getInt(USERID, 0);
    }

    /**
     * Writes an int under any key, but getUserId sees the value only when key is USERID.
     */
    public static void putUserId(Context context, String key, int value) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Removes every key in XDROPPREFS, including the login flags and the user id. Other preference
     * files are left alone.
     */
    public static void clearAllData(Context context) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedpreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Removes a single key; a key that is not present leaves the file unchanged.
     */
    public static void clear(Context context,String key) {
        sharedpreferences = context.getSharedPreferences(XDROPPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedpreferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
