/*
 * Holds request constants, a lookup from view keys to activity class names, and builders for the
 * server's base, api and token addresses. The remote addresses all derive from server(), which
 * reads a system property on every call. The Local methods return fixed strings that the property
 * does not affect.
 */
package com.norvetia.android.maplepre;

import java.util.HashMap;
import java.util.Map;

public class Url {
    Map<String, String> map;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    /**
     * 120000 ms is two minutes.
     */
    public static final int VOLLEY_TIMEOUT = 120000; //millis
    public static final int VOLLEY_MAX_RETRIES = 3;


    /**
     * Builds a new map on every call and returns the class-name string for the key, or null for
     * any key not listed, including null. Keys are exact strings: "student_ news" contains a
     * space, so "student_news" returns null.
     */
    public String activityName(String activityView)
    {
        Map<String, String> activityNames = new HashMap<>();
        activityNames.put("student_profile","com.norvetia.android.edumarshal.activities.MyProfileActivity");
        activityNames.put("student_attendance","com.norvetia.android.edumarshal.activities.AttendanceActivity");
        activityNames.put("student_gallery","com.norvetia.android.edumarshal.activities.GalleryActivityActivity");
        activityNames.put("student_ news","com.norvetia.android.edumarshal.activities.NoticeBoardActivity");
        activityNames.put("student_timetable","com.norvetia.android.edumarshal.activities.TimeTableActivity");
        activityNames.put("student_fee","com.norvetia.android.edumarshal.activities.FeePaymentActivity");
        activityNames.put("student_leave","com.norvetia.android.edumarshal.activities.StudentLeaveActivity");
        activityNames.put("student_assignment","com.norvetia.android.edumarshal.activities.AssignmentActivity");
        activityNames.put("student_transport","com.norvetia.android.edumarshal.activities.TransportActivity");
        activityNames.put("student_exam","com.norvetia.android.edumarshal.activities.ExaminationActivity");

        activityNames.put("teacher_profile","com.norvetia.android.edumarshal.activities.MyProfileActivityTeachers");
        activityNames.put("teacher_attendance","com.norvetia.android.edumarshal.activities.TeachersAttendanceActivity");
        activityNames.put("teacher_diary","com.norvetia.android.edumarshal.activities.TeachersDiaryActivity");
        activityNames.put("teacher_sms","com.norvetia.android.edumarshal.activities.TeachersSmsActivity");
        activityNames.put("teacher_gallery","com.norvetia.android.edumarshal.activities.TeachersGalleryActivity");
        activityNames.put("teacher_circular","com.norvetia.android.edumarshal.activities.TeachersCircularActivity");

        return activityNames.get(activityView);
    }

          // The school server's address; the system property maplepre.server points it elsewhere
          public static String server() {
              return System.getProperty("maplepre.server", "https://beta.schoolerp.example/");
          }

          /**
           * Concatenates without a separator, so the server value must end with "/"; the default
           * does, giving the base followed by Token.
           */
          public String volleyLoginApi() {
              return server() + "Token";
          }

          /**
           * This and the other Local methods ignore the maplepre.server property.
           */
          public String volleyApiLocalWithoutApiString() {

              return "http://203.0.113.10:88/";
          }

          /**
           * Because server() is read on each call, a property set at runtime takes effect on the
           * next call.
           */
          public String volleyApiWithoutApiString() {
              return server();
          }

          /**
           * The result ends in "api/", so a path appended to it must not start with "/" or the
           * address holds a double slash.
           */
          public String volleyApi() {

              return server() + "api/";
          }

          public String volleyLocalLoginApi() {
              return "http://203.0.113.10:88/Token";
          }

          public String volleyApiLocal() {
              return "http://203.0.113.10:88/api/";
          }
}
