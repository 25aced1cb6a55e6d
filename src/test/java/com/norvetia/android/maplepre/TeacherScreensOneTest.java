/*
 * Drives a teacher's attendance, SMS, profile, absence report, leave and subject schedule screens,
 * plus some student and college accounts, against a fake server. Tests seed or edit server
 * records, log in, open a tile or menu item, work the screen through spinners, Caldroid date
 * dialogs and list rows, and then poll rows, toasts, dialogs or stored records. TODAY is formatted
 * once as yyyy-MM-dd and matched against the dates the app stores. attendance and presentList set
 * up the first batch's list for today, and several attendance tests build on them.
 */
package com.norvetia.android.maplepre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Teacher screens I: batch and subject-wise attendance, SMS, profile, absence report, leaves, subject schedules. */
public class TeacherScreensOneTest extends AppTestBase {

    /**
     * Stored dates such as absentDate and startDate are compared with this text; datetime fields
     * get T00:00:00 appended where checked.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Defaults to teacher1; the three-argument form serves the student and college logins.
     */
    private Activity open(String tile) {
        return open("teacher1", "pass2", tile);
    }

    private Activity open(String user, String password, String tile) {
        Activity dashboard = login(user, password);
        tapTile(dashboard, tile);
        return next(dashboard);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the spinner item at this position once the spinner holds that many items. */
    private void pick(Activity a, int spinnerId, int position) {
        // Waits until the adapter holds more than position items, so pick(a, id, 1) needs at least
        // two, then selects without animation.
        Spinner spinner = a.findViewById(spinnerId);
        waitUntil("spinner items", () -> spinner.getAdapter().getCount() > position);
        spinner.setSelection(position, false);
    }

    /** The first row of the attendance list, once it shows this badge. */
    private View row(Activity a, String badge) {
        // The badge in text3 changes asynchronously after a tap, so this waits until the first
        // child shows the expected letter before returning that child.
        ListView list = a.findViewById(R.id.attendance_listview);
        waitUntil("badge " + badge, () -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.text3).equals(badge));
        return list.getChildAt(0);
    }

    /** Taps a view that opens a Caldroid dialog and picks today in it. */
    private void pickToday(Activity a, View opener) {
        pickDay(a, opener, new Date());
    }

    /** Taps a view that opens a Caldroid dialog and picks that day in it. */
    private void pickDay(Activity a, View opener, Date day) {
        // The one-element array lets the lambda keep the fragment it finds, since a lambda cannot
        // assign a local; calling the listener stands for a tap on that day.
        tap(opener);
        CaldroidFragment[] calendar = new CaldroidFragment[1];
        waitUntil("calendar", () -> (calendar[0] = (CaldroidFragment) ((FragmentActivity) a)
                .getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT")) != null);
        calendar[0].getCaldroidListener().onSelectDate(day, null);
    }

    private JsonObject record(List<JsonObject> records, String field, String value) {
        // Compares fields as strings and returns the first match or null; callers that dereference
        // the result fail with a NullPointerException when nothing is stored.
        for (JsonObject r : records) {
            if (r.has(field) && value.equals(r.get(field).getAsString())) {
                return r;
            }
        }
        return null;
    }

    /** Opens the attendance of the first batch (Grade 5, student1) for today. */
    private Dialog presentList() {
        // The dialog is recognised by its presentBtn, and its recycler must show exactly one
        // student row before it is returned.
        Activity a = attendance();
        tap(a.findViewById(R.id.presentList));
        waitUntil("list dialog", () -> lastDialog() != null && lastDialog().findViewById(R.id.presentBtn) != null);
        ViewGroup list = lastDialog().findViewById(R.id.recycler_view);
        waitUntil("student row", () -> list.getChildCount() == 1);
        return lastDialog();
    }

    private Activity attendance() {
        // Batch position 1 is the first real batch; the wait ends once the list has any row.
        Activity a = open("Attendance");
        pick(a, R.id.batch, 1);
        ListView list = a.findViewById(R.id.attendance_listview);
        waitUntil("attendance list", () -> list.getChildCount() > 0);
        return a;
    }

    @Test
    public void marksAStudentAbsentAndPresentAgain() {
        Activity a = attendance();
        View row = row(a, "P");
        assertEquals("ADM-1001", text(row, R.id.text1));
        assertEquals("ASHA K VERMA", text(row, R.id.text2));
        tap(row.findViewById(R.id.text3));
        row = row(a, "A");
        // each letter stands over its own counter, now "1" bare after the change
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.absent));
        assertEquals(a.findViewById(R.id.absent).getLeft(), a.findViewById(R.id.textA).getLeft());
        assertEquals(a.findViewById(R.id.leaveReject).getLeft(), a.findViewById(R.id.textLR).getLeft());
        JsonObject absent = record(server.records("Attendance"), "absentDate", TODAY);
        assertEquals("11", absent.get("attendeeUserID").getAsString());
        assertEquals("101", absent.get("batchId").getAsString());
        Activity calendar = open("student1", "pass1", "Attendance");
        waitUntil("the student's absences", () -> text(calendar.getWindow().getDecorView(), R.id.total_absent_tv).equals("3"));
        // The teacher's row is tapped again after the student's screen has opened, so both
        // activities stay in use.
        tap(row.findViewById(R.id.text3));
        row(a, "P");
        assertEquals(null, record(server.records("Attendance"), "absentDate", TODAY));
    }

    @Test
    public void acceptsALeaveAppliedForToday() {
        JsonObject leave = new JsonObject();
        leave.addProperty("userId", 11);
        leave.addProperty("batchId", 101);
        leave.addProperty("startDate", TODAY);
        leave.addProperty("endDate", TODAY);
        leave.addProperty("status", 0);
        server.records("StudentLeave").add(leave);
        Activity a = attendance();
        tap(row(a, "L").findViewById(R.id.text3));
        ((AlertDialog) lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(a, "LA");
        assertEquals(1, leave.get("status").getAsInt());
    }

    @Test
    public void aChosenDayStaysAfterThePresentListAndABatchChange() {
        // teacher1 also teaches Grade 6, which has no students
        JsonObject grade6 = new JsonObject();
        grade6.addProperty("userId", 21);
        grade6.addProperty("batchId", 102);
        server.records("EmployeeBatchMapping").add(grade6);
        Activity a = attendance();
        pickDay(a, a.findViewById(R.id.calendarlayout), new GregorianCalendar(2026, Calendar.DECEMBER, 15).getTime());
        row(a, "A");
        tap(a.findViewById(R.id.presentList));
        waitUntil("list dialog", () -> lastDialog() != null && lastDialog().findViewById(R.id.absentBtn) != null);
        lastDialog().dismiss();
        pick(a, R.id.batch, 2);
        ListView list = a.findViewById(R.id.attendance_listview);
        waitUntil("the empty batch", () -> list.getChildCount() == 0);
        pick(a, R.id.batch, 1);
        row(a, "A");
    }

    @Test
    public void dateNeedsABatchFirst() {
        Activity a = open("Attendance");
        pickToday(a, a.findViewById(R.id.calendarlayout));
        assertEquals("Select Batch First", lastToast());
    }

    @Test
    public void sendsAnSmsToTheParentsOfAbsentStudents() {
        JsonObject absent = new JsonObject();
        absent.addProperty("attendeeUserID", 11);
        absent.addProperty("absentDate", TODAY);
        server.records("Attendance").add(absent);
        Activity a = attendance();
        tap(a.findViewById(R.id.presentList));
        waitUntil("list dialog", () -> lastDialog() != null && lastDialog().findViewById(R.id.absentBtn) != null);
        Dialog d = lastDialog();
        tap(d.findViewById(R.id.absentBtn));
        assertEquals("Total Students Absent :- 1", text(d.getWindow().getDecorView(), R.id.total_students));
        tap(d.findViewById(R.id.textview_selectnone));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject sms = server.records("SMSRequest").get(0);
        assertTrue(sms.get("message").getAsString().contains("absent"));
        assertEquals("9876500011", sms.getAsJsonArray("recipientList").get(0).getAsJsonObject().get("number").getAsString());
    }

    @Test
    public void smsNeedsAStudentWithANumber() {
        Dialog d = presentList();
        ViewGroup list = d.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0).findViewById(R.id.checkbox));
        assertTrue(!((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        tap(d.findViewById(R.id.textview_selectnone));
        assertEquals(app.getString(R.string.select_atleast_one_student), lastToast());
    }

    @Test
    public void aStudentTickedAgainStaysTickedWhenTheListIsShownAgain() {
        Dialog d = presentList();
        ViewGroup list = d.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0).findViewById(R.id.checkbox));
        tap(list.getChildAt(0).findViewById(R.id.checkbox));
        tap(d.findViewById(R.id.absentBtn));
        tap(d.findViewById(R.id.presentBtn));
        waitUntil("student row", () -> list.getChildCount() == 1);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void profileShowsNameDepartmentAndCategory() {
        Activity p = open("My Profile");
        waitUntil("department", () -> text(p.getWindow().getDecorView(), R.id.textView_phone).equals("Teaching"));
        waitUntil("category", () -> text(p.getWindow().getDecorView(), R.id.textView_address).equals("Teacher"));
        assertEquals("teacher1", text(p.getWindow().getDecorView(), R.id.textView_batch));
    }

    @Test
    public void absenceReportListsMyAbsentDays() {
        Activity r = open("Attendance Report");
        ViewGroup list = r.findViewById(R.id.recycler_view_atd_report);
        waitUntil("report row", () -> list.getChildCount() == 1);
        assertTrue(shows(list.getChildAt(0), "10 Dec 2026"));
        assertTrue(shows(list.getChildAt(0), "Absent"));
    }

    private static boolean shows(View v, String text) {
        // Depth-first search for a TextView whose whole text equals the string, so partial matches
        // fail; list rows are found only as laid-out children.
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

    @Test
    public void appliesLeaveForAStudent() {
        applyTodaysLeaveForTheFirstStudent();
        // the app's answer starts the teacher's dashboard, so it must be in before the student logs in
        waitUntil("leave applied", () -> app.getString(R.string.leave_applied_successfully).equals(lastToast()));
        // The stored leave has reason Fever, user 11 and today's start date, and student1's leave
        // list shows it as Reason : Fever.
        JsonObject leave = record(server.records("StudentLeave"), "reason", "Fever");
        assertEquals("11", leave.get("userId").getAsString());
        assertEquals(TODAY, leave.get("startDate").getAsString());
        Activity list = open("student1", "pass1", "Leave");
        waitUntil("the student's leave list", () -> shows(list.getWindow().getDecorView(), "Reason : Fever"));
    }

    /** A teacher applies today's leave, reason "Fever", for the first student of the first batch. */
    private void applyTodaysLeaveForTheFirstStudent() {
        // Picks batch 1 and student 1, types the reason, picks today as start and end, and submits
        // without waiting, so callers wait for the answer themselves.
        Activity a = open("Student Leave");
        pick(a, R.id.batch_spinner, 1);
        pick(a, R.id.student_name_spinner, 1);
        type(a.getWindow().getDecorView(), R.id.teacher_leave_reason, "Fever");
        pickToday(a, a.findViewById(R.id.start_date_linear));
        pickToday(a, a.findViewById(R.id.end_date_linear));
        tap(a.findViewById(R.id.teacher_submit_leave));
    }

    @Test
    public void studentLeaveNeedsAReason() {
        Activity a = open("Student Leave");
        pick(a, R.id.batch_spinner, 1);
        pickToday(a, a.findViewById(R.id.start_date_linear));
        pickToday(a, a.findViewById(R.id.end_date_linear));
        tap(a.findViewById(R.id.teacher_submit_leave));
        assertEquals(app.getString(R.string.all_fields_mandatory), lastToast());
    }

    @Test
    public void studentLeaveNeedsAStudent() {
        Activity a = open("Student Leave");
        pick(a, R.id.batch_spinner, 1);
        Spinner names = a.findViewById(R.id.student_name_spinner);
        waitUntil("the batch's students", () -> names.getAdapter().getCount() > 1);
        type(a.getWindow().getDecorView(), R.id.teacher_leave_reason, "Fever");
        pickToday(a, a.findViewById(R.id.start_date_linear));
        pickToday(a, a.findViewById(R.id.end_date_linear));
        tap(a.findViewById(R.id.teacher_submit_leave));
        assertEquals(app.getString(R.string.all_fields_mandatory), lastToast());
    }

    @Test
    public void studentLeaveOverlappingAnEarlierOneIsRefused() {
        JsonObject leave = new JsonObject();
        leave.addProperty("userId", 11);
        leave.addProperty("startDate", TODAY);
        leave.addProperty("endDate", TODAY);
        server.records("StudentLeave").add(leave);
        applyTodaysLeaveForTheFirstStudent();
        waitUntil("the refusal", () -> shows(lastDialog().getWindow().getDecorView(), "Leave already applied"));
        assertEquals(app.getString(R.string.can_not_apply_leave), lastToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void appliesForMyOwnLeave() {
        Activity a = open("Apply Leave");
        pick(a, R.id.leave_type_spinner, 2);
        type(a.getWindow().getDecorView(), R.id.teacher_leave_reason, "Conference");
        pickToday(a, a.findViewById(R.id.start_date_layout));
        pickToday(a, a.findViewById(R.id.end_date_layout));
        tap(a.findViewById(R.id.teacher_leave_submit));
        waitUntil("leave stored", () -> record(server.records("StudentLeave"), "reason", "Conference") != null);
        JsonObject leave = record(server.records("StudentLeave"), "reason", "Conference");
        assertEquals("2", leave.get("leavetType").getAsString());
        assertEquals("21", leave.get("postedBy").getAsString());
    }

    @Test
    public void ownLeavePickerDisablesTheSundaysOfTheMonthShown() {
        Activity a = open("Apply Leave");
        tap(a.findViewById(R.id.start_date_layout));
        CaldroidFragment calendar = (CaldroidFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        // Moves the shown month forward, so the check covers a month other than the one opened.
        calendar.nextMonth();
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.MONTH, 1);
        sunday.set(Calendar.DAY_OF_MONTH, 1);
        // From day 1 of next month, adding (SUNDAY − weekday + 7) % 7 days reaches the first
        // Sunday; if day 1 is a Wednesday (4), (1 − 4 + 7) % 7 = 4 gives the 5th.
        sunday.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        List<?> disabled = (List<?>) calendar.getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
        assertTrue(disabled.contains(CalendarHelper.convertDateToDateTime(sunday.getTime())));
    }

    @Test
    public void ownLeaveNeedsALeaveType() {
        Activity a = open("Apply Leave");
        type(a.getWindow().getDecorView(), R.id.teacher_leave_reason, "Conference");
        pickToday(a, a.findViewById(R.id.start_date_layout));
        pickToday(a, a.findViewById(R.id.end_date_layout));
        tap(a.findViewById(R.id.teacher_leave_submit));
        assertEquals(app.getString(R.string.all_fields_mandatory), lastToast());
    }

    @Test
    public void attendanceIsClosedWithoutTheRoleMapping() {
        // The studentattendance setting is turned off before login, so the Attendance tile answers
        // with a deactivated-service dialog.
        record(server.records("RoleMapping"), "settingKey", "studentattendance").addProperty("settingValue", false);
        open("Attendance");
        waitUntil("alert", () -> lastDialog() != null && shows(lastDialog().getWindow().getDecorView(), "Seems service is deactivated"));
    }

    @Test
    public void recordsANoCountDayForASubject() {
        Activity dashboard = login("teacher1", "pass2");
        tapMenu(dashboard, R.id.action_subject_schedules);
        Activity a = next(dashboard);
        pick(a, R.id.subject_schedules_batch_spinner, 1);
        ListView list = a.findViewById(R.id.subject_schedules_list_view);
        waitUntil("subjects", () -> list.getChildCount() == 1);
        assertEquals("Mathematics", text(list.getChildAt(0), R.id.sub_name));
        type(list.getChildAt(0), R.id.comment_3_letter, "Sports day");
        tap(list.getChildAt(0).findViewById(R.id.submit_btn));
        waitUntil("stored", () -> server.records("AttendanceSubjectWiseNoCountAbsentDay").size() == 1);
        JsonObject day = server.records("AttendanceSubjectWiseNoCountAbsentDay").get(0);
        assertEquals("301", day.get("subjectId").getAsString());
        assertEquals("Sports day", day.get("reason").getAsString());
        assertEquals(TODAY + "T00:00:00", day.get("absentDate").getAsString());
    }

    @Test
    public void marksAttendancePerSubjectWhenTheSchoolAsksForIt() {
        Activity dashboard = login("collegeteacher1", "pass6");
        waitUntil("setting stored", () -> "1".equals(AppPreferenceHandler.getAttendanceModuleValue(app)));
        tapMenu(dashboard, R.id.action_dashboard_teachers);
        dashboard = next(dashboard);
        tapMenu(dashboard, R.id.action_attendance_teachers);
        Activity a = next(dashboard);
        pick(a, R.id.batch_spinner, 1);
        pick(a, R.id.subject_name_spinner, 1);
        ListView list = a.findViewById(R.id.attendance_list_view);
        waitUntil("unmarked", () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.text3).equals("--"));
        tap(list.getChildAt(0).findViewById(R.id.text3));
        waitUntil("present", () -> text(list.getChildAt(0), R.id.text3).equals("P"));
        tap(list.getChildAt(0).findViewById(R.id.text3));
        waitUntil("absent", () -> text(list.getChildAt(0), R.id.text3).equals("A"));
        JsonObject mark = record(server.records("Attendance"), "subjectId", "311");
        assertEquals(TODAY, mark.get("absentDate").getAsString());
        assertTrue(mark.get("isAbsent").getAsBoolean());
        // Tapping the name opens the student's profile, whose family part is waited for first and
        // whose address part appears only after address_button is touched.
        tap(list.getChildAt(0).findViewById(R.id.text1));
        Activity profile = next(a);
        waitUntil("the student's profile", () -> text(profile.getWindow().getDecorView(), R.id.textView_batch).contains("B.Sc. Year 1"));
        assertEquals("ADM-5901", text(profile.getWindow().getDecorView(), R.id.admission_number));
        View more = profile.findViewById(R.id.view_more_layout);
        waitUntil("the family part", () -> more.findViewById(R.id.fathername) != null);
        assertEquals("Gopal Iyer", text(more, R.id.fathername));
        touch(profile.findViewById(R.id.address_button));
        waitUntil("the address part", () -> more.findViewById(R.id.textView_address) != null);
        assertEquals("21 College Road Norvetia", text(more, R.id.textView_address));
    }

    @Test
    public void collegeStudentSeesAttendancePerSubject() {
        JsonObject mark = new JsonObject();
        mark.addProperty("attendeeUserID", 13);
        mark.addProperty("absentDate", TODAY);
        mark.addProperty("subjectId", 311);
        mark.addProperty("isAbsent", true);
        server.records("Attendance").add(mark);
        Activity a = open("collegestudent1", "pass7", "Attendance");
        ListView list = a.findViewById(R.id.college_attendance_listview);
        waitUntil("subject row", () -> list.getChildCount() == 1);
        assertEquals("Mathematics", text(list.getChildAt(0), R.id.sub_name_tv));
        // each count stands beside its label
        assertEquals("1", text((View) viewWithText(list, "Absent").getParent(), R.id.absent_count_tv));
        assertEquals("0", text((View) viewWithText(list, "Present").getParent(), R.id.present_count_tv));
    }
}
