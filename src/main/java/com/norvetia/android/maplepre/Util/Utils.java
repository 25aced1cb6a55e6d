/*
 * Static helpers that format the current or a given date in fixed patterns, pick dashboard icon
 * names, and schedule the next LocationService run through AlarmManager, plus one instance method
 * that turns a Bitmap into Base64 text.
 */
package com.norvetia.android.maplepre.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.norvetia.android.maplepre.service.LocationService;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Each formatter builds a new SimpleDateFormat on every call with the device's default locale
     * and time zone, so month names and times follow the device settings.
     */
    public static String dateFormatddmmyy() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public static String dateFormatyymmdd() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String dateFormatmmyyyy() {
        return new SimpleDateFormat("MMM-yyyy").format(new Date());
    }

    public static String dateFormatyymmddNew(Date date) {
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }

    // Server dates come as yyyy-MM-dd'T'HH:mm:ss
    public static Date stringDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
    }

    public static String getHolidayDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    public static String getMonth(Date date) {
        return new SimpleDateFormat("MM").format(date);
    }

    public static String getLocalTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    // Name of the drawable of a dashboard tile: one per menu id and role
    public static String getDashboardIconName(int menuId, String roleId) {
        // Ids outside 1..24 get the fallback icon. Otherwise menu 5 with role "2" gives
        // dashboard_teacher_5, and any other role, null included, gives dashboard_student_5.
        if (menuId < 1 || menuId > 24) {
            return "dashboard_default";
        }
        return ("2".equals(roleId) ? "dashboard_teacher_" : "dashboard_student_") + menuId;
    }

    // Starts LocationService again after rate seconds
    public static void setReminder(Context context, String rate) {
        long seconds;
        try {
            // A rate such as " 30 " is trimmed and parsed; text that is not a whole number falls
            // back to Constants.mapRefreshRate.
            seconds = Long.parseLong(rate.trim());
        } catch (NumberFormatException e) {
            seconds = Long.parseLong(Constants.mapRefreshRate);
        }
        // Request code 0 with the same explicit intent matches the earlier PendingIntent, so each
        // call replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, LocationService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at wall-clock time now plus seconds*1000 ms, which is 30000
        // ms for a rate of 30.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, pendingIntent);
    }

    public String BitMapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // The picture is re-encoded as JPEG at quality 90, and Base64.DEFAULT breaks the encoded
        // text into lines.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
