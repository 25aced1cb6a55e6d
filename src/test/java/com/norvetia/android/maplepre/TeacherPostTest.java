/*
 * Drives a teacher's posting screens against a fake server and checks both what the server stores
 * and what the screens show afterwards. Each test logs in as teacher1 through open and taps a
 * dashboard tile. It then taps send or submit once per missing field, checking each validation
 * toast in the order the screen tests its fields, and finally waits for a success toast or for the
 * stored records. Several tests then log in as student1 and start the following activity with
 * latest, to see the posted item from the student's side. waitForList, waitForView and texts poll
 * and read views, stored reads server records, and attach answers the app's file pickers.
 */
package com.norvetia.android.maplepre;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvetia.android.maplepre.activities.TeachersEventActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher jobs: posting circulars, events, homework and SMS requests. */
public class TeacherPostTest extends AppTestBase {

    /**
     * Logs in as teacher1, taps the named tile and returns the activity that tile started; every
     * test begins here, directly or through smsStudentTab.
     */
    private Activity open(String tile) {
        Activity dashboard = login("teacher1", "pass2");
        tapTile(dashboard, tile);
        return next(dashboard);
    }

    /**
     * Gives type and texts the whole window to search, including views outside the content layout.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Polls until the view holds at least count items: a ListView through getCount, anything else
     * cast to RecyclerView and read through its adapter, so the id must name one of those two
     * kinds or the cast throws. A view not yet present, or a RecyclerView without an adapter,
     * keeps the wait going instead of failing.
     */
    private void waitForList(final Activity a, final int id, final int count) {
        waitUntil("list " + id, () -> {
            View v = a.findViewById(id);
            return v instanceof ListView ? ((ListView) v).getCount() >= count
                    : v != null && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null
                    && ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() >= count;
        });
    }

    /** The first stored record of the collection whose field has the value, or null. */
    private JsonObject stored(String collection, String field, String value) {
        // Fields are compared as strings, so a numeric field matches its decimal text, and records
        // lacking the field are skipped; callers dereference the result, so no match fails the
        // test with a NullPointerException.
        for (JsonObject rec : server.records(collection)) {
            if (rec.has(field) && value.equals(rec.get(field).getAsString())) {
                return rec;
            }
        }
        return null;
    }

    /** Taps the picker button and answers its picker with the file, as the app's FileProvider shares it. */
    private void attach(Activity a, int button, File file, byte[] content) throws IOException {
        // The file must exist before the tap, because the app opens the content URI built from it
        // when it handles the result.
        Files.write(file.toPath(), content);
        tap(a.findViewById(button));
        forgetFileProviderRoots();
        // Answers the intent the tap just started with RESULT_OK and a FileProvider URI whose
        // authority is the package name; it has to follow the tap, since it reads the next
        // started-for-result intent.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, app.getPackageName(), file)));
    }

    /**
     * A fixed 411 by 891 dp screen gives the floating buttons set sizes and positions for the
     * layout checks below.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void postsCircularThatTeacherAndBatchSee() throws IOException {
        final Activity a = open("Circular");
        waitForList(a, R.id.list, 1);
        type(root(a), R.id.message_title, "Sports day");
        type(root(a), R.id.message_content, "Wear white");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG made in memory serves as the image attachment.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // the closed menu's Attach stands upright
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, a.findViewById(R.id.fab).getRotation(), 0f);
        tap(a.findViewById(R.id.fab));
        // the open menu is a column of Image and PDF above Attach, clear of Send and Cancel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Layout after the idle, so the positions and the height read below belong to the opened
        // menu.
        layOut(a.findViewById(R.id.fab));
        int[] cancel = new int[2], pdf = new int[2], image = new int[2], attach = new int[2];
        a.findViewById(R.id.button_cancel).getLocationOnScreen(cancel);
        a.findViewById(R.id.fab3).getLocationOnScreen(pdf);
        a.findViewById(R.id.fab1).getLocationOnScreen(image);
        a.findViewById(R.id.fab).getLocationOnScreen(attach);
        int height = a.findViewById(R.id.fab).getHeight();
        // Top to bottom: Cancel ends at or above PDF (fab3), PDF plus one button height at or
        // above Image (fab1), and Image plus that height at or above Attach; the height of fab
        // stands in for all three.
        assertTrue(cancel[1] + a.findViewById(R.id.button_cancel).getHeight() <= pdf[1] && pdf[1] + height <= image[1] && image[1] + height <= attach[1]);
        assertEquals(View.GONE, a.findViewById(R.id.fab2).getVisibility());
        attach(a, R.id.fab1, new File(a.getCacheDir(), "route.png"), png.toByteArray());
        waitForList(a, R.id.gridView, 1);
        // A file holding only a PDF header line is enough for the PDF picker path.
        attach(a, R.id.fab3, new File(a.getCacheDir(), "route.pdf"), "%PDF-1.4".getBytes());
        // Waiting for two items shows the PDF was added next to the image rather than replacing
        // it.
        waitForList(a, R.id.gridView, 2);
        // Layout makes the grid create child views; getChildCount then counts views actually on
        // screen, not adapter items.
        layOut(a.findViewById(R.id.gridView));
        assertEquals("attachments on the screen", 2, ((ViewGroup) a.findViewById(R.id.gridView)).getChildCount());
        // Without a ticked batch, send stops at the batch toast checked in
        // circularNeedsABatchAndContent.
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        waitUntil("circular added", () -> "Circular Added".equals(lastToast()));
        // specificCircular must include 101, and blobIds must list two comma-separated ids, one
        // for each attachment.
        assertTrue(stored("OrgNews", "title", "Sports day").get("specificCircular").getAsString().contains("101"));
        assertEquals(2, stored("OrgNews", "title", "Sports day").get("blobIds").getAsString().split(",").length);

        tap(a.findViewById(R.id.circular_list_view));
        // The circular list button starts another activity; latest builds it so its expandable
        // list can be read.
        final Activity list = latest(a);
        waitUntil("circulars", () -> texts(list.findViewById(R.id.circular_exp_list)).contains("Sports day"));

        // The new circular must also reach student1's own circular screen.
        Activity student = login("student1", "pass1");
        tapTile(student, "Circular");
        final Activity circulars = latest(student);
        waitUntil("student's circulars", () -> texts(circulars.findViewById(R.id.circular_exp_list)).contains("Sports day"));
    }

    @Test
    public void circularNeedsABatchAndContent() {
        Activity a = open("Circular");
        waitForList(a, R.id.list, 1);
        int before = server.records("OrgNews").size();
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_batch), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        assertEquals(before, server.records("OrgNews").size());
    }

    @Test
    public void createsEventThatTheEventListShows() {
        final TeachersEventActivity a = (TeachersEventActivity) open("Events");
        // Each submitShows fills one more field and checks the toast for the next missing one, so
        // these calls follow the order in which the screen validates: name, start date, end date,
        // start time, end time, description, type.
        submitShows(a, "Please write event name");
        type(root(a), R.id.event_name_et, "Art exhibition");
        submitShows(a, "Please select start date");
        pickDate(a, R.id.event_start_date_layout, 2031);
        submitShows(a, "Please select end date");
        pickDate(a, R.id.event_end_date_layout, 2031);
        submitShows(a, "Please select start time");
        pickTime(a, R.id.event_start_time_layout, 10);
        submitShows(a, "Please select end time");
        pickTime(a, R.id.event_end_time_layout, 12);
        submitShows(a, "Please write descrption");
        type(root(a), R.id.event_description_et, "Paintings of grade 5");
        submitShows(a, "Please select event type");
        ((Spinner) a.findViewById(R.id.event_type_spinner)).setSelection(3);
        // Idling lets the spinner's selection callback run before submit reads the type.
        shadowOf(Looper.getMainLooper()).idle();
        tap(a.findViewById(R.id.event_submit));
        waitUntil("event added", () -> "Event Added".equals(lastToast()));
        // startDate holds the picked day at midnight: pickDate's month index 0 and day 15 give
        // 2031-01-15, and the hour picked above does not show in this field.
        assertEquals("2031-01-15T00:00:00", stored("Event", "title", "Art exhibition").get("startDate").getAsString());

        // The event list button starts an activity that latest builds so its texts can be
        // searched.
        tap(a.findViewById(R.id.teacher_event_list));
        final Activity list = latest(a);
        waitUntil("events", () -> texts(root(list)).contains("Art exhibition"));
    }

    @Test
    public void organizationalEventNeedsABatchAndSendsTheHolidayFlag() {
        final TeachersEventActivity a = (TeachersEventActivity) open("Events");
        // The batch list must be filled before select all has rows to tick.
        waitForList(a, R.id.event_select_list, 1);
        type(root(a), R.id.event_name_et, "Winter break");
        pickDate(a, R.id.event_start_date_layout, 2031);
        pickDate(a, R.id.event_end_date_layout, 2031);
        pickTime(a, R.id.event_start_time_layout, 12);
        // Noon shows as 12 : 00 PM followed by a newline in the start time view.
        assertEquals("12 : 00 PM\n", ((TextView) a.findViewById(R.id.event_start_time_tv)).getText().toString());
        pickTime(a, R.id.event_end_time_layout, 13);
        type(root(a), R.id.event_description_et, "School closed");
        ((Spinner) a.findViewById(R.id.event_type_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        int before = server.records("Event").size();
        submitShows(a, "Please select batch");
        assertEquals(before, server.records("Event").size());
        tap(a.findViewById(R.id.switch_holiday));
        tap(a.findViewById(R.id.event_select_all_tv));
        tap(a.findViewById(R.id.event_submit));
        waitUntil("event added", () -> "Event Added".equals(lastToast()));
        assertTrue(stored("Event", "title", "Winter break").get("isHoliday").getAsBoolean());
        assertTrue(stored("Event", "title", "Winter break").get("specificSchedule").getAsString().contains("101"));
    }

    private void submitShows(Activity a, String toast) {
        // The toast is read right after the tap without waiting, so this fits only checks that the
        // screen answers during the tap.
        tap(a.findViewById(R.id.event_submit));
        assertEquals(toast, lastToast());
    }

    private void pickDate(TeachersEventActivity a, int layout, int year) {
        // Opens the Caldroid dialog and calls its listener directly with 15 January of the year,
        // standing for a tap on that day; GregorianCalendar months count from 0. The first idle
        // lets the dialog fragment attach before the lookup by tag, and the second lets the
        // selection's updates run.
        tap(a.findViewById(layout));
        shadowOf(Looper.getMainLooper()).idle();
        CaldroidFragment picker = (CaldroidFragment) a.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        picker.getCaldroidListener().onSelectDate(new GregorianCalendar(year, 0, 15).getTime(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(Activity a, int layout, int hour) {
        // Expects the tap to show a TimePickerDialog at once; setting the hour at minute 0 and
        // pressing its positive button fires the time-set listener as a real OK would.
        tap(a.findViewById(layout));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsHomeworkThatTheStudentSees() throws Exception {
        final Activity a = open("Diary");
        final Spinner batch = (Spinner) waitForView(a, R.id.batch_spinner);
        // Position 0 counts as no batch, as the first post attempt shows, so the single real batch
        // sits at position 1.
        waitUntil("batches", () -> batch.getCount() == 2);
        tap(a.findViewById(R.id.button_post));
        assertEquals(a.getString(R.string.please_select_batch), lastToast());
        batch.setSelection(1);
        final Spinner subject = (Spinner) a.findViewById(R.id.subject_spinner);
        waitUntil("subjects", () -> subject.getCount() == 2);
        tap(a.findViewById(R.id.button_post));
        assertEquals(a.getString(R.string.please_select_subject), lastToast());
        subject.setSelection(1);
        // Lets the subject selection reach the screen before the next post.
        shadowOf(Looper.getMainLooper()).idle();
        tap(a.findViewById(R.id.button_post));
        assertEquals(a.getString(R.string.please_select_atleast_one_student), lastToast());
        tap(a.findViewById(R.id.student_name_textview));
        // The student chooser is a dialog whose list fills asynchronously; select all then OK
        // carries the ticks back to the form.
        Dialog students = lastDialog();
        ListView studentList = (ListView) students.findViewById(R.id.list);
        waitUntil("students", () -> studentList.getAdapter().getCount() > 0);
        tap(students.findViewById(R.id.textview_selectall));
        tap(students.findViewById(R.id.button_ok));
        tap(a.findViewById(R.id.button_post));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        // A media URI backed by an in-memory 8 by 8 JPEG registered with the shadow content
        // resolver, so the app can open the stream the picker result points at; registration must
        // come before the result is delivered.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpg.toByteArray()));
        tap(a.findViewById(R.id.button_attach));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitForList(a, R.id.recycler_view, 1);
        type(root(a), R.id.title_edittext, "Fractions");
        type(root(a), R.id.content_edittext, "Page 12, sums 1 to 5");
        tap(a.findViewById(R.id.button_post));
        waitUntil("homework posted", () -> a.getString(R.string.homework_posted).equals(lastToast()));
        // studentList is stored as JSON text; after select all it names user 11 alone.
        assertEquals("[{\"userId\":\"11\"}]", stored("Assignment", "title", "Fractions").get("studentList").getAsString());
        // blobId is JSON text too: the id of its array's first element finds the uploaded blob,
        // which must be stored as image/jpeg.
        String blob = new JsonParser().parse(stored("Assignment", "title", "Fractions").get("blobId").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("image/jpeg", server.find("blobs", "id", blob).get("contentType").getAsString());

        Activity student = login("student1", "pass1");
        tapTile(student, "Assignment");
        final Activity assignments = latest(student);
        final ExpandableListView list = (ExpandableListView) assignments.findViewById(R.id.exp_list);
        // Assignments are grouped by subject, so the title only appears once group 0 is expanded.
        waitUntil("student's assignments", () -> texts(list).contains("Mathematics"));
        list.expandGroup(0);
        assertTrue(texts(list).contains("Fractions"));

        // get(1) reads the second read-status record, which the test expects to be user 11's
        // record for the new homework.
        JsonObject seen = server.records("UserAssignmentReadStatus").get(1);
        assertEquals(stored("Assignment", "title", "Fractions").get("assignmentId"), seen.get("assignmentId"));
        assertEquals("11", seen.get("userId").getAsString());
    }

    @Test
    public void historyOfAMonthShowsWhoHasSeenTheHomework() {
        Activity a = open("Diary");
        waitForView(a, R.id.batch_spinner);
        tap(a.findViewById(R.id.button_diaryHistory));
        tap(waitForView(a, R.id.datePicker));
        AlertDialog picker = (AlertDialog) lastDialog();
        // The dialog's custom view holds the pickers in its first child: child 0 takes the month
        // as a Calendar constant, NOVEMBER being 10, and child 1 takes the year.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(Calendar.NOVEMBER);
        ((NumberPicker) pickers.getChildAt(1)).setValue(2026);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView history = (ListView) a.findViewById(R.id.diary_history_listView);
        waitUntil("history", () -> history.getCount() == 1);
        // The row is built straight from the adapter, so its views exist without layout and its
        // seen control can be tapped.
        View row = history.getAdapter().getView(0, null, history);
        assertTrue(texts(row).contains("Fractions worksheet"));
        tap(row.findViewById(R.id.tv_students_seen));
        waitUntil("seen dialog", () -> lastDialog().findViewById(R.id.no_seen_textview) != null);
        assertTrue(texts(lastDialog().getWindow().getDecorView()).contains("ASHA VERMA"));
    }

    /** The activity started last from here, created and resumed (earlier starts, such as a dashboard, are left). */
    private Activity latest(Activity from) {
        // Pops the next started intent from the shadow's queue and builds that class with setup,
        // which runs it from create through resume; each call moves one intent further along that
        // queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an assertion rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private View waitForView(final Activity a, final int id) {
        // Polls until the id resolves, then looks it up again to return it.
        waitUntil("view " + id, () -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    @Test
    public void smsToWholeBatchStoresItsStudentsNumbers() {
        Activity a = open("SMS");
        waitForList(a, R.id.list, 1);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_batch), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        type(root(a), R.id.message_content, "School closed tomorrow");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject sms = server.records("SMSRequest").get(0);
        assertEquals("2", sms.get("requestType").getAsString());
        assertEquals("9876500011", sms.getAsJsonArray("recipients").get(0).getAsJsonObject().get("number").getAsString());
    }

    @Test
    public void smsToChosenStudents() {
        Activity a = smsStudentTab();
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1, false);
        waitForList(a, R.id.recycler_view, 1);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.please_select_atleast_one_student), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        type(root(a), R.id.message_content, "Bring your book");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject to = server.records("SMSRequest").get(0).getAsJsonArray("recipients").get(0).getAsJsonObject();
        assertEquals("11", to.get("userId").getAsString());
        assertEquals("9876500011", to.get("number").getAsString());
    }

    @Test
    public void smsSendsOnlyToTheTicksOfTheListShown() {
        Activity a = smsStudentTab();
        Spinner batches = a.findViewById(R.id.spinner);
        batches.setSelection(1, false);
        waitForList(a, R.id.recycler_view, 1);
        tap(a.findViewById(R.id.selectAllTextView));
        batches.setSelection(0, false);
        // Position 0 hides the list layout as INVISIBLE, the sign that no batch is chosen.
        waitUntil("no batch", () -> a.findViewById(R.id.hiddenlayout).getVisibility() == View.INVISIBLE);
        // The adapter is kept so the following wait can tell when the batch's list has been
        // rebuilt.
        Object ticked = ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter();
        batches.setSelection(1, false);
        waitUntil("the batch again", () -> ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter() != ticked);
        type(root(a), R.id.message_content, "Bring your book");
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.please_select_atleast_one_student), lastToast());
        tap(a.findViewById(R.id.button_department));
        waitUntil("departments", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1, false);
        waitForList(a, R.id.recycler_view, 2);
        tap(a.findViewById(R.id.selectAllTextView));
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2, false);
        // Department 2 lists one employee, unlike department 1's two, which shows the list was
        // replaced.
        waitUntil("the other department", () -> ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        type(root(a), R.id.message_content, "Staff meeting at 3");
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_employee), lastToast());
    }

    @Test
    public void smsListsAStudentWithoutAMiddleName() {
        // student1's user record loses middleName before the screen opens; the list must still
        // fill with that student.
        server.find("users", "loginName", "student1").remove("middleName");
        Activity a = smsStudentTab();
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        waitForList(a, R.id.recycler_view, 1);
    }

    @Test
    public void smsToDepartmentEmployees() {
        Activity a = open("SMS");
        waitForList(a, R.id.list, 1);
        tap(a.findViewById(R.id.button_department));
        waitUntil("departments", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1, false);
        waitForList(a, R.id.recycler_view, 2);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_employee), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        type(root(a), R.id.message_content, "Staff meeting at 3");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject sms = server.records("SMSRequest").get(0);
        assertEquals("3", sms.get("requestType").getAsString());
        assertEquals(2, sms.getAsJsonArray("recipients").size());
    }

    @Test
    public void smsSelectAllBeforeAListIsChosenSelectsNobody() {
        Activity a = smsStudentTab();
        selectAllNoneAllAndSend(a);
        assertEquals(a.getString(R.string.please_select_atleast_one_student), lastToast());
        tap(a.findViewById(R.id.button_department));
        waitUntil("departments", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        selectAllNoneAllAndSend(a);
        assertEquals(a.getString(R.string.select_atleast_one_employee), lastToast());
    }

    private Activity smsStudentTab() {
        // Waits for the first tab's batch list, switches to the student tab and waits until its
        // spinner holds two entries, leaving the choice to the caller.
        Activity a = open("SMS");
        waitForList(a, R.id.list, 1);
        tap(a.findViewById(R.id.button_student));
        waitUntil("batches", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 2);
        return a;
    }

    private void selectAllNoneAllAndSend(Activity a) {
        // The final tap is select all, so the recipient toast the callers expect shows that select
        // all on an empty list ticks nobody.
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.selectNoneTextView));
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
    }

    private static String texts(View v) {
        // Collects one line per TextView across a view tree for contains checks. An AdapterView
        // with an adapter is read through getView for each item, so rows off screen or not yet
        // laid out are included, and its child views are then not walked; other ViewGroups are
        // walked child by child, and a tree without text gives an empty string.
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
