/*
 * Robolectric tests of the student's first screens. Each test logs in, taps a dashboard tile,
 * takes the activity that tile starts, and then waits for and checks what it shows. Tests add or
 * change the records that `server` hands out before opening a screen, so the screen reads the
 * altered data. The private helpers read a TextView's text, search a view tree for a text, pull
 * the reason column out of the calendar list, find the Caldroid fragment and build a path in the
 * public Downloads folder. Several tests fix the screen size so that layout checks have definite
 * bounds.
 */
package com.norvetia.android.maplepre;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Student screens I: profile, attendance calendar, school calendar, timetable, exams, syllabus. */
public class StudentScreensTest extends AppTestBase {

    /**
     * Logs in as the first student on every call, taps the named tile and returns the activity
     * started from the dashboard, so each test begins from a fresh login.
     */
    private Activity open(String tile) {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, tile);
        return next(dashboard);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown view holds exactly this text. */
    private static boolean shows(View v, String text) {
        // Walks the tree depth first. A TextView matches only on equal text, never on contained
        // text. Each child of a ViewGroup is searched in order, and the first hit stops the walk.
        // A view that is neither kind, or an empty group, gives false.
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

    /** The reason column of the calendar list's rows in a group (0 holidays, 1 events). */
    private static List<Object> reasons(ExpandableListView list, int group) {
        List<Object> out = new ArrayList<>();
        // Each child the adapter returns is cast to a List and read at index 2, so a child of any
        // other type fails with ClassCastException. The adapter is asked again on every step, so
        // the result follows whatever data the list holds when this is called.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            out.add(((List<?>) list.getExpandableListAdapter().getChild(group, i)).get(2));
        }
        return out;
    }

    private static CaldroidFragment calendarOf(Activity a) {
        // Null until the activity has attached the fragment under R.id.calendar1, which is why
        // tests wait for a non-null result before using it.
        return (CaldroidFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    private static File download(String name) {
        // Only builds the path and creates nothing, so tests wait for the file to reach a non-zero
        // length.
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
        // length() is 0 both while the file is absent and while it is still empty, so this one
        // wait covers both cases.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved_images/profileImage502.jpg");
        waitUntil("the photo from fileblob", () -> photo.length() > 0);
        // shown whole, not a sliver
        ImageView picture = profile.findViewById(R.id.profile_pic);
        assertNotNull(picture.getDrawable());
        assertTrue(picture.getWidth() >= 100 && picture.getHeight() >= 100);
        // Removing middleName from the second student's user record checks that the profile still
        // fills in, here the batch and admission number, when that field is missing.
        server.find("users", "loginName", "student2").remove("middleName");
        Activity dashboard = login("student2", "pass5");
        tapTile(dashboard, "My Profile");
        Activity other = next(dashboard);
        waitUntil("the batch of school 58", () -> text(other, R.id.textView_batch).equals("Grade 12 (A)"));
        waitUntil("the profile without a middle name", () -> text(other, R.id.admission_number).equals("ADM-5801"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void attendanceShowsAbsencesAndLeaves() {
        // An extra leave with status "1" for userId 11 is added before the screen opens, so it is
        // among the leaves the screen loads.
        JsonObject leave = new JsonObject();
        leave.addProperty("userId", 11);
        leave.addProperty("status", "1");
        server.records("StudentLeave").add(leave);
        Activity attendance = open("Attendance");
        waitUntil("totals", () -> text(attendance, R.id.total_absent_tv).equals("2"));
        // The expected total is counted from the same records rather than written out, so the
        // check holds however many matching leaves were seeded. For example, one matching seeded
        // leave plus this one expects "2".
        long approved = server.records("StudentLeave").stream()
                .filter(l -> l.get("userId").getAsInt() == 11 && l.get("status").getAsString().equals("1")).count();
        assertEquals(String.valueOf(approved), text(attendance, R.id.total_leave_tv));
        waitUntil("calendar", () -> calendarOf(attendance) != null);
        // The background map is keyed by date4j DateTime. The drawable found there must be a
        // ColorDrawable whose colour equals calendar_leave_color, otherwise the cast or the
        // comparison fails.
        Drawable absent = calendarOf(attendance).getBackgroundForDateTimeMap().get(new DateTime(2026, 12, 8, 0, 0, 0, 0));
        assertEquals(attendance.getResources().getColor(R.color.calendar_leave_color), ((ColorDrawable) absent).getColor());
        ListView absences = attendance.findViewById(R.id.attendance_listview);
        waitUntil("the absence rows", () -> {
            // Laying the list out inside the wait makes it create its row views, because
            // getChildCount counts only rows that have been laid out.
            layOut(absences);
            return absences.getChildCount() > 0;
        });
        // Child 0 is the top row on screen, which the test expects to be the newest absence.
        View newest = absences.getChildAt(0);
        assertEquals("15", ((TextView) newest.findViewById(R.id.attendance_date)).getText().toString());
        assertEquals("Family function", ((TextView) newest.findViewById(R.id.attendance_reason)).getText().toString());
    }

    /** Gives the server a holiday of school 4 on that day and a circular at that time of it. */
    private void holidayAndCircularOn(String date, String time) {
        JsonObject holiday = new JsonObject();
        holiday.addProperty("organizationId", 4);
        holiday.addProperty("name", "Founders Day");
        holiday.addProperty("startDate", date + "T00:00:00");
        holiday.add("endDate", JsonNull.INSTANCE);
        server.records("Holiday").add(holiday);
        JsonObject circular = new JsonObject();
        circular.addProperty("organizationId", 4);
        circular.addProperty("title", "Sports Meet");
        circular.addProperty("content", "On the main ground");
        circular.addProperty("startDate", date + time);
        circular.add("specificCircular", JsonNull.INSTANCE);
        server.records("OrgNews").add(circular);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void schoolCalendarListsTheMonthsHolidaysAndCirculars() {
        // Today's date as yyyy-MM-dd puts the holiday and the circular in the month the calendar
        // opens on, with the circular at midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        holidayAndCircularOn(today, "T00:00:00");
        Activity calendar = open("Calendar");
        ExpandableListView list = calendar.findViewById(R.id.lvExp);
        waitUntil("calendar", () -> calendarOf(calendar) != null);
        assertTrue(reasons(list, 0).contains("Founders Day"));
        assertTrue(reasons(list, 1).contains("Sports Meet"));
        // A snapshot of the events group is compared after moving one month forward and back
        // again, so returning must restore the same events in the same order, with none lost or
        // repeated.
        List<Object> events = reasons(list, 1);
        tap(calendarOf(calendar).getRightArrowButton());
        // The holiday leaving group 0 shows that the list was reloaded for the next month.
        waitUntil("the next month's answers", () -> !reasons(list, 0).contains("Founders Day"));
        tap(calendarOf(calendar).getLeftArrowButton());
        waitUntil("this month's answers again", () -> reasons(list, 0).contains("Founders Day"));
        assertEquals(events, reasons(list, 1));
        // the first event's date stands in its coloured header
        list.expandGroup(1);
        layOut(list);
        // The packed position for group 1, child 0 is turned into a flat position and used
        // directly as a child index. That matches only while the list starts at its first row,
        // which holds right after layOut.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)));
        View date = row.findViewById(R.id.attendance_date);
        assertSame(date, row.findViewById(R.id.ll_attendance_activity_list_view).findViewById(R.id.attendance_date));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void schoolCalendarOnAGermanDeviceTellsOfACircularOnItsDay() {
        // The device locale is saved and restored in the finally block, so a failing assertion
        // does not leave Locale.GERMANY set for later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The chosen day is the 1st of the current month, moved to the 2nd when the 1st is a
            // Sunday. The day therefore always lies in the month shown and is never a Sunday.
            Calendar day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_MONTH, 1);
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            // The circular is set at 10:30 rather than midnight, so it must still be matched to
            // its day despite having a time part.
            holidayAndCircularOn(date, "T10:30:00");
            Activity calendar = open("Calendar");
            ExpandableListView list = calendar.findViewById(R.id.lvExp);
            waitUntil("calendar", () -> calendarOf(calendar) != null);
            assertTrue(reasons(list, 0).contains("Founders Day"));
            assertTrue(reasons(list, 1).contains("Sports Meet"));
            // a tap on the day tells of its circular
            calendarOf(calendar).getCaldroidListener().onSelectDate(new GregorianCalendar(day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTime(), null);
            // The listener is called directly with that day at midnight and a null view. The wait
            // then scans every TextView under the window's decor view for one that starts with
            // "Title:- Event" and names the circular.
            waitUntil("the day's circular", () -> {
                for (View v : views(calendar.getWindow().getDecorView(), TextView.class)) {
                    String shown = ((TextView) v).getText().toString();
                    if (shown.startsWith("Title:- Event") && shown.contains("Sports Meet")) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void timetableShowsOneTabPerDayWithItsSubjects() {
        Activity timetable = open("Time Table");
        android.support.design.widget.TabLayout tabs = timetable.findViewById(R.id.tab_layout);
        // Exactly two day tabs are expected from the seeded timetable.
        waitUntil("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("Monday", tabs.getTabAt(0).getText().toString());
        waitUntil("subjects", () -> shows(timetable.getWindow().getDecorView(), "Mathematics"));
        // the day's last period lies whole on the screen
        layOut(tabs);
        boolean whole = false;
        // Each shown "Period 3" text is followed up to the row that is a direct child of a
        // ListView. That row counts as whole when its visible rectangle is as tall as the row
        // itself. whole is OR-ed, so one fully visible match is enough.
        for (View period : views(timetable.getWindow().getDecorView(), TextView.class)) {
            if (period.isShown() && ((TextView) period).getText().toString().equals("Period 3")) {
                View row = period;
                while (!(row.getParent() instanceof ListView)) {
                    row = (View) row.getParent();
                }
                Rect seen = new Rect();
                whole |= row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight();
            }
        }
        assertTrue(whole);
    }

    @Test
    public void timetableShowsTheTabsOfTheTimetableItLists() {
        // deepCopy leaves the seeded second timetable record unchanged while the copy gets batchId
        // 101. The tab count staying at two, with Wednesday second, shows that the added record
        // brings no extra tab.
        JsonObject second = server.records("TimeSheetList").get(1).deepCopy();
        second.addProperty("batchId", 101);
        server.records("TimeSheetList").add(second);
        Activity timetable = open("Time Table");
        android.support.design.widget.TabLayout tabs = timetable.findViewById(R.id.tab_layout);
        // The wait is only for any tab, and the exact count is asserted afterwards, so an extra
        // tab fails the test instead of making it time out.
        waitUntil("tabs", () -> tabs.getTabCount() > 0);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Wednesday", tabs.getTabAt(1).getText().toString());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void examScheduleShowsAndReportCardDownloads() {
        Activity exams = open("Examination");
        android.support.design.widget.TabLayout tabs = exams.findViewById(R.id.tab_layout);
        waitUntil("tabs", () -> tabs.getTabCount() == 1);
        assertEquals("Term 1", tabs.getTabAt(0).getText().toString());
        waitUntil("subjects", () -> shows(exams.getWindow().getDecorView(), "Mathematics"));
        // the schedule starts under the tabs, not in the lower half of the screen
        layOut(tabs);
        int[] at = new int[2];
        // getLocationOnScreen puts x in at[0] and y in at[1]. The y value must be less than half
        // the display height in pixels.
        viewWithText(tabs.getRootView(), "Mathematics").getLocationOnScreen(at);
        assertTrue(at[1] < tabs.getResources().getDisplayMetrics().heightPixels / 2);
        tap(exams.findViewById(R.id.report_card_download));
        // The report card is expected under this name in the public Downloads folder, and the wait
        // ends once the file has bytes.
        waitUntil("report card saved", () -> download("report-card-11.pdf").length() > 0);
    }

    @Test
    public void syllabusListsNewestFirstAndDownloadsTheAttachment() {
        Activity syllabus = open("Syllabus");
        ExpandableListView list = syllabus.findViewById(R.id.syllabus_exp_list);
        waitUntil("syllabus", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group and child views are built straight from the adapter with no convertView, so they
        // are checked without expanding the list. Group 0 must show Science, and child 0 of group
        // 1 must show the maths topics.
        View science = adapter.getGroupView(0, false, null, list);
        assertTrue(shows(science, "Science"));
        View maths = adapter.getChildView(1, 0, false, null, list);
        assertTrue(shows(maths, "Fractions, decimals and geometry"));
        tap(maths.findViewById(R.id.download_icon_syllabus));
        waitUntil("attachment saved", () -> download("maths-syllabus.pdf").length() > 0);
    }

    @Test
    public void switchedOffModuleSaysSo() {
        // Setting disableTimeTableModuleSetting to "1" on the first organization's moduleSettings
        // happens before login, so the timetable is already switched off when the tile is tapped.
        server.records("organizations").get(0).getAsJsonObject("moduleSettings")
                .addProperty("disableTimeTableModuleSetting", "1");
        open("Time Table");
        waitUntil("the deactivated alert", () -> {
            // The dialog may not exist yet, or may lack a message view, so both are null-checked
            // before the text is compared. The wait ends only once the dialog is also showing.
            Dialog alert = lastDialog();
            TextView message = alert == null ? null : alert.findViewById(android.R.id.message);
            return message != null && alert.isShowing()
                    && message.getText().toString().equals("Seems service is deactivated");
        });
    }
}
