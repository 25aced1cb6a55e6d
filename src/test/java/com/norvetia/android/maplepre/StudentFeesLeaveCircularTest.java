/*
 * Robolectric tests of the student's fee, leave, assignment, circular, notice board and event
 * screens against a fake school server. Tests log in as a student, change the server's records
 * where a case needs it, open a screen, and drive it by taps, typing and picker values. They then
 * check the shown text, toasts and dialogs, the files saved under external storage and the records
 * the server stored. The helpers at the end step the paused main looper in 200 ms slices and lay
 * the window out so lists make their rows. They also gather the text of shown views so the tests
 * can search it.
 */
package com.norvetia.android.maplepre;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import hirondelle.date4j.DateTime;

import schoolserver.SchoolServer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Student screens II: fees, leave, assignments, circulars, notice board and the events list. */
public class StudentFeesLeaveCircularTest extends AppTestBase {

    @Test
    public void feeDuesListTheUnpaidCollectionsWithTheirParticulars() {
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        assertShows(fees, "Asha", "1500.00", "10 October 2026", "Annual Day Fees", "250.00");
        // Term 1 Fees appears under payment history in the test below, but not among the dues.
        assertTrue(!text(fees.getWindow().getDecorView()).contains("Term 1 Fees"));
        tap(viewWithText(fees.getWindow().getDecorView(), "Term 2 Fees"));
        // Tapping a due opens a dialog that lists its particulars as name : amount lines; 1200
        // tuition plus 300 transport give the 1500.00 shown.
        Dialog particulars = lastDialog();
        String shown = text(particulars.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Tuition Fee : 1200") && shown.contains("Transport Fee : 300"));
    }

    @Test
    public void feeDueShowsAParticularWithPaiseInFull() {
        // Record 1 is Term 2 Fees, and its first particular moves from 1200 to 1200.5, so the due
        // total becomes 1500.50.
        server.records("StudentFeeCollection").get(1).getAsJsonArray("particulars").get(0).getAsJsonObject().addProperty("amount", 1200.5);
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        assertShows(fees, "1500.50");
        tap(viewWithText(fees.getWindow().getDecorView(), "Term 2 Fees"));
        String shown = text(lastDialog().getWindow().getDecorView());
        // The newline that text() appends after each view proves the amount is printed as exactly
        // 1200.5, not padded to 1200.50.
        assertTrue(shown, shown.contains("Tuition Fee : 1200.5\n") && shown.contains("Transport Fee : 300"));
    }

    @Test
    public void feeHistoryShowsThePaymentAndDownloadsItsReceipt() throws Exception {
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        tap(fees.findViewById(R.id.button_paymentHistory));
        waitShows(fees, "CHQ-004512");
        assertShows(fees, "Term 1 Fees", "1500.00", "Cheque");
        // The Download receipt button depends on the receipt module setting; the next test makes
        // that setting fail.
        tap(viewWithText(fees.getWindow().getDecorView(), "Download receipt"));
        waitUntil("receipt saved", () -> "Saved in Storage/Maple Bear South Asia/Saved_FeeReceipt".equals(lastToast()));
        // The toast names Saved_FeeReceipt, while the file is read from the folder as written
        // here, with its spaces and double slash; the parenthesised strings searched below are PDF
        // literal text.
        String receipt = read("Maple Bear South Asia //Saved FeeReceipt/Term 1 Fees.pdf");
        assertTrue(receipt, receipt.startsWith("%PDF") && receipt.contains("(Fee Receipt)")
                && receipt.contains("(Amount paid: 1500)"));
    }

    @Test
    public void feeHistoryIsListedWhenTheReceiptSettingFails() {
        // The one-element array lets the lambda reach the handler that route returns, which it
        // cannot name while it is being assigned.
        SchoolServer.Handler[] setting = new SchoolServer.Handler[1];
        // Only the request for the showFeeReceiptButtonOnParentApp setting gets a 500; every other
        // setting request goes on to that handler.
        setting[0] = server.route("GET", "OrganizationModuleSetting", r -> "showFeeReceiptButtonOnParentApp".equals(r.query.get("moduleValue"))
                ? SchoolServer.Reply.refuse(500, "Setting unavailable.") : setting[0].handle(r));
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        tap(fees.findViewById(R.id.button_paymentHistory));
        waitShows(fees, "CHQ-004512");
        // Even with the setting failing, the history is listed, and no download button is shown.
        assertTrue(!text(fees.getWindow().getDecorView()).contains("Download receipt"));
    }

    @Test
    public void feeHistoryThatCantBeReadSurvivesItsChequeReply() {
        // The string "1,500", with its comma, is not a plain number, so the history reply may fail
        // to parse.
        server.records("StudentFeePayment").get(0).addProperty("feesPaid", "1,500");
        // Counts the answered StudentFeeHistory requests; the wait below needs two, the history
        // and its cheque lookup.
        AtomicInteger history = answered("GET", "StudentFeeHistory");
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        tap(fees.findViewById(R.id.button_paymentHistory));
        waitUntil("the history and its cheque lookup", () -> history.get() == 2);
        // No assertion follows, so the test passes if nothing fails while 300 ms of wall time let
        // the second reply reach the screen.
        long answered = System.currentTimeMillis() + 300;
        waitUntil("the cheque reply to reach the screen", () -> System.currentTimeMillis() > answered);
    }

    /**
     * Opens the demand slip from the fee screen, checks that it lists two bills, and returns the
     * laid-out row of Term 2 Fees.
     */
    private View feeBillOfTerm2() {
        Activity fees = openTile("Fee Payment");
        waitShows(fees, "Term 2 Fees");
        tap(fees.findViewById(R.id.fee_demand_slip));
        waitShows(fees, "Download");
        ListView bills = (ListView) fees.findViewById(R.id.payment_due_listView);
        assertEquals(2, bills.getAdapter().getCount());
        return rowWith(bills, "Term 2 Fees");
    }

    @Test
    public void feeBillDownloadsTheDemandOfACollection() throws Exception {
        View term2 = feeBillOfTerm2();
        tap(term2.findViewById(R.id.download_button));
        waitUntil("bill saved", () -> "Saved in Storage/Maple Bear South Asia/Saved_FeeBills".equals(lastToast()));
        String bill = read("Maple Bear South Asia //Saved_FeeBills/Term 2 Fees_72.pdf");
        // The bill holds the 1200 tuition particular and the 1500 total due of Term 2.
        assertTrue(bill, bill.contains("(Fee Bill)") && bill.contains("(Tuition Fee: 1200)") && bill.contains("(Amount due: 1500)"));
    }

    @Test
    public void feeBillWithoutADueDateIsListedAndDownloads() throws Exception {
        // A JSON null due date must still leave the bill listed, with "-" as its date text, and
        // must still let it download.
        server.records("StudentFeeCollection").get(1).add("dueDate", JsonNull.INSTANCE);
        View term2 = feeBillOfTerm2();
        assertEquals("-", ((TextView) term2.findViewById(R.id.text2)).getText().toString());
        tap(term2.findViewById(R.id.download_button));
        waitUntil("bill saved", () -> "Saved in Storage/Maple Bear South Asia/Saved_FeeBills".equals(lastToast()));
        assertTrue(read("Maple Bear South Asia //Saved_FeeBills/Term 2 Fees_72.pdf").contains("(Amount due: 1500)"));
    }

    @Test
    public void leaveReportListsTheStudentsLeaves() {
        Activity report = openTile("Leave");
        waitShows(report, "Family wedding");
        // Leave dates are shown as dd MMM yyyy with Start Date and End Date labels, alongside the
        // leave's status.
        assertShows(report, "Start Date : 02 Nov 2026", "End Date : 03 Nov 2026", "Approved");
    }

    @Test
    public void appliedLeaveIsStoredAndTheSameDaysAreRefusedAfterwards() {
        // Marks user 11 absent on the weekday the form will pick as its start, so the first
        // submission is refused as an absent day.
        JsonObject absence = new JsonObject();
        absence.addProperty("attendeeUserID", 11);
        absence.addProperty("absentDate", String.format("%tF", weekdayMidMonth()));
        server.records("Attendance").add(absence);
        AppCompatActivity absent = openLeaveForm();
        fillLeaveDates(absent);
        type(absent.getWindow().getDecorView(), R.id.leave_reason, "Fever");
        tap(absent.findViewById(R.id.submit_leave));
        waitUntil("absent days refused", () -> lastDialog() != null && text(lastDialog().getWindow().getDecorView()).contains("Student is already absent"));
        // Only the one seeded leave is stored, because the refused request added none.
        assertEquals(1, server.records("StudentLeave").size());
        // once the student's absences are struck off, the same days are accepted
        server.records("Attendance").removeIf(a -> a.get("attendeeUserID").getAsInt() == 11);
        // Closing the refusal dialog leads to a screen whose leave menu item opens a fresh form,
        // and that form is filled again.
        tap(viewWithText(lastDialog().getWindow().getDecorView(), "Close"));
        Activity home = next(absent);
        tapMenu(home, R.id.action_leave);
        AppCompatActivity form = next(home);
        int day = fillLeaveDates(form);
        type(form.getWindow().getDecorView(), R.id.leave_reason, "Fever");
        tap(form.findViewById(R.id.submit_leave));
        waitUntil("leave applied", () -> "Leave applied successfully".equals(lastToast()));
        JsonObject stored = server.records("StudentLeave").get(1);
        assertEquals("Fever", stored.get("reason").getAsString());
        // Characters 8 to 10 of startDate hold the day; for example, if the 12th is a Saturday,
        // the start is the 14th and "14" is expected.
        assertEquals(String.format("%02d", day), stored.get("startDate").getAsString().substring(8, 10));

        Activity dashboard = next(form);
        tapMenu(dashboard, R.id.action_leave);
        AppCompatActivity again = next(dashboard);
        fillLeaveDates(again);
        type(again.getWindow().getDecorView(), R.id.leave_reason, "Fever again");
        tap(again.findViewById(R.id.submit_leave));
        // The third request repeats the stored leave's days, so it is refused with a toast and a
        // dialog, and the count stays at two.
        waitUntil("leave refused", () -> "Can not apply leave".equals(lastToast()));
        assertTrue(text(lastDialog().getWindow().getDecorView()).contains("Student already applied leave"));
        assertEquals(2, server.records("StudentLeave").size());
    }

    @Test
    public void leaveWithoutAReasonIsNotSent() {
        AppCompatActivity form = openLeaveForm();
        fillLeaveDates(form);
        tap(form.findViewById(R.id.submit_leave));
        // The reason is left empty, so the form stops before sending, and the server keeps only
        // the seeded leave.
        assertEquals("All fields mandatory", lastToast());
        assertEquals(1, server.records("StudentLeave").size());
    }

    /** Opens the Leave tile, waits for the student's leaves and opens the form for a new one. */
    private AppCompatActivity openLeaveForm() {
        Activity report = openTile("Leave");
        waitShows(report, "Family wedding");
        tap(report.findViewById(R.id.create_leave));
        return next(report);
    }

    /** Fills the leave form with a reason and an end date the day before its start date, and submits it. */
    private void submitLeaveEndingTheDayBeforeItStarts(AppCompatActivity form) {
        // The start is the day after the mid-month weekday, and the end is that weekday itself;
        // for example, if the 12th is a Friday, the start is Saturday the 13th and the end is the
        // 12th.
        Calendar day = weekdayMidMonth();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, R.id.start_date_layout, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(form, R.id.end_date_layout, day);
        type(form.getWindow().getDecorView(), R.id.leave_reason, "Fever");
        tap(form.findViewById(R.id.submit_leave));
    }

    @Test
    public void leaveEndingBeforeItStartsIsNotSent() {
        AppCompatActivity form = openLeaveForm();
        submitLeaveEndingTheDayBeforeItStarts(form);
        assertEquals("Test", lastToast());
        // The reversed dates are not sent, so the count stays at the seeded leave.
        assertEquals(1, server.records("StudentLeave").size());
    }

    @Test
    public void leaveSubmittedBeforeTheScreenHasLoadedIsNotSent() throws Exception {
        Activity report = openTile("Leave");
        waitShows(report, "Family wedding");
        // The organization request is held until this latch counts down, so the submit tap below
        // comes while that load is still pending.
        CountDownLatch tapped = held("GET", "Organization/GetByOrganizationId/");
        tap(report.findViewById(R.id.create_leave));
        AppCompatActivity form = next(report);
        tap(form.findViewById(R.id.submit_leave));
        // The request is released only after the submit, so the form had to refuse without the
        // organization data.
        tapped.countDown();
        assertEquals("Please try again later", lastToast());
        assertEquals(1, server.records("StudentLeave").size());
    }

    @Test
    public void collegeLeaveEndingBeforeItStartsIsNotSent() {
        // Adds a Physics subject for batch 104, so the college student's subject spinner reaches
        // the two entries the wait below needs.
        JsonObject physics = new JsonObject();
        physics.addProperty("id", 501);
        physics.addProperty("name", "Physics");
        physics.addProperty("batchId", 104);
        server.records("Subject").add(physics);
        Activity dashboard = login("collegestudent1", "pass7");
        tapMenu(dashboard, R.id.action_leave);
        AppCompatActivity form = next(dashboard);
        Spinner subjects = form.findViewById(R.id.subject_leave_spinner);
        waitUntil("the subjects", () -> subjects.isEnabled() && subjects.getAdapter().getCount() == 2);
        // Picks the second spinner entry without animation, so a subject is set before the dates
        // are filled.
        subjects.setSelection(1, false);
        submitLeaveEndingTheDayBeforeItStarts(form);
        // The college form refuses the same reversed dates with its own message, and nothing is
        // stored.
        assertEquals("Start date cannot be after end date", lastToast());
        assertEquals(1, server.records("StudentLeave").size());
    }

    @Test
    public void assignmentsOfAPickedMonthAreListedNewestFirst() {
        Activity assignments = openAssignments();
        ExpandableListView list = pickNovember2026(assignments);
        // The groups are ordered newest first, so English heads the list, ahead of Mathematics.
        assertEquals("English", ((TextView) list.getChildAt(0).findViewById(R.id.group_name)).getText().toString());
        assertShows(assignments, "Mathematics", "12-11-2026", "16-11-2026", "Nov-2026");
        // Expanding the second group loads its assignment's description, due date and attachment
        // link.
        list.expandGroup(1);
        waitShows(assignments, "Solve the ten problems on page 42.");
        assertShows(assignments, "Fractions worksheet", "20-11-2026");
        tap(viewWithText(assignments.getWindow().getDecorView(), "Download attachment"));
        // Assignment attachments are saved to the Download folder under the blob's file name.
        waitUntil("attachment saved", () -> "Saved in Storage/Download/fractions-worksheet.png".equals(lastToast()));
    }

    @Test
    public void answerIsUploadedAndStoredForTheAssignment() throws Exception {
        // Writes an 8 by 8 JPEG into EduMarshal under external storage, so the answer dialog's
        // file chooser has answer.jpg to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "EduMarshal");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "answer.jpg"));
        Activity assignments = openAssignments();
        ExpandableListView list = pickNovember2026(assignments);
        list.expandGroup(1);
        waitShows(assignments, "Fractions worksheet");
        tap(viewWithText(assignments.getWindow().getDecorView(), "Submit answer"));
        Dialog answer = lastDialog();
        tap(answer.findViewById(R.id.assignment_file));
        AlertDialog files = (AlertDialog) lastDialog();
        ListView entries = files.getListView();
        // The file list fills in later; position throws AssertionError while no row shows the
        // name, and that is taken here as not ready yet.
        waitUntil("the file list", () -> {
            settle();
            try {
                return position(entries, "answer.jpg") >= 0;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // Clicking the item through the list, with its row and position, runs the chooser's item
        // listener, which puts the name into the answer dialog.
        entries.performItemClick(rowWith(entries, "answer.jpg"), position(entries, "answer.jpg"), 0);
        assertEquals("answer.jpg", ((TextView) answer.findViewById(R.id.assignment_file_name)).getText().toString());
        type(answer.getWindow().getDecorView(), R.id.assignment_comment, "My answers are attached.");
        tap(answer.findViewById(R.id.assignment_submit_button));
        waitUntil("answer sent", () -> "Successfully submit".equals(lastToast()));
        JsonObject stored = server.records("StudentAssignment").get(0);
        // The stored answer points at assignment 111, the one in the expanded group, and keeps the
        // typed comment.
        assertEquals(111, stored.get("assignmentId").getAsInt());
        assertEquals("My answers are attached.", stored.get("textResponse").getAsString());
        // The answer's blobId leads to the uploaded file record, which keeps the picked file name.
        JsonObject blob = server.find("blobs", "id", stored.get("blobId").getAsString());
        assertEquals("answer.jpg", blob.get("fileName").getAsString());
    }

    @Test
    public void assignmentsAreListedAfterTheStoragePermissionWasOnceDenied() {
        Activity dashboard = login("student1", "pass1");
        // Storage write is denied and a rationale is asked for, so the screen starts with a
        // permission once refused, and it must still list and take a month pick.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        tapTile(dashboard, "Assignment");
        Activity assignments = next(dashboard);
        waitShows(assignments, "has not posted any assignment");
        pickNovember2026(assignments);
    }

    @Test
    public void answerWithoutADescriptionIsNotSent() {
        Activity assignments = openAssignments();
        ExpandableListView list = pickNovember2026(assignments);
        // The first group is English, whose assignment is My favourite book.
        list.expandGroup(0);
        waitShows(assignments, "My favourite book");
        tap(viewWithText(assignments.getWindow().getDecorView(), "Submit answer"));
        tap(lastDialog().findViewById(R.id.assignment_submit_button));
        // With no description typed, the dialog refuses before anything is sent.
        assertEquals("Please enter some Description", lastToast());
        assertTrue(server.records("StudentAssignment").isEmpty());
    }

    @Test
    public void answerWithoutAFileSaysTheUploadFailed() {
        Activity assignments = openAssignments();
        ExpandableListView list = pickNovember2026(assignments);
        list.expandGroup(1);
        waitShows(assignments, "Fractions worksheet");
        tap(viewWithText(assignments.getWindow().getDecorView(), "Submit answer"));
        Dialog answer = lastDialog();
        // A comment is given but no file is picked, so the upload fails.
        type(answer.getWindow().getDecorView(), R.id.assignment_comment, "My answers are attached.");
        tap(answer.findViewById(R.id.assignment_submit_button));
        waitUntil("the failure told", () -> "Upload failed, please try again".equals(lastToast()));
        // After the failure no progress dialog is left showing, and the answer dialog stays open
        // for another try.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(answer.isShowing());
        assertTrue(server.records("StudentAssignment").isEmpty());
    }

    @Test
    public void circularsAreListedAndTheirAttachmentDownloads() throws Exception {
        Activity circulars = openTile("Circular");
        waitShows(circulars, "Winter vacation");
        assertShows(circulars, "01-12-2026", "Parent-teacher meeting", "20-11-2026");
        ExpandableListView list = (ExpandableListView) circulars.findViewById(R.id.circular_exp_list);
        list.expandGroup(0);
        waitShows(circulars, "School stays closed from 24 December to 2 January.");
        tap(viewWithText(circulars.getWindow().getDecorView(), "Download attachment"));
        // The toast names Saved_Circulars, while the file is read from the folder as written
        // below, with its spaces.
        waitUntil("circular saved", () -> "Saved in Storage/Sample School Group/Saved_Circulars".equals(lastToast()));
        assertTrue(read("Sample School Group //Saved Circulars/winter-vacation.png").startsWith("\u0089PNG"));
    }

    @Test
    public void circularDownloadedAgainAfterACopyWasDeletedKeepsTheOtherCopies() {
        Activity circulars = openTile("Circular");
        waitShows(circulars, "Winter vacation");
        ((ExpandableListView) circulars.findViewById(R.id.circular_exp_list)).expandGroup(0);
        waitShows(circulars, "Download attachment");
        // Each repeat download of the same attachment takes the next numbered name: first plain,
        // then (1), then (2).
        File folder = new File(Environment.getExternalStorageDirectory(), "Sample School Group //Saved Circulars");
        for (String name : new String[] {"winter-vacation.png", "winter-vacation(1).png", "winter-vacation(2).png"}) {
            tap(viewWithText(circulars.getWindow().getDecorView(), "Download attachment"));
            waitUntil(name + " saved", () -> new File(folder, name).length() > 0);
        }
        // With (1) deleted, the next copy becomes (3), so the freed lower number is not reused and
        // the saved (2) stays.
        assertTrue(new File(folder, "winter-vacation(1).png").delete());
        tap(viewWithText(circulars.getWindow().getDecorView(), "Download attachment"));
        waitUntil("a fourth copy saved", () -> new File(folder, "winter-vacation(3).png").length() > 0);
    }

    @Test
    public void circularWhoseAttachmentIsGoneFromTheServerSaysTheDownloadFailed() {
        // Blob 612 is removed from the server's records, so fetching the circular's attachment
        // finds nothing.
        server.records("blobs").removeIf(blob -> blob.get("id").getAsInt() == 612);
        Activity circulars = openTile("Circular");
        waitShows(circulars, "Winter vacation");
        ((ExpandableListView) circulars.findViewById(R.id.circular_exp_list)).expandGroup(0);
        waitShows(circulars, "Download attachment");
        AtomicInteger fetched = answered("GET", "fileblob/");
        tap(viewWithText(circulars.getWindow().getDecorView(), "Download attachment"));
        // Either toast ends the wait, so a wrongly saved file fails the assertion below instead of
        // timing out.
        waitUntil("the download's end", () -> fetched.get() > 0 && ("Download failed".equals(lastToast())
                || "Saved in Storage/Sample School Group/Saved_Circulars".equals(lastToast())));
        assertEquals("Download failed", lastToast());
        // The failed download starts no other activity.
        assertEquals(null, shadowOf(circulars).getNextStartedActivity());
    }

    @Test
    public void noticeBoardSplitsEventsByDateAndListsCirculars() throws Exception {
        // An event with a null startDate is put first, so splitting events into upcoming and past
        // must cope with a missing date.
        JsonObject undated = new JsonObject();
        undated.addProperty("orgId", 4);
        undated.addProperty("title", "Date to follow");
        undated.add("startDate", JsonNull.INSTANCE);
        server.records("Event").add(0, undated);
        Activity dashboard = login("student1", "pass1");
        tapMenu(dashboard, R.id.action_news);
        Activity notices = next(dashboard);
        waitShows(notices, "Annual Sports Day");
        // 15 is the day of Annual Sports Day, dated 15-01-2030 in the events test.
        assertShows(notices, "Track and field events for all grades.", "15");
        tap(notices.findViewById(R.id.button_past_notices));
        waitShows(notices, "Science Fair");
        // Science Fair, a past event, has no description, so the placeholder is shown.
        assertShows(notices, "No Description");
        tap(notices.findViewById(R.id.button_circular));
        waitShows(notices, "Winter vacation");
        assertShows(notices, "Parent-teacher meeting");
        tap(viewWithText(notices.getWindow().getDecorView(), "Download attachment"));
        waitUntil("circular saved", () -> "Saved in Storage/Sample School Group/Saved_Circulars".equals(lastToast()));
        assertTrue(read("Sample School Group //Saved Circulars/winter-vacation.png").startsWith("\u0089PNG"));
    }

    @Test
    public void eventsListShowsTheSchoolsEventsLatestFirst() {
        Activity events = openTile("Events");
        waitShows(events, "Annual Sports Day");
        ExpandableListView list = (ExpandableListView) events.findViewById(R.id.event_list_view);
        // Latest first puts the 2030 event above Science Fair of 2025.
        assertEquals("Annual Sports Day", ((TextView) list.getChildAt(0).findViewById(R.id.circular_list_title)).getText().toString());
        assertShows(events, "15-01-2030", "Science Fair", "20-11-2025");
        list.expandGroup(0);
        // Expanding the event shows its details, among them an Organisation label.
        waitShows(events, "Organisation");
    }

    // ---- helpers ----

    private Activity openTile(String title) {
        // Logs in as student1, taps the dashboard tile with this title, and returns the activity
        // the tap starts.
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, title);
        return next(dashboard);
    }

    /**
     * Opens the assignments of this month once the screen's one load is in: the first onResume does not ask for the
     * month again, as an answer that came after the month picked next would hide that month's list.
     */
    private Activity openAssignments() {
        AtomicInteger loads = answered("GET", "StudentAssignment");
        Activity assignments = openTile("Assignment");
        waitUntil("the load of this month", () -> loads.get() > 0);
        waitShows(assignments, "has not posted any assignment");
        // The 300 ms of wall time give a late second load the chance to be counted before the
        // check that exactly one came.
        long answered = System.currentTimeMillis() + 300;
        waitUntil("a second load to come, if any", () -> System.currentTimeMillis() > answered);
        assertEquals(1, loads.get());
        return assignments;
    }

    /** Picks November 2026 in the month-year picker and waits for that month's assignments. */
    private ExpandableListView pickNovember2026(Activity assignments) {
        tap(assignments.findViewById(R.id.datePicker));
        AlertDialog picker = (AlertDialog) lastDialog();
        // The first NumberPicker is the month, set to Calendar's zero-based value (NOVEMBER is
        // 10), and the second is the year; the positive button applies both.
        List<View> pickers = views(picker.getWindow().getDecorView(), NumberPicker.class);
        ((NumberPicker) pickers.get(0)).setValue(Calendar.NOVEMBER);
        ((NumberPicker) pickers.get(1)).setValue(2026);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShows(assignments, "Mathematics");
        return (ExpandableListView) assignments.findViewById(R.id.exp_list);
    }

    /** Picks a weekday around the middle of this month and the weekday after it; returns the first day. */
    private int fillLeaveDates(AppCompatActivity form) {
        Calendar day = weekdayMidMonth();
        int first = day.get(Calendar.DAY_OF_MONTH);
        pickDate(form, R.id.start_date_layout, day);
        // The end is the next day; for example, a start on Wednesday the 12th gives an end on
        // Thursday the 13th, and a Friday start puts the end on Saturday.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, R.id.end_date_layout, day);
        return first;
    }

    /** A Monday to Friday around the middle of this month (Caldroid disables Sundays). */
    private static Calendar weekdayMidMonth() {
        // Steps forward from the 12th past a weekend, so the result is the 12th, 13th or 14th; for
        // example, a Saturday 12th gives Monday the 14th.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 12);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** Opens the Caldroid picker from the layout and taps the day's cell in the shown month. */
    private void pickDate(AppCompatActivity form, int layoutId, Calendar day) {
        tap(form.findViewById(layoutId));
        settle();
        // The Caldroid picker is found as a dialog fragment by its tag after settle() has let it
        // show.
        DialogFragment calendar = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        // The month is shifted by one because Calendar counts months from 0 and DateTime counts
        // from 1, and the zero time fields let it equal the adapter's day entries.
        DateTime wanted = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        for (View v : views(calendar.getDialog().getWindow().getDecorView(), GridView.class)) {
            GridView grid = (GridView) v;
            // A grid whose adapter holds no such date, or whose adapter is not a Caldroid one,
            // gives -1, and the next grid is tried.
            int at = grid.getAdapter() instanceof CaldroidGridAdapter
                    ? ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList().indexOf(wanted) : -1;
            if (at >= 0) {
                grid.performItemClick(grid, at, at);
                settle();
                return;
            }
        }
        // Fails the test when no grid of the picker shows the wanted day.
        throw new AssertionError("no cell for " + wanted);
    }

    private void settle() {
        // Runs main-looper work due within the next 200 ms of looper time, releasing posted and
        // delayed UI work in the paused looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void waitShows(Activity a, String s) {
        waitUntil("screen shows " + s, () -> {
            settle();
            // lay the screen out, so that a list whose data changed makes its rows
            View root = a.getWindow().getDecorView();
            // The window is laid out at a fixed 1080 by 1920 size before its text is read.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return text(a.getWindow().getDecorView()).contains(s);
        });
    }

    private void assertShows(Activity a, String... parts) {
        // One snapshot of the screen text is checked without waiting, and a failure message prints
        // that whole snapshot.
        String shown = text(a.getWindow().getDecorView());
        for (String s : parts) {
            assertTrue(s + " not in " + shown, shown.contains(s));
        }
    }

    private static String read(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // ISO-8859-1 maps each byte to one char, so PDF and PNG bytes can be searched with string
        // methods without decoding errors.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The texts of the shown text views under root, one a line. */
    private static String text(View root) {
        StringBuilder out = new StringBuilder();
        for (View v : views(root, TextView.class)) {
            // Views that are not shown, such as rows of a collapsed group, are skipped, so a check
            // passes only once its text is on screen.
            if (v.isShown()) {
                out.append(((TextView) v).getText()).append('\n');
            }
        }
        return out.toString();
    }

    private static View rowWith(AdapterView<?> list, String s) {
        // Turns the adapter position back into a child index by subtracting the first visible
        // position, so it works only for rows that are laid out.
        return list.getChildAt(position(list, s) - list.getFirstVisiblePosition());
    }

    private static int position(AdapterView<?> list, String s) {
        // Only the list's current child views are searched, so a row that was never made is not
        // found, and the call throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(s)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row shows " + s);
    }
}
