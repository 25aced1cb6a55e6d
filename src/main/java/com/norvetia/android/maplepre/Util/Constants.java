package com.norvetia.android.maplepre.Util;

public final class Constants {

    // Name of the SharedPreferences file that AppPreferenceHandler reads and writes
    public static final String parentPreferenceKey = "maplepre_preferences";

    // Seconds between two location posts of LocationService; the stored GPS tracking value
    // replaces it
    public static String mapRefreshRate = "60";
}
