package com.norvetia.android.maplepre;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Student screens I: profile, attendance calendar, school calendar, timetable, exams, syllabus. */
public class StudentScreensTest extends AppTestBase {

    private Activity open(String tile) {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, tile);
        return next(dashboard);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown view holds exactly this text. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File download(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void profileShowsTheStudentAndBatch() {
        Activity profile = open("My Profile");
        waitUntil("profile", () -> text(profile, R.id.textView_firstName).equals("ASHA K VERMA"));
        waitUntil("batch", () -> text(profile, R.id.textView_batch).contains("Grade 5"));
        assertEquals("ADM-1001", text(profile, R.id.admission_number));
        assertEquals("Ravi Verma", text(profile, R.id.fathername));
        assertEquals("12-May-2014", text(profile, R.id.dob));
    }

    @Test
    public void attendanceShowsAbsencesAndLeaves() {
        JsonObject leave = new JsonObject();
        leave.addProperty("userId", 11);
        leave.addProperty("status", "1");
        server.records("StudentLeave").add(leave);
        Activity attendance = open("Attendance");
        waitUntil("totals", () -> text(attendance, R.id.total_absent_tv).equals("2"));
        assertEquals("1", text(attendance, R.id.total_leave_tv));
        CaldroidFragment calendar = (CaldroidFragment) ((FragmentActivity) attendance)
                .getSupportFragmentManager().findFragmentById(R.id.calendar1);
        waitUntil("absent day coloured", () -> calendar != null
                && calendar.getBackgroundForDateTimeMap().containsKey(new DateTime("2026-12-08")));
    }

    @Test
    public void schoolCalendarListsTheMonthsHolidaysAndCirculars() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject holiday = new JsonObject();
        holiday.addProperty("organizationId", 4);
        holiday.addProperty("name", "Founders Day");
        holiday.addProperty("startDate", today + "T00:00:00");
        holiday.add("endDate", JsonNull.INSTANCE);
        server.records("Holiday").add(holiday);
        JsonObject circular = new JsonObject();
        circular.addProperty("organizationId", 4);
        circular.addProperty("title", "Sports Meet");
        circular.addProperty("content", "On the main ground");
        circular.addProperty("startDate", today + "T00:00:00");
        circular.add("specificCircular", JsonNull.INSTANCE);
        server.records("OrgNews").add(circular);
        Activity calendar = open("Calendar");
        ExpandableListView list = calendar.findViewById(R.id.lvExp);
        waitUntil("lists", () -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Founders Day", ((List<?>) adapter.getChild(0, 0)).get(2));
        assertEquals("Sports Meet", ((List<?>) adapter.getChild(1, 0)).get(2));
    }

    @Test
    public void timetableShowsOneTabPerDayWithItsSubjects() {
        Activity timetable = open("Time Table");
        android.support.design.widget.TabLayout tabs = timetable.findViewById(R.id.tab_layout);
        waitUntil("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("Monday", tabs.getTabAt(0).getText().toString());
        waitUntil("subjects", () -> shows(timetable.getWindow().getDecorView(), "Mathematics"));
    }

    @Test
    public void examScheduleShowsAndReportCardDownloads() {
        Activity exams = open("Examination");
        android.support.design.widget.TabLayout tabs = exams.findViewById(R.id.tab_layout);
        waitUntil("tabs", () -> tabs.getTabCount() == 1);
        assertEquals("Term 1", tabs.getTabAt(0).getText().toString());
        waitUntil("subjects", () -> shows(exams.getWindow().getDecorView(), "Mathematics"));
        tap(exams.findViewById(R.id.report_card_download));
        waitUntil("report card saved", () -> download("report-card-11.pdf").length() > 0);
    }

    @Test
    public void syllabusListsNewestFirstAndDownloadsTheAttachment() {
        Activity syllabus = open("Syllabus");
        ExpandableListView list = syllabus.findViewById(R.id.syllabus_exp_list);
        waitUntil("syllabus", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View science = adapter.getGroupView(0, false, null, list);
        assertTrue(shows(science, "Science"));
        View maths = adapter.getChildView(1, 0, false, null, list);
        assertTrue(shows(maths, "Fractions, decimals and geometry"));
        tap(maths.findViewById(R.id.download_icon_syllabus));
        waitUntil("attachment saved", () -> download("maths-syllabus.pdf").length() > 0);
    }

    @Test
    public void switchedOffModuleSaysSo() {
        server.records("organizations").get(0).getAsJsonObject("moduleSettings")
                .addProperty("disableTimeTableModuleSetting", "1");
        Activity timetable = open("Time Table");
        waitUntil("alert", () -> lastDialog() != null && lastDialog().isShowing());
        Dialog alert = lastDialog();
        assertEquals("Seems service is deactivated",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
