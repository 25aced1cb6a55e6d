/*
 * Wraps one private SharedPreferences file, named by Constants.parentPreferenceKey, in static
 * getter and setter pairs for the signed-in user's session, identity, school settings and module
 * values. Every setter opens an editor, writes one key and calls apply(). apply() updates the
 * in-memory copy at once and writes to disk in the background, so a getter called straight after
 * sees the new value. Getters return a default when the key is absent, in most cases an empty
 * string. Each value has its own key, so no setter changes what another getter returns.
 */
package com.norvetia.android.maplepre.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferenceHandler {

    /**
     * The flag is stored as text, not a boolean, so callers store and compare strings such as
     * "true", and any other text is kept as it is.
     */
    public static void setIsLoggedIn(Context context, String isLoggedIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isLoggedIn", isLoggedIn);
        editor.apply();
    }

    /**
     * Defaults to "false", so a fresh install or cleared data reads as logged out until
     * setIsLoggedIn stores another value.
     */
    public static String getIsLoggedIn(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("isLoggedIn", "false");
    }

    /**
     * Under SharedPreferences rules, passing null to putString removes the key, after which
     * getAccessToken falls back to "".
     */
    public static void setAccessToken(Context context, String accessToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", accessToken);
        editor.apply();
    }

    /**
     * An empty string means no token has been stored.
     */
    public static String getAccessToken(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("access_token", "");
    }

    /**
     * Keys are case-sensitive: this pair uses "UserId" with a capital U, and a read of "userId"
     * would find nothing.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserId", userId);
        editor.apply();
    }

    public static String getUserId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("UserId", "");
    }

    public static void setContextId(Context context, String contextId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("contextId", contextId);
        editor.apply();
    }


    public static String getContextId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("contextId", "");
    }

    /**
     * Module values are opaque strings. Their getters return "" until a setter has run, so an
     * unset module can't be told from one set to "".
     */
    public static void setAttendanceModuleValue(Context context, String attendanceModuleValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("attendanceModuleValue", attendanceModuleValue);
        editor.apply();
    }


    public static String getAttendanceModuleValue(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("attendanceModuleValue", "");
    }

    public static void setGpsTrackingModuleValue(Context context, String gpsTrackingModuleValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gpsTrackingModuleValue", gpsTrackingModuleValue);
        editor.apply();
    }


    public static String getGpsTrackingModuleValue(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("gpsTrackingModuleValue", "");
    }

    /**
     * Role is stored as a string, and getRoleId returns "" before the first setRoleId.
     */
    public static void setRoleId(Context context, String roleId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("roleId", roleId);
        editor.apply();
    }

    public static String getRoleId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("roleId", "");
    }

    /**
     * Stored under "password" exactly as passed in; getPassword returns "" when unset.
     */
    public static void setPassword(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public static String getPassword(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("password", "");
    }

    /**
     * userName and user_name are different keys: this pair writes "userName" while setUserFullName
     * writes "user_name", so updating one never changes the other.
     */
    public static void setUserName(Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        editor.apply();
    }

    public static String getUserName(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("userName", "");
    }

    public static void setUserFullName(Context context, String userFullName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_name", userFullName);
        editor.apply();
    }

    public static String getUserFullName(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("user_name", "");
    }


    public static void setAssignmentModuleName(Context context, String assignmentModuleName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("assignmentName", assignmentModuleName);
        editor.apply();
    }

    /**
     * Unlike most getters, this one defaults to the label "Assignment" rather than "", so a
     * display text comes back even if nothing was stored.
     */
    public static String getAssignmentModuleName(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("assignmentName", "Assignment");
    }

    public static void setSchoolName(Context context, String schoolName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("schoolName", schoolName);
        editor.apply();
    }

    public static String getSchoolName(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("schoolName", "");
    }

    public static void setCategoryId(Context context, String categoryId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("categoryId", categoryId);
        editor.apply();
    }

    public static String getCategoryId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("categoryId", "");
    }

    /**
     * Stored with putInt. Reading "logo_id" through getString would throw ClassCastException, so
     * the key must stay int-typed.
     */
    public static void setLogoId(Context context, int logoId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("logo_id", logoId);
        editor.apply();
    }

    /**
     * The default is 0, so a stored id of 0 can't be told apart from no value.
     */
    public static int getLogoId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getInt("logo_id",  0);
    }

    /**
     * The batch is kept twice under separate keys, "batch" as an int here and "batch_id" as a
     * string below. Neither setter writes the other, so after setBatchIdInt(5) alone,
     * getBatchIdStr still returns its old value, or "" if never set.
     */
    public static void setBatchIdInt(Context context, int batchId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("batch", batchId);
        editor.apply();
    }

    /**
     * Returns 0 when unset, the same value as a stored batch of 0.
     */
    public static int getBatchIdInt(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getInt("batch", 0);
    }

    public static void setBatchIdStr(Context context, String batchId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("batch_id", batchId);
        editor.apply();
    }

    public static String getBatchIdStr(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("batch_id", "");
    }

    public static void setAlbumName(Context context, String albumName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("albumName", albumName);
        editor.apply();
    }

    public static String getAlbumName(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("albumName", "");
    }

    /**
     * MyFirebaseInstanceIDService and MyFirebaseMessagingService both write the messaging token
     * here on refresh, each write replacing the last. A null token removes the key, so getDeviceId
     * then returns "".
     */
    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceId", deviceId);
        editor.apply();
    }

    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("deviceId", "");
    }
    /**
     * instituteType and admissionNumber follow the same pattern as the string pairs above, both
     * defaulting to "".
     */
    public static void setInstituteType(Context context, String instituteType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("instituteType", instituteType);
        editor.apply();
    }

    public static String getInstituteType(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("instituteType", "");
    }

    public static void setAdmissionNumber(Context context, String admissionNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("admissionNumber", admissionNumber);
        editor.apply();
    }

    public static String getAdmissionNumber(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("admissionNumber", "");
    }

    /**
     * The getter sits above its setter; both use the "scannedData" key, and the getter defaults to
     * "".
     */
    public static String getScannedData(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("scannedData", "");
    }

    public static void setScannedData(Context context, String scannedData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("scannedData", scannedData);
        editor.apply();
    }
    /**
     * There are three possible results: "true" or "false" after setIsVisitor, and "" if it was
     * never called, so a check for "false" misses the never-set case.
     */
    public static String getIsVisitor(Context context) {
        return context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE)
                .getString("isVisitor", "");
    }

    /**
     * String.valueOf turns the boolean into "true" or "false", which keeps the key string-typed;
     * reading it with getBoolean would throw ClassCastException.
     */
    public static void setIsVisitor(Context context, boolean isVisitor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.parentPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isVisitor", String.valueOf(isVisitor));
        editor.apply();
    }
}
