package com.norvetia.android.maplepre;

import java.util.HashMap;
import java.util.Map;

public class Url {
    Map<String, String> map;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    public static final int VOLLEY_TIMEOUT = 120000; //millis
    public static final int VOLLEY_MAX_RETRIES = 3;


    public String activityName(String activityView)
    {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("student_profile","com.norvetia.android.edumarshal.activities.MyProfileActivity");
        stringStringMap.put("student_attendance","com.norvetia.android.edumarshal.activities.AttendanceActivity");
        stringStringMap.put("student_gallery","com.norvetia.android.edumarshal.activities.GalleryActivityActivity");
        stringStringMap.put("student_ news","com.norvetia.android.edumarshal.activities.NoticeBoardActivity");
        stringStringMap.put("student_timetable","com.norvetia.android.edumarshal.activities.TimeTableActivity");
        stringStringMap.put("student_fee","com.norvetia.android.edumarshal.activities.FeePaymentActivity");
        stringStringMap.put("student_leave","com.norvetia.android.edumarshal.activities.StudentLeaveActivity");
        stringStringMap.put("student_assignment","com.norvetia.android.edumarshal.activities.AssignmentActivity");
        stringStringMap.put("student_transport","com.norvetia.android.edumarshal.activities.TransportActivity");
        stringStringMap.put("student_exam","com.norvetia.android.edumarshal.activities.ExaminationActivity");

        stringStringMap.put("teacher_profile","com.norvetia.android.edumarshal.activities.MyProfileActivityTeachers");
        stringStringMap.put("teacher_attendance","com.norvetia.android.edumarshal.activities.TeachersAttendanceActivity");
        stringStringMap.put("teacher_diary","com.norvetia.android.edumarshal.activities.TeachersDiaryActivity");
        stringStringMap.put("teacher_sms","com.norvetia.android.edumarshal.activities.TeachersSmsActivity");
        stringStringMap.put("teacher_gallery","com.norvetia.android.edumarshal.activities.TeachersGalleryActivity");
        stringStringMap.put("teacher_circular","com.norvetia.android.edumarshal.activities.TeachersCircularActivity");

        return stringStringMap.get(activityView);
    }

          // The school server's address; the system property maplepre.server points it elsewhere
          public static String server() {
              return System.getProperty("maplepre.server", "https://beta.schoolerp.example/");
          }

          public String volleyLoginApi() {
              return server() + "Token";
          }

          public String volleyApiLocalWithoutApiString() {

              return "http://203.0.113.10:88/";
          }

          public String volleyApiWithoutApiString() {
              return server();
          }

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
